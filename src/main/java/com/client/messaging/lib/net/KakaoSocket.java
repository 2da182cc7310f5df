/*
 * Builds and sends one fixed-layout binary submit packet per message row over the inherited socket
 * stream, then reads the reply to get a result code. Each `submit` overload first converts the
 * row, gathers up to three content parts through the inner `base64Contents` helper, and sizes one
 * buffer from those parts. It then writes header, fixed fields, destinations and content parts in
 * a set order, flushes them to `bout`, and calls `recvSubmitAck`. `recvSubmitAck` skips link acks
 * until the submit ack arrives and hands off to `getSubmitAck`, which parses that ack from `sin`.
 */
package com.client.messaging.lib.net;

import com.client.messaging.lib.common.KakaoFileUtil;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.info.FetchKData;
import com.client.messaging.lib.info.MSGLCODE;
import com.client.messaging.lib.info.MSGPACKID;

import java.io.File;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

/**
 * The bind identity chosen in the constructor (`bindCID`) is written into every packet header, so
 * one instance sends under one credential set.
 */
public class KakaoSocket extends CommonSocket {
	/**
	 * Reading a file with this charset maps each byte to one char, and encoding back with it gives
	 * the same bytes, so binary file content passes through a String unchanged.
	 */
	final static String IMG_CHAR = "ISO-8859-1";
	
	public KakaoSocket(String prjHome, int nLogger) {
		super(prjHome, nLogger);
		
		/* bindId setting */
		switch (nLogger) {
		// `nLogger` values 1 to 5 each select the matching numbered bind id, password and cid;
		// host and port are the same for all five.
		case 1:
			setBindInfo(configVar.hostName, configVar.kakaoSendPort
				, configVar.bindId1, configVar.bindPasswd1, configVar.bindCid1);
			break;
		case 2:
			setBindInfo(configVar.hostName, configVar.kakaoSendPort
				, configVar.bindId2, configVar.bindPasswd2, configVar.bindCid2);
			break;
		case 3:
			setBindInfo(configVar.hostName, configVar.kakaoSendPort
				, configVar.bindId3, configVar.bindPasswd3, configVar.bindCid3);
			break;
		case 4:
			setBindInfo(configVar.hostName, configVar.kakaoSendPort
				, configVar.bindId4, configVar.bindPasswd4, configVar.bindCid4);
			break;
		case 5:
			setBindInfo(configVar.hostName, configVar.kakaoSendPort
				, configVar.bindId5, configVar.bindPasswd5, configVar.bindCid5);
			break;
		// Any other `nLogger`, including 0 or a negative value, falls back to the first credential
		// set.
		default:
			setBindInfo(configVar.hostName, configVar.kakaoSendPort
				, configVar.bindId1, configVar.bindPasswd1, configVar.bindCid1);
			break;
		}
	}

