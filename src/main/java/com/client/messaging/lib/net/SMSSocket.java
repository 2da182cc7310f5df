/*
 * Sends messages over the SMS send port as fixed-layout packets and reads the acknowledgements
 * that come back, using the connection, bind CID and log inherited from CommonSocket. submit picks
 * a layout from the row's msg_type: a variable-length UTF-8 packet for type "5", or a 245-byte
 * MS949 packet otherwise. Any exception inside submit's try block closes the socket. recvSubmitAck
 * reads headers, skips link acks and hands a deliver ack to getSubmitAck, which fills the caller's
 * AckResult. Three static helpers split text at its first space and detect a leading "http:"
 * token.
 */
package com.client.messaging.lib.net;

import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.info.AckResult;
import com.client.messaging.lib.info.FetchSData;
import com.client.messaging.lib.info.MSGPACKID;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Socket for submitting messages and reading submit acks on the SMS send port.
 */
public class SMSSocket extends CommonSocket {
	
	/**
	 * Credentials are chosen as in ReportSocket, but against smsSendPort; an nLogger outside 1 to
	 * 5 uses set 1.
	 */
	public SMSSocket(String prjHome, int nLogger) {
		super(prjHome, nLogger);
		switch (nLogger) {
			case 1:
				setBindInfo(configVar.hostName, configVar.smsSendPort, configVar.bindId1, configVar.bindPasswd1, configVar.bindCid1);
				break;
			case 2:
				setBindInfo(configVar.hostName, configVar.smsSendPort, configVar.bindId2, configVar.bindPasswd2, configVar.bindCid2);
				break;
			case 3:
				setBindInfo(configVar.hostName, configVar.smsSendPort, configVar.bindId3, configVar.bindPasswd3, configVar.bindCid3);
				break;
			case 4:
				setBindInfo(configVar.hostName, configVar.smsSendPort, configVar.bindId4, configVar.bindPasswd4, configVar.bindCid4);
				break;
			case 5:
				setBindInfo(configVar.hostName, configVar.smsSendPort, configVar.bindId5, configVar.bindPasswd5, configVar.bindCid5);
				break;
			default:
				setBindInfo(configVar.hostName, configVar.smsSendPort, configVar.bindId1, configVar.bindPasswd1, configVar.bindCid1);
				break;
		}
	}
	
	public static String getUrl(String srcStr)	{
		int i = 0;
		int sLength = srcStr.length();
		while(i<sLength) {
			if(srcStr.charAt(i)==' ')
				break;
			i++;
		}
		return srcStr.substring(0,i);
	}

	/**
	 * Returns the text after the first space, or an empty string when it has no space.
	 */
	public static String getSMS(String srcStr) {
		int i = 0;
		int sLength = srcStr.length();
		while(i<sLength) {
			if(srcStr.charAt(i)==' ')
				break;
			i++;
		}
		// When no space is found, i equals sLength and Math.min keeps the start at sLength rather
		// than one past it, so substring stays in range.
		return srcStr.substring(Math.min(i+1,sLength),sLength);
	}

