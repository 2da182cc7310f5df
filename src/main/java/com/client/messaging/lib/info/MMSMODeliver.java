package com.client.messaging.lib.info;

/**
 * One MMS mobile-originated delivery, as raw strings.
 */
public class MMSMODeliver {
	public String sid = null;  // service id
	public String oaaddr = null;  // origination address
	public String daaddr = null;  // destination address
	public String callback = null;  // callback number
	public String sn = null;  // request sn
	public String subject = null; // title
	public String telcoinfo = null; // wireless phone info
	public String text = null; // text message
	public String filecnt = null; // attach file count
	public String fileloc1 = null; // attach file name
	public String fileloc2 = null; // attach file name
	public String fileloc3 = null; // attach file name
	public String fileloc4 = null; // attach file name
	public String fileloc5 = null; // attach file name
	public String fileloc6 = null; // attach file name
	public String fileloc7 = null; // attach file name
	public String fileloc8 = null; // attach file name
	public String fileloc9 = null; // attach file name
	public String fileloc10 = null; // attach file name
	
	public MMSMODeliver(String sid, String oaaddr, String daaddr, String callback, String sn, String subject, String telcoinfo, String text, String filecnt, String fileloc1, String fileloc2, String fileloc3, String fileloc4, String fileloc5, String fileloc6, String fileloc7, String fileloc8, String fileloc9, String fileloc10) {
		this.sid = sid;
		this.oaaddr = oaaddr;
		this.daaddr = daaddr;
		this.callback = callback;
		this.sn = sn;
		this.subject = subject;
		this.telcoinfo = telcoinfo;
		this.text = text;
		this.filecnt = filecnt;
		this.fileloc1 = fileloc1;
		this.fileloc2 = fileloc2;
		this.fileloc3 = fileloc3;
		this.fileloc4 = fileloc4;
		this.fileloc5 = fileloc5;
		this.fileloc6 = fileloc6;
		this.fileloc7 = fileloc7;
		this.fileloc8 = fileloc8;
		this.fileloc9 = fileloc9;
		this.fileloc10 = fileloc10;
	}
}