	/**
	 * Single-destination submit: the header mseq is prefixed with "S" and the destination is the
	 * row's own `dstaddr`. Returns -1 on conversion, I/O or ack failure, 804 on a content buffer
	 * overflow, otherwise the positive result code from the ack.
	 */
	@Override
	public int submit(KakaoFileUtil kakaofu, FetchKData currentRow) {
		// Only the first two header fields count here (3 + 10 bytes); the msg type, cid and mseq
		// written after them are counted in `bodySize`.
		int headerSize = 13;
		String tmpMseq = null;
		String strBodySize = new String();

		/* UTF-8 -> ms949 */
		currentRow.UTF8toMS949();
		
		// Content parts are collected before any size is computed, because the buffer is allocated
		// once and cannot grow.
		base64Contents b64Contents = new base64Contents(kakaofu, currentRow);
		if (b64Contents.convertBase64() < 0) {
			return -1;
		}

		int contentsSize = b64Contents.getContentsSize();
		int bodySize = 0;
		bodySize = MSGLCODE.BODY_SIZE_K;
		// Each content part adds 12 bytes of framing: a 2-byte type plus a 10-byte length. For
		// example, text of 30 ms949 bytes plus button JSON of 100 bytes adds 2*12 + 130 = 154.
		bodySize += 12 * b64Contents.contentCnt + contentsSize;
		// The length is sent as decimal text. For example, a body size of 512 becomes "512" and is
		// then padded with seven NUL bytes to fill the 10-byte field.
		strBodySize = Sprintf.printf("%d", new Integer(bodySize));
		try {
			// Capacity equals exactly the number of bytes written below, so any field that encodes
			// longer than it was counted raises `BufferOverflowException`.
			ByteBuffer sndBuffer = ByteBuffer.allocate(headerSize + bodySize);

			/* linker header */
			String tmpStr = null;
			// Only byte arrays are put into this buffer, so the byte order setting does not change
			// the output.
			sndBuffer.order(ByteOrder.LITTLE_ENDIAN);
			tmpStr = StringUtils.rightPad("40", 3, '\0');
			sndBuffer.put(tmpStr.getBytes());
			tmpStr = StringUtils.rightPad(strBodySize, 10, '\0');
			sndBuffer.put(tmpStr.getBytes());
			tmpStr = StringUtils.rightPad(currentRow.msg_type, 1, '\0');
			sndBuffer.put(tmpStr.getBytes());
			tmpStr = StringUtils.rightPad(bindCID, 5, '\0');
			sndBuffer.put(tmpStr.getBytes());
			// The mseq gets an "S" prefix here, while the multi-destination overload uses "D".
			tmpMseq = Sprintf.printf("S%s", currentRow.mseq);
			tmpStr = StringUtils.rightPad(tmpMseq, 12, '\0');
			sndBuffer.put(tmpStr.getBytes());

			/* kakao body */
			byte[] byteSubject = new byte[90];
			tmpStr = StringUtils.rightPad(currentRow.subject, 90, '\0');
			// Each fixed-width field is copied as exactly N encoded bytes. Multi-byte text is
			// therefore cut at the field width; for example, 60 two-byte characters (120 bytes)
			// keep only their first 90 bytes.
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSubject, 0, 90);
			sndBuffer.put(byteSubject);	// subject(90)

			byte[] byteCallback = new byte[20];
			tmpStr = StringUtils.rightPad(currentRow.callback, 20, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteCallback, 0, 20);
			sndBuffer.put(byteCallback); // callphone(20)

			byte[] byteExpiretime = new byte[6];
			tmpStr = StringUtils.rightPad(currentRow.expiretime, 6, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteExpiretime, 0, 6);
			sndBuffer.put(byteExpiretime); // expiretime(6)

			byte[] byteSubID = new byte[16];
			tmpStr = StringUtils.rightPad(currentRow.subid, 16, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSubID, 0, 16);
			sndBuffer.put(byteSubID); // sub id(16)

			byte[] byteCIDNum = new byte[12];
			tmpStr = StringUtils.rightPad(currentRow.cidnum, 12, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteCIDNum, 0, 12);
			sndBuffer.put(byteCIDNum); // CID Num(12)

			byte[] dummy = new byte[20];
			tmpStr = StringUtils.rightPad(" ", 20, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, dummy, 0, 20);
			sndBuffer.put(dummy); // reserved(20)

			/* KAKAO BODY */
			tmpStr = StringUtils.rightPad("Y", 1, '\0');
			sndBuffer.put(tmpStr.getBytes()); // template mapping (1)

			byte[] byteTemplateCode = new byte[30];
			tmpStr = StringUtils.rightPad(currentRow.k_template_code, 30, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteTemplateCode, 0, 30);
			sndBuffer.put(byteTemplateCode); // template code (30)

			byte[] byteKakaoExpiretime = new byte[6];
			tmpStr = StringUtils.rightPad(currentRow.k_expiretime, 6, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteKakaoExpiretime, 0, 6);
			sndBuffer.put(byteKakaoExpiretime); // k_expiretime (6)

			byte[] byteSenderKey = new byte[40];
			tmpStr = StringUtils.rightPad(currentRow.sender_key, 40, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSenderKey, 0, 40);
			sndBuffer.put(byteSenderKey); // sender key(40)

			tmpStr = StringUtils.rightPad(currentRow.k_at_send_type, 1, '\0');
			sndBuffer.put(tmpStr.getBytes()); // at_send_type (1)

			tmpStr = StringUtils.rightPad(currentRow.k_ad_flag, 1, '\0');
			sndBuffer.put(tmpStr.getBytes()); // ad_flag (1)

			/* dest */
			tmpStr = StringUtils.rightPad("1", 4, '\0');
			// The destination count is always "1" here, matching the single `dstaddr` written
			// next.
			sndBuffer.put(tmpStr.getBytes()); // dest_cnt (4)

			byte[] byteDstAddr = new byte[20];
			tmpStr = StringUtils.rightPad(currentRow.dstaddr, 20, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteDstAddr, 0, 20);
			sndBuffer.put(byteDstAddr); // dstaddr (20)

			// The part count is at most 3, because `base64Contents` holds three slots.
			tmpStr = StringUtils.rightPad(String.valueOf(b64Contents.contentCnt), 2, '\0');
			sndBuffer.put(tmpStr.getBytes());

			// Parts are written in the order `convertBase64` stored them: text, then file, then
			// JSON, each present only if it was found.
			for (int i = 0; i < b64Contents.contentCnt; i++) {
				tmpStr = StringUtils.rightPad(b64Contents.contentsType[i], 2, '\0');
				sndBuffer.put(tmpStr.getBytes());
				if (b64Contents.contentsType[i].equals("1")) { // text
					// Text and JSON lengths are measured in ms949 bytes, the same measure
					// `getContentsSize` used for the allocation, so the declared length matches
					// the bytes that follow.
					int clength = b64Contents.contents[i].getBytes("ms949").length;

					tmpStr = StringUtils.rightPad(String.valueOf(clength), 10, '\0');
					sndBuffer.put(tmpStr.getBytes());

					// Padding to `clength` characters and then copying only `clength` bytes leaves
					// exactly the encoded content and drops any padding.
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\0');

					byte[] byteContent = new byte[clength];
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);
					try {
						// An overflow here returns 804 without closing the socket, unlike the I/O
						// failure paths below.
						sndBuffer.put(byteContent);
					} catch (BufferOverflowException e) {
						mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ....)");
						mLog.put(e);
						return 804;
					}
				} else if (b64Contents.contentsType[i].equals("3")) { // json
					int clength = b64Contents.contents[i].getBytes("ms949").length;
					tmpStr = StringUtils.rightPad(String.valueOf(clength), 10, '\0');
					sndBuffer.put(tmpStr.getBytes());

					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\0');

					byte[] byteContent = new byte[clength];
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);