	/**
	 * Case-insensitive check for a leading "http:"; the string must be longer than 5 characters,
	 * so "http:" alone returns false.
	 */
	public static boolean isUrlsms(String srcStr) {
		if(srcStr.length()<=5)
			return false;
		String httpStr = srcStr.substring(0,5);
		if(httpStr.equalsIgnoreCase("http:"))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns 0 after the packet is written and logged. On any exception in the try it logs the
	 * row, closes the socket and returns -1.
	 */
	public int submit(FetchSData currentRow) {
		
		ByteBuffer sndBuffer;
		String tmpStr = null;
		int dcsType = 0;
		String logPrefix = null;
		
		String sidStr = null;
		// msg_type is read before the try, so a null msg_type throws to the caller rather than
		// returning -1. Types other than "2" and "5" are sent as plain SMS with sid "0".
		if (currentRow.msg_type.equals("2")) {
			//this is url message
			sidStr = "1";
			dcsType = 0;
			logPrefix = "<snd>";
		}
		else if (currentRow.msg_type.equals("5")) {
			//this is unicode message
			sidStr = "4";
			dcsType = 1;
			logPrefix = "<nnd>";
		}
		else {
			//this is SMS message
			sidStr = "0";
			dcsType = 0;
			logPrefix = "<snd>";			
		}
								
		try {
			if (dcsType == 1) {
				
				byte[] encodedByte = null;
				int encLen = 0;
				
				encodedByte = currentRow.text.getBytes("utf8");
				encLen = encodedByte.length;
				// The fixed fields total 129 bytes (3+10+1+5+20+20+12+5+16+12+20+1+1+3). For a
				// text that is 5 bytes in UTF-8, the buffer is 134 bytes.
				int BUF_SIZE = 129 + encLen;
				
				sndBuffer = ByteBuffer.allocate(BUF_SIZE);

				sndBuffer.order(ByteOrder.LITTLE_ENDIAN);

				//header select_insert_unicode
				tmpStr = StringUtils.rightPad("39", 3, '\0');
				sndBuffer.put(tmpStr.getBytes());
				
				// The length field leaves out the 13-byte header: 129 - 13 = 116, plus the text
				// bytes, so the 5-byte example sends "121".
				tmpStr = StringUtils.rightPad(String.valueOf(116 + encLen), 10, '\0');
				sndBuffer.put(tmpStr.getBytes());
				
				tmpStr = StringUtils.rightPad(sidStr, 1, '\0');
				sndBuffer.put(tmpStr.getBytes());

				tmpStr = StringUtils.rightPad(bindCID, 5, '\0');
				sndBuffer.put(tmpStr.getBytes());
				
				byte[] byteDstAddr = new byte[20];				
				tmpStr = StringUtils.rightPad(currentRow.dstaddr, 20, '\0');
				// Copying exactly 20 bytes keeps the field at its fixed width whatever the length
				// of the encoded address.
				System.arraycopy(tmpStr.getBytes("utf-8"),0,byteDstAddr,0,20); 
				sndBuffer.put(byteDstAddr);
				
				byte[] byteCallback = new byte[20];				
				tmpStr = StringUtils.rightPad(currentRow.callback, 20, '\0');
				System.arraycopy(tmpStr.getBytes("utf-8"),0,byteCallback,0,20);
				sndBuffer.put(byteCallback);
												
				tmpStr = StringUtils.rightPad(currentRow.mseq, 12, '\0');
				sndBuffer.put(tmpStr.getBytes());

				byte[] byteExpire = new byte[5];
				tmpStr = StringUtils.rightPad("43200", 5, '\0'); //expire time
				System.arraycopy(tmpStr.getBytes("utf-8"),0,byteExpire,0,5);
				sndBuffer.put(byteExpire);
				
				// _AMP_SP_ PART ADDR SUB
				byte[] byteSubID = new byte[16];
				tmpStr = StringUtils.rightPad(currentRow.subid, 16, '\0');
				System.arraycopy(tmpStr.getBytes("utf-8"),0,byteSubID,0,16); 
				sndBuffer.put(byteSubID);
				
				byte[] byteCIDNum = new byte[12];
				tmpStr = StringUtils.rightPad(currentRow.cidnum, 12, '\0');
				System.arraycopy(tmpStr.getBytes("utf-8"),0,byteCIDNum,0,12); 
				sndBuffer.put(byteCIDNum);
				
				/* _AMP_SP_ PART REM --- DUMMY */
				byte[] dummy = new byte[20];
				tmpStr = StringUtils.rightPad(" ", 20, '\0');
				System.arraycopy(tmpStr.getBytes("utf-8"),0,dummy,0,20); 
				sndBuffer.put(dummy);				
				
				tmpStr = StringUtils.rightPad("Y", 1, '\0'); // maktype
				sndBuffer.put(tmpStr.getBytes());		
				
				tmpStr = StringUtils.rightPad(String.valueOf(dcsType), 1, '\0'); // dcs
				sndBuffer.put(tmpStr.getBytes());
								
				byte[] byteTxtLen = new byte[3]; 
				// textlen is the UTF-8 byte count rather than the character count, so it matches
				// the encoded bytes appended next.
				tmpStr = StringUtils.rightPad(String.valueOf(encLen), 3, '\0'); // textlen
				System.arraycopy(tmpStr.getBytes("utf-8"), 0, byteTxtLen, 0, 3);				
				sndBuffer.put(byteTxtLen);
				sndBuffer.put(encodedByte);
								
				sndBuffer.flip();
				byte[] deliver_packet = sndBuffer.array();
				
				// The write length must equal BUF_SIZE because array() returns the whole backing
				// array.
				bout.write(deliver_packet, 0, BUF_SIZE);
		    	bout.flush();

			} else {
				// The row's UTF8toMS949 runs before any of its fields are read for this layout.
				currentRow.UTF8toMS949();
				
				// 245 bytes is the 13-byte header plus a 232-byte body
				// (1+5+20+20+120+12+5+16+12+20+1), which is the value sent in the length field.
				sndBuffer = ByteBuffer.allocate(245);

				sndBuffer.order(ByteOrder.LITTLE_ENDIAN);

				//header select_insert
				tmpStr = StringUtils.rightPad("12", 3, '\0');
				sndBuffer.put(tmpStr.getBytes());
				
				tmpStr = StringUtils.rightPad("232", 10, '\0');
				sndBuffer.put(tmpStr.getBytes());
				
				tmpStr = StringUtils.rightPad(sidStr, 1, '\0');
				sndBuffer.put(tmpStr.getBytes());
	
				tmpStr = StringUtils.rightPad(bindCID, 5, '\0');
				sndBuffer.put(tmpStr.getBytes());
								
				byte[] byteDstAddr = new byte[20];				
				tmpStr = StringUtils.rightPad(currentRow.dstaddr, 20, '\0');
				System.arraycopy(tmpStr.getBytes("ms949"),0,byteDstAddr,0,20); 
				sndBuffer.put(byteDstAddr);
				
				byte[] byteCallback = new byte[20];				
				tmpStr = StringUtils.rightPad(currentRow.callback, 20, '\0');
				System.arraycopy(tmpStr.getBytes("ms949"),0,byteCallback,0,20);
				sndBuffer.put(byteCallback);
								
				byte[] byteMsg = new byte[120];				
				// The text is fixed at 120 MS949 bytes; arraycopy keeps exactly the first 120
				// bytes of the padded string.
				tmpStr = StringUtils.rightPad(currentRow.text, 120, '\0');
				System.arraycopy(tmpStr.getBytes("ms949"),0,byteMsg,0,120);				
				sndBuffer.put(byteMsg);				
									
				tmpStr = StringUtils.rightPad(currentRow.mseq, 12, '\0');
				sndBuffer.put(tmpStr.getBytes());

				byte[] byteExpire = new byte[5];
				tmpStr = StringUtils.rightPad("43200", 5, '\0'); //expire time
				System.arraycopy(tmpStr.getBytes("ms949"),0,byteExpire,0,5);
				sndBuffer.put(byteExpire);
				
				// _AMP_SP_ PART ADDR SUB
				byte[] byteSubID = new byte[16];
				tmpStr = StringUtils.rightPad(currentRow.subid, 16, '\0');
				System.arraycopy(tmpStr.getBytes("ms949"),0,byteSubID,0,16); 
				sndBuffer.put(byteSubID);
				
				byte[] byteCIDNum = new byte[12];
				tmpStr = StringUtils.rightPad(currentRow.cidnum, 12, '\0');
				System.arraycopy(tmpStr.getBytes("ms949"),0,byteCIDNum,0,12); 
				sndBuffer.put(byteCIDNum);

				/* _AMP_SP_ PART REM --- DUMMY */
				byte[] dummy = new byte[20];
				tmpStr = StringUtils.rightPad(" ", 20, '\0');
				System.arraycopy(tmpStr.getBytes("ms949"),0,dummy,0,20); 
				sndBuffer.put(dummy);
				
				tmpStr = StringUtils.rightPad("Y", 1, '\0');
				sndBuffer.put(tmpStr.getBytes());
								
				sndBuffer.flip();
				byte[] deliver_packet = sndBuffer.array();
				bout.write(deliver_packet, 0, 245);
		    	bout.flush();						
			}
			
									
			String logStr = null;
			
			// Only msg_type "2" is tagged (url). Unicode and plain messages both log as (sms) and
			// differ only by the <nnd> or <snd> prefix.
			if(sidStr.equals("1")){
				logStr = Sprintf.printf("%s(url) sk=[%s] da=[%s] call=[%s] cid=[%s]", logPrefix, currentRow.mseq, currentRow.dstaddr, currentRow.callback, bindCID);
			}else{
				logStr = Sprintf.printf("%s(sms) sk=[%s] da=[%s] call=[%s] cid=[%s]", logPrefix, currentRow.mseq, currentRow.dstaddr, currentRow.callback, bindCID);
			}
			mLog.put(logStr);
			return 0;
		} catch(IOException e) {
			mLog.put("Failed to submit!....");
					
			String logStr = null;
			logStr = Sprintf.printf("%s error! sk=[%s] da=[%s] call=[%s] cid=[%s]", logPrefix, currentRow.mseq, currentRow.dstaddr, currentRow.callback, bindCID);
			mLog.put(logStr);
			mLog.put(e);
			sClose();
			return -1;
		} catch (NullPointerException e) {
			mLog.put("Failed to submit!....");
			
			String logStr = null;
			logStr = Sprintf.printf("%s error! sk=[%s] da=[%s] call=[%s] cid=[%s]", logPrefix, currentRow.mseq, currentRow.dstaddr, currentRow.callback, bindCID);
			mLog.put(logStr);
			
			mLog.put(e);
			sClose();
			return -1;
		} catch (Exception e) {
			mLog.put("Failed to submit!....");
			
			String logStr = null;
			logStr = Sprintf.printf("%s error! sk=[%s] da=[%s] call=[%s] cid=[%s]", logPrefix, currentRow.mseq, currentRow.dstaddr, currentRow.callback, bindCID);
			mLog.put(logStr);
			
			mLog.put(e);
			sClose();
			return -1;
		}
	}
	
	/**
	 * Returns 0 when no header is available and getSubmitAck's result for a deliver ack (35 on
	 * success, -1 on a bad ack). Any other packet type gives -1 without closing the socket; link
	 * acks are logged and skipped.
	 */
	public int recvSubmitAck(AckResult ackResult) {
		int ret;
		
		while(true) {
			ret = getHeader();
			
			if (ret == 0) {
				return 0;
			}
			else if (ret == MSGPACKID.DELIVER_ACK) {
				ret = getSubmitAck(ackResult);
				return ret;
			}
			else if (ret != MSGPACKID.LINK_ACK){
				mLog.put("Receive ack error, unknown packet!, packet type [" + ret + "]");
				return -1;
			}
			else {
				mLog.put("<linker ack>("+threadName+") msgtype=["+ret+"] recvbyte[13]");
			}
		}
	}
	
	/**
	 * The 35-byte ack body holds result at 0 (3 bytes), phone at 3 (20) and sn at 23 (12).
	 */
	public int getSubmitAck(AckResult ackResult) {
		// Returns -1 without reading anything when bin is null.
		if (bin == null) return -1;
		byte[] submit_ack = new byte[35];
		int nReadByte;
		String logStr = new String();
		
		try {
			sin.readFully(submit_ack, 0, 35);
			nReadByte = submit_ack.length;
		} catch (IOException e) {
			mLog.put("failed to receive submit ack!");			
			mLog.put(e);
			sClose();
			return -1;
		} catch (Exception e) {
			mLog.put("failed to receive submit ack!");
			mLog.put(e);
			sClose();
			return -1;
		}
		
		ackResult.result = new String(getbytes(submit_ack, 0, 3)).trim();
		ackResult.phone  = new String(getbytes(submit_ack, 3, 20)).trim();
		ackResult.sn 	 = new String(getbytes(submit_ack, 23, 12)).trim();
			
		logStr = Sprintf.printf("<ack> sk=[%s] da=[%s] result=[%s]", ackResult.sn,ackResult.phone,ackResult.result);
		mLog.put(logStr);
		
		// An empty sn or phone returns -1 but leaves the socket open and ackResult already filled;
		// the result code is not checked.
		if (ackResult.sn.length() < 1) {
			return -1;
		}
		else if (ackResult.phone.length() < 1) {
			return -1;
		}
		
		// On success this is 35, the length of the array read.
		return nReadByte;
	}
	
	
}
