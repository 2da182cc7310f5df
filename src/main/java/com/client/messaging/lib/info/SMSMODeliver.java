/*
 * Holds one SMS mobile-originated message as seven raw strings, each assigned once by the
 * constructor. Unlike MMSMODeliver it carries tid instead of sid and has no subject or
 * attachments.
 */
package com.client.messaging.lib.info;

public class SMSMODeliver {
	public String tid = null;
	public String oaaddr = null;  // origination number
	public String daaddr = null;  // destination address
	public String callback = null;  // callback number
	public String text = null;  // message text
	public String sn = null; // sn
	public String telcoinfo = null; // telcoinfo
	
	public SMSMODeliver(String tid, String oaaddr, String daaddr, String callback, String text, String sn, String telcoinfo) {
		this.tid = tid;
		this.oaaddr = oaaddr;
		this.daaddr = daaddr;
		this.callback = callback;
		this.text = text;
		this.sn = sn;
		this.telcoinfo = telcoinfo; 
	}
}