					try {
						sndBuffer.put(byteContent);
					} catch (BufferOverflowException e) {
						mLog.put("Invalid locale!!, (ko_kr.eucKR or eucKR or ....)");
						mLog.put(e);
						return 804;
					}
				} else {
					// File parts use the character count, which equals the byte count under
					// ISO-8859-1 (one byte per char).
					int clength = b64Contents.contents[i].length();
					tmpStr = StringUtils.rightPad(String.valueOf(clength), 10, '\0');
					sndBuffer.put(tmpStr.getBytes());
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\0');
					try {
						sndBuffer.put(tmpStr.getBytes(IMG_CHAR));
					} catch (BufferOverflowException e) {
						e.printStackTrace();
						return -1;
					}
				}
			}
			// `array()` returns the whole backing array whatever the position is, and the write
			// below sends exactly `headerSize + bodySize` bytes, which is the full capacity.
			sndBuffer.flip();
			byte[] deliver_packet = sndBuffer.array();
			bout.write(deliver_packet, 0, headerSize + bodySize);
			bout.flush();

			mLog.put(Sprintf.printf("<ksnd>(s) mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]",
					currentRow.mseq, currentRow.dstaddr,
					currentRow.callback, new Integer(kakaofu.checkFileCnt), bindCID));
			// A zero or negative ack result becomes -1, so callers only ever see -1, 804, or a
			// positive result.
			int ret = recvSubmitAck();
			if (ret <= 0)
				return -1;
			return ret;
		} catch (IOException e) {
			// The three catch blocks log the same row identifiers, close the socket, and return
			// -1, so the next submit must reconnect.
			mLog.put("Failed to submit!!");
			mLog.put(Sprintf.printf("<ksnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]",
					currentRow.mseq, currentRow.dstaddr,
					currentRow.callback, new Integer(kakaofu.checkFileCnt), bindCID));
			sClose();
			return -1;
		} catch (NullPointerException e) {
			mLog.put("Failed to submit!!!");
			mLog.put(Sprintf.printf("<ksnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]",
					currentRow.mseq, currentRow.dstaddr,
					currentRow.callback, new Integer(kakaofu.checkFileCnt), bindCID));
			e.printStackTrace();
			sClose();
			return -1;
		} catch (Exception e) {
			mLog.put("Failed to submit!!!!");
			mLog.put(Sprintf.printf("<ksnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]",
					currentRow.mseq, currentRow.dstaddr,
					currentRow.callback, new Integer(kakaofu.checkFileCnt), bindCID));
			e.printStackTrace();
			sClose();
			return -1;
		}
	}
	
	/**
	 * Holds the content parts for one row in three parallel slots: `contents[i]` is the payload
	 * and `contentsType[i]` its type code ("1" text, "3" JSON, anything else a file). `contentCnt`
	 * is the number of slots filled.
	 */
	private class base64Contents {
		public String[] contents = null;
		public String[] contentsType = null;
		public int contentCnt;
		FetchKData contentsInfo = null;
		KakaoFileUtil contentFile = null;
		
		base64Contents(KakaoFileUtil kakaofu, FetchKData currentRow) {
			this.contentsInfo	= currentRow;
			this.contentFile	= kakaofu;
			this.contents		= new String[3];
			this.contentsType 	= new String[3];
		}
		
		/**
		 * Fills the slots in a fixed order and returns 0, or -1 if the row is null, the file
		 * cannot be read, or the attach text has no non-empty brace body. Despite the name, no
		 * Base64 encoding happens here; the file is read as stored.
		 */
		public int convertBase64() {
			if (this.contentsInfo == null) {
				return -1;
			}
			/* text */
			if (this.contentsInfo.text.length() > 0) {
				// Empty text adds no part, so a row without text starts with the file or JSON in
				// slot 0.
				this.contents[contentCnt] = this.contentsInfo.text;
				this.contentsType[contentCnt] = "1";
				this.contentCnt++;
			}
			
			/* image (only a single file is read) */
			if (0 < this.contentFile.checkFileCnt) {
				try {
					// Only the single `filePath` is read, even if `checkFileCnt` is greater than
					// 1.
					this.contents[this.contentCnt] = FileUtils.readFileToString(new File(this.contentFile.filePath), IMG_CHAR);
					// The file's type code is turned into a string. It is handled as a file part
					// later because only "1" and "3" take the text paths.
					this.contentsType[this.contentCnt] = new String(this.contentFile.fileType + "");
					mLog.put(new StringBuilder("file name : [").append(MsgUtil.getFileName(this.contentFile.filePath)).append("]").toString());
					this.contentCnt += 1;
				} catch (IOException e) {
					mLog.put(new StringBuilder("Faild to convert Base64 [").append(this.contentFile.filePath).append("]").toString());
					mLog.put(e);
					return -1;
				} catch (Exception e) {
					mLog.put(new StringBuilder("Faild to convert Base64 [").append(this.contentFile.filePath).append("]").toString());
					mLog.put(e);
					return -1;
				}
			}
			
			/* button */
			String attachJSON = (this.contentsInfo.k_attach == null ? "" : this.contentsInfo.k_attach) 
						+ (this.contentsInfo.k_attach2 == null ? "" : this.contentsInfo.k_attach2);
			
			// The two attach columns are joined before parsing, so JSON split across them is
			// rebuilt. If both are null, the result is "" and no JSON part is added.
			if (attachJSON != null && attachJSON.length() > 0) {
				int sIdx = attachJSON.indexOf('{');
				int eIdx = attachJSON.lastIndexOf('}');
				
				String substrJSON = null;
				
				// Keeps only the text between the first '{' and the last '}'. For example,
				// `{"button":[...]}` becomes `"button":[...]`, so the outer braces are not sent.
				if (sIdx >= 0 && eIdx > 0 && eIdx > sIdx) {
					 try {
						 // content between the outermost braces
						 substrJSON = attachJSON.substring(sIdx+1, eIdx);
					 } catch (Exception e) {
						 mLog.put(new StringBuilder("Fail to convert Base64 - JSON: ").append(attachJSON).toString());
						 mLog.put(e);
						 return -1;
					 }
				}
				
				// Missing braces, or an empty body such as "{}", make the whole conversion fail,
				// and `submit` then returns -1.
				if (substrJSON == null || substrJSON.length() == 0) {
					mLog.put("Fail to convert Base64 - JSON length 0");
					return -1;
				}
				
				this.contents[this.contentCnt] = substrJSON;
				this.contentsType[this.contentCnt] = new String("3");
				this.contentCnt++;
			}
			
			// A row with no text, no file and no attach yields 0 parts, and the packet carries a
			// part count of "0".
			return 0;
		}
		
		/**
		 * Sums the payload bytes of all parts, using the same measures the write loops use (ms949
		 * bytes for types "1" and "3", char count for files). The 12-byte framing per part is
		 * added by the caller. Returns -1 if an encoding fails.
		 */
		public int getContentsSize() {
			int totalSize = 0;
			for (int i = 0; i < this.contentCnt; i++) {
				if (this.contentsType[i].equals("1")) {
					try {
						totalSize += this.contents[i].getBytes("ms949").length;
					} catch (Exception e) {
						mLog.put(e);
						return -1;
					}
				} else if (this.contentsType[i].equals("3")) {
					try {
						totalSize += this.contents[i].getBytes("ms949").length;
					} catch (Exception e) {
						mLog.put(e);
						return -1;
					}
				} else {
					// File content was read as ISO-8859-1, so its length in chars equals its
					// original byte length.
					totalSize += this.contents[i].length();
				}
			}
			return totalSize;
		}
	}

	/**
	 * Multi-destination submit: the same layout as the single overload, but the mseq gets a "D"
	 * prefix and one 20-byte address is written per `phoneList` entry. On an ack failure this
	 * overload also closes the socket.
	 */
	@Override
	public int submit(KakaoFileUtil kakaofu, FetchKData currentRow, Vector phoneList) {
		int headerSize = 13;
		String tmpMseq = null;
		String strBodySize = new String();
		
		currentRow.UTF8toMS949();
		
		base64Contents b64Contents = new base64Contents(kakaofu, currentRow);
		if (b64Contents.convertBase64() < 0) {
			return -1;
		}
		
		int contentsSize = b64Contents.getContentsSize();
		int bodySize = 0;
		bodySize = MSGLCODE.BODY_SIZE_KD;		//payload
		// Adds 20 bytes per destination. For example, 3 phones add 60 bytes, and dest_cnt is sent
		// as "3" padded to 4 bytes.
		bodySize += 20 * phoneList.size();
		bodySize += 12 * b64Contents.contentCnt + contentsSize;
		strBodySize = Sprintf.printf("%d",  new Integer(bodySize));
		try {
			ByteBuffer sndBuffer = ByteBuffer.allocate(headerSize + bodySize);
			String tmpStr = null;
			sndBuffer.order(ByteOrder.LITTLE_ENDIAN);
			tmpStr = StringUtils.rightPad("40", 3, '\0');
			sndBuffer.put(tmpStr.getBytes());
			tmpStr = StringUtils.rightPad(strBodySize, 10, '\0');
			sndBuffer.put(tmpStr.getBytes());
			tmpStr = StringUtils.rightPad(currentRow.msg_type, 1, '\0');
			sndBuffer.put(tmpStr.getBytes());
			tmpStr = StringUtils.rightPad(bindCID, 5, '\0');
			sndBuffer.put(tmpStr.getBytes());
			tmpMseq = Sprintf.printf("D%s", currentRow.mseq);
			tmpStr = StringUtils.rightPad(tmpMseq, 12, '\0');
			sndBuffer.put(tmpStr.getBytes()); // send mseq(12)
			
			/* KAKAO BODY */
			byte[] byteSubject = new byte[90];
			tmpStr = StringUtils.rightPad(currentRow.subject, 90, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSubject, 0, 90);
			sndBuffer.put(byteSubject); // subject(90)

			byte[] byteCallback = new byte[20];
			tmpStr = StringUtils.rightPad(currentRow.callback, 20, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteCallback, 0, 20);
			sndBuffer.put(byteCallback); // callphone(20)

			byte[] byteExpiretime = new byte[6];
			tmpStr = StringUtils.rightPad(currentRow.expiretime, 6, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteExpiretime, 0, 6);
			sndBuffer.put(byteExpiretime); // expiretime(6)

			byte[] byteSubID = new byte[16];
			tmpStr = StringUtils.rightPad(currentRow.subid, 16, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSubID, 0, 16);
			sndBuffer.put(byteSubID); // sub id(16)

			byte[] byteCIDNum = new byte[12];
			tmpStr = StringUtils.rightPad(currentRow.cidnum, 12, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteCIDNum, 0, 12);
			sndBuffer.put(byteCIDNum); // CID Num(12)

			byte[] dummy = new byte[20];
			tmpStr = StringUtils.rightPad(" ", 20, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, dummy, 0, 20);
			sndBuffer.put(dummy); // reserved(20)
			
			tmpStr = StringUtils.rightPad("Y", 1, '\0');
			sndBuffer.put(tmpStr.getBytes()); // template mapping (1)

			byte[] byteTemplateCode = new byte[30];
			tmpStr = StringUtils.rightPad(currentRow.k_template_code, 30, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteTemplateCode, 0, 30);
			sndBuffer.put(byteTemplateCode); // template code (30)

			byte[] byteKakaoExpiretime = new byte[6];
			tmpStr = StringUtils.rightPad(currentRow.k_expiretime, 6, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteKakaoExpiretime, 0, 6);
			sndBuffer.put(byteKakaoExpiretime); // k_expiretime (6)

			byte[] byteSenderKey = new byte[40];
			tmpStr = StringUtils.rightPad(currentRow.sender_key, 40, '\0');
			System.arraycopy(tmpStr.getBytes("ms949"), 0, byteSenderKey, 0, 40);
			sndBuffer.put(byteSenderKey); // sender key(40)

			tmpStr = StringUtils.rightPad(currentRow.k_at_send_type, 1, '\0');
			sndBuffer.put(tmpStr.getBytes()); // at_send_type (1)

			tmpStr = StringUtils.rightPad(currentRow.k_ad_flag, 1, '\0');
			sndBuffer.put(tmpStr.getBytes()); // ad_flag (1)
			
			/* dest */
			int phoneCount = phoneList.size();
			// The count written must equal the number of addresses written in the loop, because
			// the allocation above used `phoneList.size()`.
			tmpStr = StringUtils.rightPad(String.valueOf(phoneCount), 4, '\0');
			sndBuffer.put(tmpStr.getBytes());	// dest_cnt (4)
			
			String dstPhone = null;
			for (int i = 0; i < phoneCount; i++) {
				try {
					byte[] byteDstAddr = new byte[20];

					dstPhone = phoneList.get(i).toString();
					// The phone's UTF-8 bytes are reinterpreted as ms949 text. For plain ASCII
					// digits the string is unchanged.
					dstPhone = new String(dstPhone.getBytes("UTF-8"), "ms949");
					tmpStr = StringUtils.rightPad(dstPhone, 20, (char)0);
					// Each address takes exactly 20 bytes; a longer encoding is cut at 20.
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteDstAddr, 0, 20);
					sndBuffer.put(byteDstAddr); // dstaddr (20)
				} catch (IndexOutOfBoundsException e) {
					mLog.put(new StringBuilder("get phone list error!, mseq[").append(currentRow.mseq).append("]").toString());
					e.printStackTrace();
					sClose();
					return -1;
				}
			}

			// From here on, the content part framing is the same as in the single-destination
			// overload.
			tmpStr = StringUtils.rightPad(String.valueOf(b64Contents.contentCnt), 2, '\0');
			sndBuffer.put(tmpStr.getBytes());
			
			for (int i = 0; i < b64Contents.contentCnt; i++) {
				tmpStr = StringUtils.rightPad(b64Contents.contentsType[i], 2, '\0');
				sndBuffer.put(tmpStr.getBytes());
				if (b64Contents.contentsType[i].equals("1")) {	//text
					int clength = b64Contents.contents[i].getBytes("ms949").length;
					tmpStr = StringUtils.rightPad(String.valueOf(clength), 10, '\0');
					sndBuffer.put(tmpStr.getBytes());

					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\0');
					byte[] byteContent = new byte[clength];
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);
					try {
						sndBuffer.put(byteContent);
					} catch (BufferOverflowException e) {
						mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ...)");
						mLog.put(e);
						return 804;
					}
				} else if (b64Contents.contentsType[i].equals("3")) {
					int clength = b64Contents.contents[i].getBytes("ms949").length;
					tmpStr = StringUtils.rightPad(String.valueOf(clength), 10, '\0');
					sndBuffer.put(tmpStr.getBytes());
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\0');
					byte[] byteContent = new byte[clength];
					System.arraycopy(tmpStr.getBytes("ms949"), 0, byteContent, 0, clength);
					try {
						sndBuffer.put(byteContent);
					} catch (BufferOverflowException e) {
						mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ...)");
						mLog.put(e);
						return 804;
					}
				} else {
					int clength = b64Contents.contents[i].length();
					tmpStr = StringUtils.rightPad(String.valueOf(clength), 10, '\0');
					sndBuffer.put(tmpStr.getBytes());
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\0');
					try {
						sndBuffer.put(tmpStr.getBytes(IMG_CHAR));
					} catch (BufferOverflowException e) {
						e.printStackTrace();
						return -1;
					}
				}
			}
			
			sndBuffer.flip();
			byte[] deliver_packet = sndBuffer.array();
			bout.write(deliver_packet, 0, headerSize + bodySize);
			bout.flush();
			
			int ret = recvSubmitAck();
			// Unlike the single-destination overload, a failed or non-positive ack closes the
			// socket here.
			if (ret <= 0) {
				sClose(); return -1;
			}
			return ret;
		} catch(IOException e) {
			e.printStackTrace();
			System.out.println("Failed to submit!!!");
			sClose();
			return -1;
		} catch(NullPointerException e) {
			e.printStackTrace();
			System.out.println("Failed to submit!!!");
			sClose();
			return -1;
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println("Failed to submit!!!");
			sClose();
			return -1;		
		}
	}
	
	/**
	 * Reads packet headers until a submit ack arrives. Link acks are logged and skipped, so
	 * keep-alives interleaved with the reply do not end the wait.
	 */
	@Override
	public int recvSubmitAck() {
		int ret;
		// `getHeader` returning 0 ends the loop, and this method then returns 0, which `submit`
		// treats as failure.
		while ((ret = getHeader()) != 0) {
			if (ret == MSGPACKID.KAKAODELIVER_ACK) { // submit ack
				ret = getSubmitAck();
				return ret;
			}
			
			// A link ack has no further body to read here (the log records 13 bytes received), so
			// the loop goes straight back to `getHeader`.
			if (ret == MSGPACKID.LINK_ACK) {
				mLog.put(new StringBuilder("<linker ack>(").append(threadName).append(") msgtype=[").append(ret).append("] recvbyte[13]").toString());
				continue;
			}
			
			// Any other packet type stops the wait with -1, leaving that packet's body unread.
			mLog.put(new StringBuilder("Receive ack error, unknown packet!, packet type [").append(ret).append("]").toString());
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Reads the fixed 28-byte submit ack body and returns its result field as an int, or -1 if the
	 * read fails, a field is empty, or the result is not numeric.
	 */
	@Override
	public int getSubmitAck() {
		byte[] submit_ack = new byte[28];
		String logStr = new String();
		String result = null;
		String mKey = null;
		
		try {
			// `readFully` blocks until all 28 bytes arrive, so the whole ack body is consumed even
			// though only its leading fields are parsed. A read failure closes the socket.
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
		
		// Both fields are trimmed, so padding around the values is dropped before the empty checks
		// below.
		result = new String(getbytes(submit_ack, 0, 3)).trim();
		mKey = new String(getbytes(submit_ack, 3, 12)).trim();
		logStr = Sprintf.printf("<kack> sk=[%s] result=[%s]", mKey, result);
		mLog.put(logStr);
		
		// An ack with an empty key counts as failed even if its result is set.
		if (mKey.length() < 1)
			return -1;
		
		if (result.length() < 1)
			return -1;
		
		try {
			// The parsed result is returned as is, so a result of "0" reaches `submit` as 0 and is
			// turned into -1 there.
			int ret = Integer.parseInt(result.trim());
			return ret;
		} catch (NumberFormatException e) {
			System.out.println(new StringBuilder("submit ack error! result[").append(result.trim()).append("]").toString());
			mLog.put(e);
		} catch (Exception e) {
			System.out.println(new StringBuilder("submit ack error! result[").append(result.trim()).append("]").toString());
			mLog.put(e);
		}
		
		// Reached only when parsing failed; the error has already been printed and logged above.
		return -1;
	}
}
