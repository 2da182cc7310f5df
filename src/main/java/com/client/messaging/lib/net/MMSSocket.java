package com.client.messaging.lib.net;

import com.client.messaging.lib.common.Base64;
import com.client.messaging.lib.common.MMSFileUtil;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.info.FetchMData;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * MMS Socket and transaction!
 * 
 * @see CommonSocket
 *
 */
public class MMSSocket extends CommonSocket {
	
	/**
	 * MMS submit socket
	 * 
	 * @param prjHome path of config & debug directory
	 */
	public MMSSocket(String prjHome, int nLogger) {
		// nLogger picks one of five bind credential sets (id, password, cid) on the shared host
		// and MMS send port; any value outside 1 to 5 falls back to set 1.
		super(prjHome, nLogger);
		
		switch (nLogger) {
			case 1:
				setBindInfo(configVar.hostName, configVar.mmsSendPort, configVar.bindId1, configVar.bindPasswd1, configVar.bindCid1);
				break;
			case 2:
				setBindInfo(configVar.hostName, configVar.mmsSendPort, configVar.bindId2, configVar.bindPasswd2, configVar.bindCid2);
				break;
			case 3:
				setBindInfo(configVar.hostName, configVar.mmsSendPort, configVar.bindId3, configVar.bindPasswd3, configVar.bindCid3);
				break;
			case 4:
				setBindInfo(configVar.hostName, configVar.mmsSendPort, configVar.bindId4, configVar.bindPasswd4, configVar.bindCid4);
				break;
			case 5:
				setBindInfo(configVar.hostName, configVar.mmsSendPort, configVar.bindId5, configVar.bindPasswd5, configVar.bindCid5);
				break;
			default :
				setBindInfo(configVar.hostName, configVar.mmsSendPort, configVar.bindId1, configVar.bindPasswd1, configVar.bindCid1);
		}
	}
	
	
	/**
	 * get & concatenate image files to base64 format!
	 * 
	 * @see MMSFileUtil
	 */
	private class base64Contents {
		/** base64 string of contents */
		public String contents[] = null;
		/** image file extension name */
		public String contentsType[] = null;
		/** MMS image file name */
		public String fileName[] = null;
		/** message contents count */
		public int contentCnt;
		
		/** fetched message contents location & info */
		FetchMData contentsInfo = null;
		
		/** file object */
		MMSFileUtil contentFile = null;
		
		/** constructor */
		base64Contents(MMSFileUtil mmfu, FetchMData currentRow) {
			contentCnt = 0;
			contentsInfo = currentRow;
			contentFile = mmfu;
			
			// Room for six entries: one text part plus up to five files. More than that throws
			// inside convertBase64, where the catch turns it into -1.
			contents = new String[6];
			contentsType = new String[6];
			fileName = new String[6];
		}
		
		/**
		 * convert file to base64
		 * 
		 * @return	success : 0;
		 * 			fail : -1;
		 */ 
		public int convertBase64() {
			// Returns -1 without touching the arrays when there is no row, so contentCnt stays 0.
			if (contentsInfo == null) return -1;
			// One timestamp is shared by every part of this message, so the text and file names
			// differ only by their prefix and index.
			SimpleDateFormat lPrefix = new SimpleDateFormat("yyMMddHHmmssSSS");
			String lTime = lPrefix.format(new Date());
			
			// Text Contents :: add
			if (contentsInfo.text.length() > 0) {
				contents[contentCnt] = contentsInfo.text;
				if (contentsInfo.text_type.equals("1")) {	// euc-kr
					contentsType[contentCnt] = "12";
				} else {	// utf-8
					contentsType[contentCnt] = "11";
				}
				// The name is "F", the mseq, "D" and the 15-character timestamp. It must fit the
				// 50-byte file name field written in submit.
				fileName[contentCnt] = Sprintf.printf("F%sD%s", contentsInfo.mseq, lTime);
				contentCnt ++;
			}
			
			for (int i=0; i < contentFile.checkFileCnt; i++) {
				try {
					// base 64 여기에!
					contents[contentCnt] = Base64.encodeFromFile(contentFile.filePath[i]);
					// File part types come from the file util as numbers and are sent as their
					// decimal text in a 2-byte field.
					contentsType[contentCnt] = new String(contentFile.fileType[i]+"");
					fileName[contentCnt] = Sprintf.printf("M%d%sD%s.%s", new Integer(i), contentsInfo.mseq, lTime, MsgUtil.getFileExtentionName(contentFile.filePath[i]));
					mLog.put("file name : [" + MsgUtil.getFileName(contentFile.filePath[i]) + "] -> ["+fileName[contentCnt]+"]");
					contentCnt ++;
				} catch (IOException e) {
					mLog.put("Faild to convert Base64 [" + contentFile.filePath[i] + "]");
					mLog.put(e);
					// One failing file aborts the whole message with -1. Parts already converted
					// are left in the arrays but unused.
					return -1;
				} catch (Exception e) {
					mLog.put("Faild to convert Base64 [" + contentFile.filePath[i] + "]");
					mLog.put(e);
					return -1;
				}
			}
			return 0;
		}
		
