/*
 * Carries one parsed delivery report as raw strings. Besides the SMS/MMS report fields it adds
 * subcid, and headerMsgType records the packet type taken from the header, so one record type can
 * serve several report kinds.
 */
package com.client.messaging.lib.info;

/**
 * Report record with subcid and the header message type it arrived under.
 */
public class MsgReport {
	public String result = null;
	public String subcid = null;
	public String dstaddr = null;
	public String sn = null; 
	public String msgid = null;
	public String delivertime = null;
	public String telcoinfo = null;
	public String headerMsgType;
	
	public MsgReport(String result, String subcid, String dstaddr, String sn, String msgid, String delivertime, String telcoinfo, String headerMsgType) {
		this.result = result;
		this.subcid = subcid;
		this.dstaddr = dstaddr;
		this.sn = sn;
		this.msgid = msgid;
		this.delivertime = delivertime;
		this.telcoinfo = telcoinfo; 
		this.headerMsgType = headerMsgType;

	}

	
	/**
	 * Prints every field, with unset ones shown as "null", for log lines.
	 */
	@Override
	public String toString() {
		return "MsgReport [result=" + result + ", subcid=" + subcid
				+ ", dstaddr=" + dstaddr + ", sn=" + sn + ", msgid=" + msgid
				+ ", delivertime=" + delivertime + ", telcoinfo=" + telcoinfo
				+ ", headerMsgType=" + headerMsgType + "]";
	}

}
