/*
 * Numbers each packet type on the message link, giving every type an int form for switch dispatch
 * and a string form for matching the text message-type field. Ids 10 to 25 come in request/ack
 * pairs, and each ack is its request plus one.
 */
package com.client.messaging.lib.info;

/**
 * Packet ids for the message link.
 */
public class MSGPACKID {
	public static final int BIND              = 10;
	public static final int BIND_ACK          = 11;
	public static final int DELIVER           = 12;
	public static final int DELIVER_ACK       = 13;
	public static final int REPORT            = 14;
	public static final int REPORT_ACK        = 15;
	public static final int MO_DELIVER        = 16;
	public static final int MO_DELIVER_ACK    = 17;
	public static final int LINK              = 18;
	public static final int LINK_ACK          = 19;
	public static final int MMSDELIVER        = 20;
	public static final int MMSDELIVER_ACK    = 21;
	public static final int MMSREPORT         = 22;
	public static final int MMSREPORT_ACK     = 23;
	public static final int MMSMO_DELIVER     = 24;
	public static final int MMSMO_DELIVER_ACK = 25;
	
	
	/**
	 * Each string here must equal the decimal text of the int above with the same suffix, e.g.
	 * SMMSREPORT "22" for MMSREPORT 22. Changing only one side makes string and int dispatch
	 * disagree.
	 */
	public static final String SBIND              = "10";
	public static final String SBIND_ACK          = "11";
	public static final String SDELIVER           = "12";
	public static final String SDELIVER_ACK       = "13";
	public static final String SREPORT            = "14";
	public static final String SREPORT_ACK        = "15";
	public static final String SMO_DELIVER        = "16";
	public static final String SMO_DELIVER_ACK    = "17";
	public static final String SLINK              = "18";
	public static final String SLINK_ACK          = "19";
	public static final String SMMSDELIVER        = "20";
	public static final String SMMSDELIVER_ACK    = "21";
	public static final String SMMSREPORT         = "22";
	public static final String SMMSREPORT_ACK     = "23";
	public static final String SMMSMO_DELIVER     = "24";
	public static final String SMMSMO_DELIVER_ACK = "25";
	
	/**
	 * These ids break the plus-one pattern: the ack is 35 and the report pair is 36/37, all below
	 * both deliver ids 38 and 40.
	 */
	public static final String SKAKAODELIVER_LEGACY      = "38"; // <KATALK>
	/**
	 * SKAKAODELIVER and SKAKAODELIVER4 both hold "40", so a string match on "40" cannot tell them
	 * apart.
	 */
	public static final String SKAKAODELIVER      = "40"; // <KATALK4>
	public static final String SKAKAODELIVER_ACK  = "35"; // <KATALK>
	public static final String SKAKAOREPORT       = "36"; // <KATALK>
	public static final String SKAKAOREPORT_ACK   = "37"; // <KATALK>
	
	public static final int KAKAODELIVER_ACK 	  = 35;
	public static final int KAKAOREPORT       	  = 36;
	public static final int KAKAOREPORT_ACK       = 37;
	
	public static final int SMSDELIVER3 		  = 39;    // XML Relay test용
	public static final String SSMSDELIVER3 	  = "39";  // XML Relay test용
	
	public static final int KAKAODELIVER4 	  	  = 40;    // 카카오톡 버튼 + 메세지
	public static final String SKAKAODELIVER4 	  = "40";  // 카카오톡 버튼 + 메세지
}
