/*
 * Plain holder of one ack's result, phone and sn strings.
 */
package com.client.messaging.lib.info;

/**
 * 전송 응답(ack) 결과.
 */
public class AckResult {
	public String result = null;
	public String phone  = null;
	public String sn     = null;

	public AckResult() {
	}
}
