/*
 * Holds one SMS delivery report as raw strings; its fields and constructor argument order match
 * MMSReport exactly.
 */
package com.client.messaging.lib.info;

public class SMSReport {
	public String result = null;
	public String dstaddr = null;  // destination address
	public String sn = null;
	public String msgid = null;
	public String delivertime = null;
	public String telcoinfo = null; // telcoinfo
	
	public SMSReport(String result, String dstaddr, String sn, String msgid, String delivertime, String telcoinfo) {
		this.result = result;
		this.dstaddr = dstaddr;
		this.sn = sn;
		this.msgid = msgid;
		this.delivertime = delivertime;
		this.telcoinfo = telcoinfo;
	}
}
