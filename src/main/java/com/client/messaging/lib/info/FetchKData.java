/*
 * Mutable record of one Kakao send row, whose public fields start as null or 0 until a reader
 * fills them. UTF8toMS949 passes subject, text, text2, k_attach, k_attach2 and the five button
 * names through FetchSData.toMS949 in place. Afterwards any character MS949 cannot encode reads as
 * '?'. Button types and URLs, k_img_link_url, the template code and all other fields keep their
 * characters.
 */
package com.client.messaging.lib.info;

/**
 * 카카오 발송 테이블에서 읽은 한 건.
 */
public class FetchKData {
	public String mseq            = null;
	public String msg_type        = null;
	public String send_type       = null;
	public String dkey            = null;
	/**
	 * dcnt pairs with dkey for dongbo rows; in the tests, a dcnt of 3 goes with three numbers
	 * under one dkey.
	 */
	public int    dcnt            = 0;
	public String dstaddr         = null;
	public String callback        = null;
	public String subject         = null;
	public String text            = null;
	public String text2           = null;
	public String text_type       = null;
	public int    filecnt         = 0;
	public String fileloc1        = null;
	public int    filesize1       = 0;
	public String request_time    = null;
	public String expiretime      = null;
	public String subid           = null;
	public String cidnum          = null;
	public String sender_key      = null;
	public String k_template_code = null;
	public String k_next_type     = null;
	public String k_expiretime    = null;
	public String k_at_send_type  = null;
	public String k_ad_flag       = null;
	public String k_attach        = null;
	public String k_attach2       = null;
	public String k_img_link_url  = null;
	/**
	 * There are five button groups of type, name, url and url2; the first group's names carry no
	 * digit.
	 */
	public String k_button_type   = null;
	public String k_button_name   = null;
	public String k_button_url    = null;
	public String k_button_url2   = null;
	public String k_button2_type  = null;
	public String k_button2_name  = null;
	public String k_button2_url   = null;
	public String k_button2_url2  = null;
	public String k_button3_type  = null;
	public String k_button3_name  = null;
	public String k_button3_url   = null;
	public String k_button3_url2  = null;
	public String k_button4_type  = null;
	public String k_button4_name  = null;
	public String k_button4_url   = null;
	public String k_button4_url2  = null;
	public String k_button5_type  = null;
	public String k_button5_name  = null;
	public String k_button5_url   = null;
	public String k_button5_url2  = null;

	public FetchKData() {
	}

	/* UTF-8 -> ms949 */
	public void UTF8toMS949() {
		// Null fields stay null, since toMS949 returns null for null input.
		subject       = FetchSData.toMS949(subject);
		text          = FetchSData.toMS949(text);
		text2         = FetchSData.toMS949(text2);
		k_attach      = FetchSData.toMS949(k_attach);
		k_attach2     = FetchSData.toMS949(k_attach2);
		k_button_name = FetchSData.toMS949(k_button_name);
		k_button2_name = FetchSData.toMS949(k_button2_name);
		k_button3_name = FetchSData.toMS949(k_button3_name);
		k_button4_name = FetchSData.toMS949(k_button4_name);
		k_button5_name = FetchSData.toMS949(k_button5_name);
	}
}