		/**
		 * get & concatenate content size!
		 * 
		 * @return	success : total size of images and text
		 * 			fail : -1
		 */
		public int getContentsSize() {
			int totalSize = 0;
			for (int i=0; i < contentCnt; i++){
				// Text parts are measured in ms949 bytes, which can exceed their char count.
				// Base64 parts are ASCII, so their char count equals their byte count.
				if (contentsType[i].equals("11") || contentsType[i].equals("12")) {
					try {
						totalSize += contents[i].getBytes("ms949").length;
					} catch (Exception e) {
						mLog.put(e);
						return -1;
					}
				} else {
					totalSize += contents[i].length();
				}
			}
			
			return totalSize;
		}
	}
	
	
	/** 
	 * submit message data!
	 * 
	 * @param 	mmfu
	 * @param 	currentRow fetched submit data
	 * @return 	successSubmit : ack result;
	 * 			failSubmit : -1;
	 */
	public int submit (MMSFileUtil mmfu, FetchMData currentRow) {
		// The header is 3 bytes of message type plus 10 bytes of body length. The body length
		// excludes these 13 bytes.
		int headerSize = 13;
		String tmpMseq = null;
		String strBodySize = new String();
		// Called before the contents are built and measured, so the sizes below are taken from the
		// row after this call.
		currentRow.UTF8toMS949();
		
		base64Contents b64Contents = new base64Contents(mmfu, currentRow);
	
		if (b64Contents.convertBase64() < 0)
			return -1;
	
		int contentsSize = b64Contents.getContentsSize();
		
		// 210 is the sum of the fixed body fields written below
		// (1+5+12+90+20+6+16+12+20+1+1+4+20+2). Each part adds 62 (type 2 + name 50 + length 10).
		// For example, text plus one image gives 210 + 124 + contentsSize.
		int bodySize = 210 + (62*b64Contents.contentCnt) + contentsSize;
		strBodySize = Sprintf.printf("%d", new Integer(bodySize));
	
	
		try {
			// The buffer is sized exactly from bodySize, so every field written below must match
			// the widths counted above. A longer write throws BufferOverflowException.
			ByteBuffer sndBuffer = ByteBuffer.allocate(headerSize + bodySize);
			String tmpStr = null;
			
			sndBuffer.order(ByteOrder.LITTLE_ENDIAN);
			
			// header : 13
			// message type - MT_REQ_MMS_SUBMIT : 3
			tmpStr = StringUtils.rightPad("20", 3, '\000');
			sndBuffer.put(tmpStr.getBytes());
			
			// body length : 10
			tmpStr = StringUtils.rightPad(strBodySize, 10, '\000');
			sndBuffer.put(tmpStr.getBytes());
			
			// MT_MULTI_SENDER_TYPE : 0 everyone : msndall
			//                        1 me       : msndfrom
			String tmpSID = null;
			// msg_type "4" sends only from the sender id ("1"). "3" and every other value send to
			// all ("0").
			if (currentRow.msg_type.equals("3")) {
				tmpSID = new String("0");	// msnd_all
			} else if ( currentRow.msg_type.equals("4") ) {
				tmpSID = new String("1");	// msnd_from
				
			} else {
				tmpSID = new String("0");	// default : msnd_all
			}
			tmpStr = StringUtils.rightPad(tmpSID, 1, '\000');
			sndBuffer.put(tmpStr.getBytes());
			
			// billing client id
			tmpStr = StringUtils.rightPad(bindCID, 5, '\000');
			sndBuffer.put(tmpStr.getBytes());
	
			// message key : 12
			tmpMseq = Sprintf.printf("S%s", currentRow.mseq);
			tmpStr = StringUtils.rightPad(tmpMseq, 12, '\000');
			sndBuffer.put(tmpStr.getBytes());
					
			// subject
			byte[] byteSubject = new byte[90];
			tmpStr = StringUtils.rightPad(currentRow.subject, 90, '\000');
			// Copying exactly 90 encoded bytes keeps the field width fixed. An ms949 value that
			// encodes longer is cut at byte 90, even inside a multi-byte character. The same holds
			// for each fixed field below.
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSubject, 0, 90);
			sndBuffer.put(byteSubject);
			
			// callback
			byte[] byteCallback = new byte[20];
			tmpStr = StringUtils.rightPad(currentRow.callback, 20, '\000');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteCallback, 0, 20);
			sndBuffer.put(byteCallback);
			
