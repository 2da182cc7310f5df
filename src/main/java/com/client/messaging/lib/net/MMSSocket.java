/*
 * Builds MMS submit packets, sends them over the socket inherited from CommonSocket, and waits for
 * the server's ack. Each submit wraps the fetched row and its files in base64Contents, which turns
 * text and files into typed parts and measures their size. That size fixes the body length and
 * buffer capacity before any byte is written. The packet is a 13-byte header (3-byte type, 10-byte
 * decimal body length) followed by fixed-width NUL-padded fields and the parts, sent in one write.
 * recvSubmitAck then skips link acks, and getSubmitAck parses the numeric result.
 */
package com.client.messaging.lib.net;

import com.client.messaging.lib.common.Base64;
import com.client.messaging.lib.common.MMSFileUtil;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.info.FetchMData;
import com.client.messaging.lib.info.MSGPACKID;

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
		super(prjHome, nLogger);
		
		// nLogger picks which of the five configured id, password and client id sets this socket
		// binds with, always on the same host and MMS send port; any value outside 1 to 5 falls
		// back to set 1.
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
			
			// Room for six parts: the optional text plus files. A seventh file part throws when
			// stored, and the generic catch in convertBase64 turns that into -1.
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
			// Without a row nothing can be built, so -1 makes submit stop before any socket I/O.
			if (contentsInfo == null) return -1;
			// One timestamp is shared by every part name built in this call, so the names differ
			// only by prefix and file index.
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
				// For example, mseq "123" gives "F123D" followed by the 15-digit time.
				fileName[contentCnt] = Sprintf.printf("F%sD%s", contentsInfo.mseq, lTime);
				contentCnt ++;
			}
			
			// Files follow the text in checkFileCnt order. With text and two files, contentCnt
			// ends at 3 and file i lands at index i+1.
			for (int i=0; i < contentFile.checkFileCnt; i++) {
				try {
					// base 64 여기에!
					contents[contentCnt] = Base64.encodeFromFile(contentFile.filePath[i]);
					contentsType[contentCnt] = new String(contentFile.fileType[i]+"");
					// For i 0, mseq "123" and a .jpg path this gives "M0123D<time>.jpg", keeping
					// the file's own extension.
					fileName[contentCnt] = Sprintf.printf("M%d%sD%s.%s", new Integer(i), contentsInfo.mseq, lTime, MsgUtil.getFileExtentionName(contentFile.filePath[i]));
					mLog.put("file name : [" + MsgUtil.getFileName(contentFile.filePath[i]) + "] -> ["+fileName[contentCnt]+"]");
					contentCnt ++;
				} catch (IOException e) {
					mLog.put("Faild to convert Base64 [" + contentFile.filePath[i] + "]");
					mLog.put(e);
					// One failed file aborts the whole message; the parts stored so far are not
					// sent.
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
			// Text is counted in MS949 bytes because submit encodes it that way, so a Hangul
			// syllable counts 2 and an ASCII letter 1. Base64 output is ASCII, so its char count
			// equals its byte count.
			int totalSize = 0;
			for (int i=0; i < contentCnt; i++){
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
		int headerSize = 13;
		String tmpMseq = null;
		String strBodySize = new String();
		// Called before the parts are built, so the text and the other row fields used below are
		// as this call leaves them.
		currentRow.UTF8toMS949();
		
		base64Contents b64Contents = new base64Contents(mmfu, currentRow);
	
		if (b64Contents.convertBase64() < 0)
			return -1;
	
		int contentsSize = b64Contents.getContentsSize();
		
		// 210 is the sum of the fixed body fields written below
		// (1+5+12+90+20+6+16+12+20+1+1+4+20+2). Each part adds 62 (type 2 + name 50 + length 10).
		int bodySize = 210 + (62*b64Contents.contentCnt) + contentsSize;
		// With 4 bytes of text and one image whose base64 is 1000 chars: 210 + 124 + 1004 = 1338,
		// giving a 1351-byte buffer.
		strBodySize = Sprintf.printf("%d", new Integer(bodySize));
	
	
		try {
			// Capacity is exactly the computed packet length, so any field that encodes to more
			// bytes than were counted throws BufferOverflowException.
			ByteBuffer sndBuffer = ByteBuffer.allocate(headerSize + bodySize);
			String tmpStr = null;
			
			// Byte order has no effect here, since only byte arrays are put.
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
			// msg_type "4" selects sender type 1; "3" and every other value select 0.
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
			// A 20-byte field holding one space and then NULs; it is counted in the fixed 210.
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
					// The length field holds the MS949 byte count, matching getContentsSize; two
					// Hangul syllables give "4".
					int clength = b64Contents.contents[i].getBytes("ms949").length;
					tmpStr = StringUtils.rightPad(clength+"", 10, '\000');
					sndBuffer.put(tmpStr.getBytes());
	
					byte[] byteContent = new byte[clength];
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\000');
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);
					
					try {
						sndBuffer.put(byteContent);
					} catch (BufferOverflowException e) {
						mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ...)");
						mLog.put(e);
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
			
			// array() returns the whole backing array whatever flip did. Since capacity equals
			// headerSize + bodySize, the write sends the full buffer.
			sndBuffer.flip();
			
			byte [] deliver_packet = sndBuffer.array();
			
			bout.write(deliver_packet, 0, headerSize + bodySize);
			bout.flush();
			
			
			// fcnt logs the file count from mmfu, not contentCnt, so the text part is not
			// included.
			String logStr = Sprintf.printf(
					"<msnd>(s) mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]",
					currentRow.mseq,
					currentRow.dstaddr,
					currentRow.callback,
					new Integer(mmfu.checkFileCnt),
					bindCID
					);
	
			mLog.put(logStr);
			
			int ret = recvSubmitAck();
	
			// A missing header (0) and an ack result of 0 both become -1 here. The socket stays
			// open in both cases.
			if (ret <= 0 ) 
				return -1;
			
			return ret;
	
		} catch (IOException e) {
			// Any failure while building or sending logs the row, closes the socket and returns
			// -1.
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
		// The sender type is always 0 in this list form.
		String SID = "0";
	
		// Unlike the single submit, no UTF8toMS949 call happens first.
		base64Contents b64Contents = new base64Contents(mmfu, currentRow);
	
		if (b64Contents.convertBase64() < 0)
			return -1;
	
		int contentsSize = b64Contents.getContentsSize();
	
		// 140 is the fixed fields up to the destination count (1+5+12+90+20+6+1+1+4). Each phone
		// adds 20 bytes, the part count adds 2, and each part adds 62.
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
			// The count is decimal text, e.g. "3" followed by three NULs.
			tmpStr = StringUtils.rightPad(phoneCount+"", 4, '\000');
			sndBuffer.put(tmpStr.getBytes());
	
			// Phone = 20
			String dstPhone = null;
			// Each entry goes through toString and is cut or padded to 20 MS949 bytes, as with the
			// single address.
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
			// Unlike the single submit, a failed or zero ack closes the socket here.
			if ( ret <= 0 ) {
				sClose();
				return -1;
			}
			return ret;
	
		} catch (IOException e) {
			// These failures go to standard output rather than mLog.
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
		
		// getHeader returning 0 yields 0, a deliver ack is parsed by getSubmitAck, and a link ack
		// is logged before the loop reads the next header. Any other type returns -1 without
		// reading further.
		while ( true ) {
			
			int ret = getHeader();
			if ( ret == 0 ) {
				return 0;
			} else if ( ret == MSGPACKID.MMSDELIVER_ACK ) {
				ret = getSubmitAck();
				return ret;
			} else if ( ret == MSGPACKID.LINK_ACK ) {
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
			// readFully blocks until all 28 bytes arrive. End of stream or a read error closes the
			// socket and returns -1.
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

		// The result comes from the first three bytes. trim drops NUL padding as well as spaces,
		// since it removes every char up to U+0020.
		result = new String(getbytes(submit_ack, 0, 3)).trim();
		
		// The key is read from offset 3 and logged with the result.
		mKey = new String(getbytes(submit_ack, 3, 12)).trim();
		logStr = Sprintf.printf("<mack> sk=[%s] result=[%s]", mKey, result);
		
		mLog.put(logStr);
		
		// An ack with an empty key or an empty result counts as a failure.
		if (mKey.length() < 1)
			return -1;

		if (result.length() < 1)
			return -1;
		
		try {
			// "100" parses to 100 and is returned as the ack result. "0" parses to 0, which both
			// submits turn into -1. A non-numeric result returns -1 but does not close the socket.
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
