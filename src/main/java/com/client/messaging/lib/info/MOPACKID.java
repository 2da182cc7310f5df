package com.client.messaging.lib.info;

/**
 * Packet ids for the MO link.
 */
public class MOPACKID {
	public static final int BIND              =  0;
	public static final int BIND_ACK          =  1;
	public static final int LINK              =  6;
	public static final int LINK_ACK          =  7;
	public static final int SMS_MODELIVER     =  8;
	public static final int SMS_MODELIVER_ACK =  9;
	public static final int MMS_MODELIVER     = 10; // mms mo deliver
	public static final int MMS_MODELIVER_ACK = 11; // mms mo deliver

	/**
	 * String forms of the same ids.
	 */
	public static final String SBIND              =  "0";
	public static final String SBIND_ACK          =  "1";
	public static final String SLINK              =  "6";
	public static final String SLINK_ACK          =  "7";
	public static final String SMS_SMODELIVER     =  "8";
	public static final String SMS_SMODELIVER_ACK =  "9";
	public static final String MMS_SMODELIVER     = "10"; // mms mo deliver
	public static final String MMS_SMODELIVER_ACK = "11"; // mms mo deliver
}
