/*
 * Mutable record of one MMS send row, whose public fields start as null or 0. UTF8toMS949 rewrites
 * only subject and text through FetchSData.toMS949, so characters MS949 cannot hold become '?'.
 * The five fileloc paths and all other fields keep their characters.
 */
package com.client.messaging.lib.info;

/**
 * MMS 발송 테이블에서 읽은 한 건.
 */
public class FetchMData {
	public String mseq         = null;
	public String pseq         = null;
	public String msg_type     = null;
	public String send_type    = null;
	public String dkey         = null;
	public int    dcnt         = 0;
	public String dstaddr      = null;
	public String callback     = null;
	public String subject      = null;
	public String text         = null;
	public String text_type    = null;
	public int    filecnt      = 0;
	public String fileloc1     = null;
	public String fileloc2     = null;
	public String fileloc3     = null;
	public String fileloc4     = null;
	public String fileloc5     = null;
	public int    filesize1    = 0;
	public String request_time = null;
	public String expiretime   = null;
	public String subid        = null;
	public String cidnum       = null;

	public FetchMData() {
	}

	/* UTF-8 -> ms949 */
	public void UTF8toMS949() {
		// Null values stay null.
		subject = FetchSData.toMS949(subject);
		text    = FetchSData.toMS949(text);
	}
}
