package com.client.messaging.lib.info;

import java.nio.charset.Charset;

/**
 * SMS 발송 테이블에서 읽은 한 건.
 */
public class FetchSData {
	public String mseq         = null;
	public String pseq         = null;
	public String msg_type     = null;
	public String dstaddr      = null;
	public String callback     = null;
	public String text         = null;
	public String request_time = null;
	public String expiretime   = null;
	public String subid        = null;
	public String cidnum       = null;

	public FetchSData() {
	}

	/**
	 * MS949 로 표현할 수 없는 문자를 '?' 로 바꾼 문자열 (null 은 그대로).
	 */
	static String toMS949(String str) {
		if (str == null) return null;
		Charset ms949 = Charset.forName("MS949");
		return new String(str.getBytes(ms949), ms949);
	}

	/* UTF-8 -> ms949 */
	public void UTF8toMS949() {
		text = toMS949(text);
	}
}