			// expire time
			byte[] byteExpiretime = new byte[6];
			tmpStr = StringUtils.rightPad(currentRow.expiretime, 6, '\000');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteExpiretime, 0, 6);
			sndBuffer.put(byteExpiretime);
	
			// sub id
			byte[] byteSubID = new byte[16];
			tmpStr = StringUtils.rightPad(currentRow.subid, 16, '\000');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSubID, 0, 16);
			sndBuffer.put(byteSubID);
			
			// cid number (only MSND_ALL)
			byte[] byteCIDNum = new byte[12];
			tmpStr = StringUtils.rightPad(currentRow.cidnum, 12, '\000');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteCIDNum, 0, 12);
			sndBuffer.put(byteCIDNum);
			byte[] dummy = new byte[20];
			tmpStr = StringUtils.rightPad(" ", 20, '\000');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, dummy, 0, 20);
			sndBuffer.put(dummy);
			
			// slide or not
			tmpStr = StringUtils.rightPad("Y", 1, '\000');		// slide_yn
			sndBuffer.put(tmpStr.getBytes());
			
			// multi sender id
			tmpStr = StringUtils.rightPad("Y", 1, '\000');	// multisender id
			sndBuffer.put(tmpStr.getBytes());
			
			tmpStr = StringUtils.rightPad("1", 4, '\000');		// header_yn
			sndBuffer.put(tmpStr.getBytes());
	
			// 단일 전송번호이기 때문에...
			// Phone = 20
			byte[] byteDstAddr = new byte[20];
			tmpStr = StringUtils.rightPad(currentRow.dstaddr, 20, '\000');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteDstAddr, 0, 20);
			sndBuffer.put(byteDstAddr);
			
			// 첨부 파일 갯수 (텍스트 포함)
			tmpStr = StringUtils.rightPad(b64Contents.contentCnt+"", 2, '\000');
			sndBuffer.put(tmpStr.getBytes());
								
			// 첨부 파일 
			for (int i=0; i < b64Contents.contentCnt; i++) {
				// 첨부 파일 종류
				tmpStr = StringUtils.rightPad(b64Contents.contentsType[i], 2, '\000');
				sndBuffer.put(tmpStr.getBytes());
				// 실제 전송 파일명
				mLog.put( "real send file name - [" + b64Contents.fileName[i] + "]" );
				byte[] byteFileName = new byte[50];
				tmpStr = StringUtils.rightPad(b64Contents.fileName[i], 50, '\000');
				System.arraycopy(tmpStr.getBytes("ms949"), 0, byteFileName, 0, 50);
				sndBuffer.put(byteFileName);
				// MMS_TEXT_UTF or MMS_TEXT_MS949
				if (b64Contents.contentsType[i].equals("11") || b64Contents.contentsType[i].equals("12")) {
					// The length field holds ms949 bytes, matching what getContentsSize added to
					// bodySize for this part.
					int clength = b64Contents.contents[i].getBytes("ms949").length;
					tmpStr = StringUtils.rightPad(clength+"", 10, '\000');
					sndBuffer.put(tmpStr.getBytes());
	
					byte[] byteContent = new byte[clength];
					// Padding to clength chars makes the encoded string at least clength bytes, so
					// the copy of exactly clength bytes never runs short.
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\000');
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);
					
					try {
						sndBuffer.put(byteContent);
					} catch (BufferOverflowException e) {
						mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ...)");
						mLog.put(e);
						// Returns 804 rather than -1, so a caller can tell this overflow apart
						// from other failures.
						return 804;
					}
					
				} else {
					// size
					int clength = b64Contents.contents[i].length();
					tmpStr = StringUtils.rightPad(clength+"", 10, '\000');
					sndBuffer.put(tmpStr.getBytes());
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\000');
					try {
						sndBuffer.put(tmpStr.getBytes());
					} catch (BufferOverflowException e) {
						e.printStackTrace();
						return -1;
					}
				}
			}
			
			sndBuffer.flip();
			
			// array() returns the whole backing array regardless of flip. The write is bounded by
			// headerSize + bodySize, which equals the allocation.
			byte [] deliver_packet = sndBuffer.array();
			
			bout.write(deliver_packet, 0, headerSize + bodySize);
			bout.flush();
			
			
			String logStr = Sprintf.printf(
					"<msnd>(s) mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]",
					currentRow.mseq,
					currentRow.dstaddr,
					currentRow.callback,
					new Integer(mmfu.checkFileCnt),
					bindCID
					);
	
			mLog.put(logStr);
			
			// Zero (no header) and -1 are both reported as -1. In this method the socket stays
			// open on a bad ack; the multi-destination submit closes it.
			int ret = recvSubmitAck();
	
			if (ret <= 0 ) 
				return -1;
			
			return ret;
	
		} catch (IOException e) {
			mLog.put("Failed to submit!!!");
						
			String logStr = Sprintf.printf(
					"<msnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]",
					currentRow.mseq,
					currentRow.dstaddr,
					currentRow.callback,
					new Integer(mmfu.checkFileCnt),
					bindCID
					);
	
			mLog.put(logStr);
			// Every failure path after the socket write starts closes the socket, so the stream is
			// never left with a partial packet.
			sClose();
			return -1;
		} catch (NullPointerException e) {
			mLog.put("Failed to submit!!!");
			String logStr = Sprintf.printf(
					"<msnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]",
					currentRow.mseq,
					currentRow.dstaddr,
					currentRow.callback,
					new Integer(mmfu.checkFileCnt),
					bindCID
					);
	
			mLog.put(logStr);
			sClose();
			return -1;
		} catch (Exception e) {
			mLog.put("Failed to submit!!!");
			String logStr = Sprintf.printf(
					"<msnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]",
					currentRow.mseq,
					currentRow.dstaddr,
					currentRow.callback,
					new Integer(mmfu.checkFileCnt),
					bindCID
					);
	
			mLog.put(logStr);
			sClose();
			return -1;
		}
	
	}
	

	/**
	 * submit message data!
	 * 
	 * @param 	mmfu
	 * @param 	currentRow fetched submit data
	 * @return 	successSubmit : ack result;
	 * 			failSubmit : -1;
	 */
	public int submit (MMSFileUtil mmfu, FetchMData currentRow, Vector phoneList) {
		int headerSize = 13;
		String tmpMseq = null;
		String strBodySize = new String();
		// Always "0" (send to all): the multi-destination form never sends from the sender id
		// alone.
		String SID = "0";
	
		base64Contents b64Contents = new base64Contents(mmfu, currentRow);
	
		if (b64Contents.convertBase64() < 0)
			return -1;
	
		int contentsSize = b64Contents.getContentsSize();
	
		// 140 is the fixed fields up to the destination count (1+5+12+90+20+6+1+1+4). Each phone
		// adds 20 bytes, the part count adds 2, and each part adds 62. Unlike the single form,
		// this one has no sub id, cid number, filler or single destination field.
		int bodySize = 140 + 20*phoneList.size() + 2 + (62*b64Contents.contentCnt) + contentsSize;
		
		strBodySize = Sprintf.printf("%d", new Integer(bodySize));
	
		try {
			ByteBuffer sndBuffer = ByteBuffer.allocate(headerSize + bodySize);
			String tmpStr = null;
			
			sndBuffer.order(ByteOrder.LITTLE_ENDIAN);
			
			// header : 13
			// message type - MT_REQ_MMS_SUBMIT : 3
			tmpStr = StringUtils.rightPad("20", 3, '\000');
			sndBuffer.put(tmpStr.getBytes());
			
			// body length : 10
			tmpStr = StringUtils.rightPad(strBodySize, 10, '\000');
			sndBuffer.put(tmpStr.getBytes());
	
			// MT_MULTI_SENDER_TYPE : 0 everyone : msndall
			//					   1 me       : msndfrom
			tmpStr = StringUtils.rightPad(SID, 1, '\000');
			sndBuffer.put(tmpStr.getBytes());
	
			// billing client id
			tmpStr = StringUtils.rightPad(bindCID, 5, '\000');
			sndBuffer.put(tmpStr.getBytes());
	
			// message key : 12
			tmpMseq = Sprintf.printf("D%s", currentRow.mseq);
			tmpStr = StringUtils.rightPad(tmpMseq, 12, '\000');
			sndBuffer.put(tmpStr.getBytes());
					
			// subject
			byte[] byteSubject = new byte[90];
			tmpStr = StringUtils.rightPad(currentRow.subject, 90, '\000');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSubject, 0, 90);
			sndBuffer.put(byteSubject);
			
			// callback
			byte[] byteCallback = new byte[20];
			tmpStr = StringUtils.rightPad(currentRow.callback, 20, '\000');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteCallback, 0, 20);
			sndBuffer.put(byteCallback);
			
			// expire time
			byte[] byteExpiretime = new byte[6];
			tmpStr = StringUtils.rightPad(currentRow.expiretime, 6, '\000');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteExpiretime, 0, 6);
			sndBuffer.put(byteExpiretime);
			
			// slide or not
			tmpStr = StringUtils.rightPad("Y", 1, '\000');		// slide_yn
			sndBuffer.put(tmpStr.getBytes());
			
			// multi sender id
			tmpStr = StringUtils.rightPad("Y", 1, '\000');	// multisender id
			sndBuffer.put(tmpStr.getBytes());
			
			// Number of destination
			int phoneCount = phoneList.size();
			// The destination count goes in the 4-byte field that the single form uses for
			// header_yn.
			tmpStr = StringUtils.rightPad(phoneCount+"", 4, '\000');
			sndBuffer.put(tmpStr.getBytes());
	
			// Phone = 20
			String dstPhone = null;
			for (int i=0; i < phoneCount; i++) {
				try {
					byte[] byteDstAddr = new byte[20];
					dstPhone = phoneList.get(i).toString();
					tmpStr = StringUtils.rightPad(dstPhone, 20, '\000');
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteDstAddr, 0, 20);
					sndBuffer.put(byteDstAddr);
				} catch (IndexOutOfBoundsException e) {
					mLog.put("get phone list error!, mseq[" + currentRow.mseq + "]");
					e.printStackTrace();
					sClose();
					return -1;
				}
			}
	
			// 첨부 파일 갯수 (텍스트 포함)
			tmpStr = StringUtils.rightPad(b64Contents.contentCnt+"", 2, '\000');
			sndBuffer.put(tmpStr.getBytes());
			
			
			// 첨부 파일 
			for (int i=0; i < b64Contents.contentCnt; i++) {
	
				tmpStr = StringUtils.rightPad(b64Contents.contentsType[i], 2, '\000');
				sndBuffer.put(tmpStr.getBytes());
				
				byte[] byteFileName = new byte[50];
				mLog.put( "real send file name - [" + b64Contents.fileName[i] + "]" );
				
				tmpStr = StringUtils.rightPad(b64Contents.fileName[i], 50, '\000');
				System.arraycopy(tmpStr.getBytes("ms949"), 0, byteFileName, 0, 50);
				sndBuffer.put(byteFileName);
				
				// TEXT !!!
				if (b64Contents.contentsType[i].equals("11") || b64Contents.contentsType[i].equals("12")) {
					int clength = b64Contents.contents[i].getBytes("ms949").length;
					tmpStr = StringUtils.rightPad(clength+"", 10, '\000');
					sndBuffer.put(tmpStr.getBytes());
	
					byte[] byteContent = new byte[clength];
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\000');
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);
					sndBuffer.put(byteContent);
					
				} else {
	
					int clength = b64Contents.contents[i].length();
					tmpStr = StringUtils.rightPad(clength+"", 10, '\000');
					sndBuffer.put(tmpStr.getBytes());
	
					try {
						tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\000');
						sndBuffer.put(tmpStr.getBytes());
					} catch (BufferOverflowException e) {
						e.printStackTrace();
						sClose();
						return -1;
					}
				}
			}
			
			sndBuffer.flip();
			
			byte [] deliver_packet = sndBuffer.array();
			
			bout.write(deliver_packet, 0, headerSize + bodySize);
			bout.flush();
			
			int ret = recvSubmitAck();
			if ( ret <= 0 ) {
				sClose();
				return -1;
			}
			return ret;
	
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Failed to submit!!!");
			sClose();
			return -1;
		} catch (NullPointerException e) {
			e.printStackTrace();
			System.out.println("Failed to submit!!!");
			sClose();
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Failed to submit!!!");
			sClose();
			return -1;
		}
	
	}

	/**
	 * receive recvSubmitAck!
	 * link acks (type 19) are skipped until a submit ack (type 21) arrives
	 * 
	 * @return	no header : 0;
	 * 			submit ack : ack result;
	 * 			fail : -1;
	 */
	@Override
	public int recvSubmitAck() {
		
		// Link acks (type 19) only get logged and the loop reads the next header. Any type other
		// than 0, 19 or 21 ends the wait with -1.
		while ( true ) {
			
			int ret = getHeader();
			if ( ret == 0 ) {
				return 0;
			} else if ( ret == 21 ) {
				ret = getSubmitAck();
				return ret;
			} else if ( ret == 19 ) {
				mLog.put("<linker ack>(" + threadName + ") msgtype=[" + ret + "] recvbyte[13]");
			} else {
				mLog.put("Receive ack error, unknown packet!, packet type ["+ret+"]"); 				
				return -1;
			}
		}
	}

	/**
	 * get submit ack! 
	 * 
	 * @return 	Successed to get ack : ack result;
	 * 			failed to get ack : -1;
	 */
	@Override
	public int getSubmitAck() {
		byte[] submit_ack = new byte[28];		
		String logStr = new String();
		
		String result = null;
		String mKey = null;
		try {
			// The ack body is 28 bytes: a 3-byte result at offset 0 and a 12-byte message key at
			// offset 3.
			sin.readFully(submit_ack, 0, 28);
		} catch (IOException e) {
			System.out.println("failed to receive submit ack!");
			e.printStackTrace();
			sClose();
			return -1;
		} catch (Exception e) {
			System.out.println("failed to receive submit ack!");
			e.printStackTrace();
			sClose();
			return -1;
		}

		result = new String(getbytes(submit_ack, 0, 3)).trim();
		
		mKey = new String(getbytes(submit_ack, 3, 12)).trim();
		logStr = Sprintf.printf("<mack> sk=[%s] result=[%s]", mKey, result);
		
		mLog.put(logStr);
		
		// An empty key or an empty result is treated as a failed ack, whatever the result text
		// says.
		if (mKey.length() < 1)
			return -1;

		if (result.length() < 1)
			return -1;
		
		try {
			// The numeric result is returned as is. submit turns values of zero or less into -1.
			int ret = Integer.parseInt(result.trim());
			return ret;
		} catch (NumberFormatException e) {
			System.out.println("submit ack error! result[" + result.trim() + "]");
			mLog.put(e);
			return -1;
		} catch (Exception e) {
			System.out.println("submit ack error! result[" + result.trim() + "]");
			mLog.put(e);
			return -1;
		}
	}

}
