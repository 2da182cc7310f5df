/*
 * Declares the submit and acknowledgement calls a messaging socket offers, each returning an int
 * status; CommonSocket implements all four returning 0.
 */
package com.client.messaging.lib.net;

import com.client.messaging.lib.common.KakaoFileUtil;
import com.client.messaging.lib.info.FetchKData;

import java.util.Vector;

public interface KakaoSocketIF {

	public int submit(KakaoFileUtil kakaofu, FetchKData currentRow);
	public int submit(KakaoFileUtil kakaofu, FetchKData currentRow,  Vector phoneList);
	public int recvSubmitAck();
	public int getSubmitAck();
	

}
