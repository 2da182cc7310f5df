/*
 * Implements the client side of a TCP protocol that receives mobile-originated SMS and MMS
 * messages from a server. bind() opens the socket through connectSvr(), sends a 40-byte login
 * packet and reads a 28-byte reply. The caller then loops on recvMOHeader(), which reads 8-byte
 * headers and sends a link (keepalive) packet when a read times out, and uses the returned message
 * type to choose recvSMSMODeliver() or recvMMSMODeliver() for the body and the matching ack
 * method. Every field is ASCII text right-padded with NUL bytes to a fixed width. All methods
 * share the streams built in bind(), so bind() must run first.
 */
package com.client.messaging.lib.net;

import com.client.messaging.lib.common.Base64;
import com.client.messaging.lib.common.MOConfig;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.info.MMSMODeliver;
import com.client.messaging.lib.info.MOPACKID;
import com.client.messaging.lib.info.SMSMODeliver;
import com.client.messaging.lib.log.moLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One instance owns one connection; the header, body and ack reads and writes all go through the
 * same streams, so calls must follow the protocol order on a single thread.
 */
public class MOSocket {
	// MO socket 정보
	protected Socket moSock;
	protected DataOutputStream sout;
	/**
	 * Wraps bin, so fixed-size reads through sin and the raw reads in readContent() consume the
	 * same buffered stream in order.
	 */
	protected DataInputStream sin;

	protected BufferedOutputStream bout = null;
	protected BufferedInputStream bin = null;

	// 초당 전송 건수
	protected int sendPerSec;

	protected moLogger mLog = null;
	protected MOConfig moConfigVar = null;
	protected int result = 0;
	/**
	 * Becomes true once the socket connects in bind(); sClose() checks it so the socket is closed
	 * at most once until the next bind().
	 */
	boolean isOpen = false;
	/**
	 * Seconds since the epoch of the last link packet sent, used by the link methods to send at
	 * most one every 20 seconds.
	 */
	private long lastLinkSendTime; // LINKER DATA 전송 시간
	// Thread Name
	protected String threadName = null;

	public MOSocket() {

		moConfigVar = MOConfig.getInstance();
		// Starting from the construction time means no link packet goes out in the first 20
		// seconds.
		lastLinkSendTime = System.currentTimeMillis() / 1000;
		mLog = moLogger.getInstance();
	}

	// TCP/IP PORT를 이용하여 MO 서버와 통신을 수행한다.
	protected void connectSvr() throws IOException, Exception {
		try {
			// A non-numeric svcPort makes parseInt throw NumberFormatException, which bind()
			// catches and turns into -1.
			moSock = new Socket(moConfigVar.hostName,
					Integer.parseInt(moConfigVar.svcPort));
			// Every blocking read on this socket now throws SocketTimeoutException after 10
			// seconds without data; getHeader() maps that to 0, and that is what drives link
			// sending.
			moSock.setSoTimeout(10000);

		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	public void sClose() {
		// Socket close
		if (isOpen == true) {
			try {
				// Only the buffered stream references are cleared; sin keeps pointing at the
				// closed stream, so reads after this fail with IOException.
				bout = null;
				bin = null;
				moSock.close();
			} catch (IOException e) {
				mLog.put(e);
			} catch (Exception e) {
				mLog.put(e);
			}
			isOpen = false;
		}
	}

	// byte[]를 원하는 크기 만큼 잘라서 (size : 잘라낼 숫자)
	// 해당 index(start)부터 array복사 처리
	public static final byte[] getbytes(byte[] source, int offset, int length) {
		// Throws ArrayIndexOutOfBoundsException if offset + length runs past the source; for
		// example, getbytes(ack, 8, 4) copies bytes 8 to 11.
		byte[] result = new byte[length];
		System.arraycopy(source, offset, result, 0, length);

		return result;
	}

	/**
	 * Returns -1 when the connection or login fails, otherwise the numeric result code from the
	 * server's reply.
	 */
	public int bind() {
		try {
			connectSvr();
		} catch (IOException e) {
			System.out.println("Failed to connection!!");
			mLog.put("Failed to connection!!");
			mLog.put(e);

			return -1;
		} catch (Exception e) {
			System.out.println("Failed to connection!!");
			mLog.put("Failed to connection!!");
			mLog.put(e);

			return -1;
		}

		String logStr = Sprintf.printf("[%s][%s] : id[%s] pass[%s]",
				moConfigVar.hostName, moConfigVar.svcPort, moConfigVar.bindId,
				"****");
		mLog.put(logStr);
		System.out.println(logStr);
		// Set before the streams are built so the catch blocks below, which call sClose(), really
		// close the socket.
		isOpen = true;

		try {
			bout = new BufferedOutputStream(moSock.getOutputStream());
			bin = new BufferedInputStream(moSock.getInputStream());
			sin = new DataInputStream(bin);

			// 40 bytes = 4 type + 4 length + 16 id + 16 password; the length field "32" counts
			// only the body after the 8-byte header.
			ByteBuffer byteBuffer = ByteBuffer.allocate(40);
			ByteOrder bo = ByteOrder.LITTLE_ENDIAN;
			byteBuffer.order(bo);

			// value 셋팅하기
			String field = null;

			// message type를 설정
			field = "0";
			// If the padded fields together encode to more than 40 bytes, ByteBuffer.put throws
			// BufferOverflowException, which the generic catch turns into -1.
			field = StringUtils.rightPad(field, 4, '\0');
			byteBuffer.put(field.getBytes());

			// data len 길이 설정
			field = "32";
			field = StringUtils.rightPad(field, 4, '\0');
			byteBuffer.put(field.getBytes());

			// bind Id를 설정
			field = moConfigVar.bindId;
			field = StringUtils.rightPad(field, 16, '\0');
			// getBytes() uses the platform default charset, so the id and password fit their 16
			// bytes only when they encode to 16 bytes or fewer.
			byteBuffer.put(field.getBytes());

			// 패스워드 설정
			field = moConfigVar.bindPasswd;
			field = StringUtils.rightPad(field, 16, '\0');
			byteBuffer.put(field.getBytes());

			byteBuffer.flip();
			byte[] bindPacket = null;
			// array() returns the whole backing array regardless of flip(), so all 40 bytes are
			// written.
			bindPacket = byteBuffer.array();

			bout.write(bindPacket);
			bout.flush();

			// bind ACK 받기...
			byte[] ackPacket = new byte[28];
			// The reply has a fixed 28-byte length; readFully blocks until all of it arrives or
			// the 10-second timeout fires.
			sin.readFully(ackPacket, 0, 28);

			byte[] resultBytes = getbytes(ackPacket, 8, 4);

			// The result code sits at bytes 8 to 11, right after the header; trim() removes the
			// NUL padding, so "0\0\0\0" parses to 0.
			String resultStr = new String(resultBytes).trim();

			int bindResult = Integer.parseInt(resultStr);

			return bindResult;
		} catch (IOException e) {
			System.out.println("Failed to bind!");
			mLog.put(e);
			sClose();
			return -1;
		} catch (NumberFormatException e) {
			System.out.println("Failed to bind!");
			mLog.put(e);
			sClose();
			return -1;
		} catch (Exception e) {
			System.out.println("Failed to bind!");
			mLog.put(e);
			sClose();
			return -1;
		}
	}

	/**
	 * Returns the message type from the first 4 header bytes and ignores the 4-byte length; 0
	 * means the read timed out, -1 means an unparsable type and -2 another I/O failure, and the
	 * socket is closed in the last two cases.
	 */
	public int getHeader() {
		byte[] headerBuf = new byte[8];

		try {
			sin.readFully(headerBuf, 0, 8);
			// trim() strips the NUL padding, so "7\0\0\0" parses to 7.
			return Integer.parseInt(new String(getbytes(headerBuf, 0, 4)).trim());
		} catch (SocketTimeoutException e) {
			// timeout
			return 0;
		} catch (NumberFormatException e) {
			System.out.println(new String(headerBuf));
			e.printStackTrace();
			sClose();
			return -1;
		} catch (IOException e) {
			mLog.put("Failed to receive header!!");
			mLog.put(e);
			sClose();
			return -2;
		} catch (Exception e) {
			mLog.put("Failed to receive header!!");
			mLog.put(e);
			sClose();
			return -2;
		}
	}

	/**
	 * LINKER DATA를 전송하는 EVENT
	 * 
	 * @param name
	 *            스레드를 구분하기 위해
	 * @return
	 */
	public int sendLinker(String name) {
		// Sends only when at least 20 seconds have passed: with last = 100, now = 119 gives 100 >
		// 99 and returns 0 without sending, while now = 120 sends.
		long now = System.currentTimeMillis() / 1000;
		if ((lastLinkSendTime > (now - 20)))
			return 0;
		threadName = name;
		// The link packet is just a header: type "6" and body length "0".
		ByteBuffer byteBuffer = ByteBuffer.allocate(8);
		ByteOrder bo = ByteOrder.LITTLE_ENDIAN;
		String field = null;
		byteBuffer.order(bo);

		// msg type
		field = StringUtils.rightPad("6", 4, '\0');
		byteBuffer.put(field.getBytes());
		// data len
		field = StringUtils.rightPad("0", 4, '\0');
		byteBuffer.put(field.getBytes());

		byteBuffer.flip();
		byte[] linkPacket = null;
		linkPacket = byteBuffer.array();
		try {
			bout.write(linkPacket, 0, 8);
			bout.flush();

			mLog.put("<linker snd>(" + name + ") msgtype=[" + 6
					+ "] sendbyte[" + (8 + 5) + "]");

			// Updated only after a successful write, so a failed send is retried on the next call.
			lastLinkSendTime = System.currentTimeMillis() / 1000;
			return 0;
		} catch (IOException e) {
			mLog.put("Failed to send linker...");
			mLog.put(e);
			return -1;
		} catch (Exception e) {
			mLog.put("Failed to send linker...");
			mLog.put(e);
			return -1;
		}
	}

	/**
	 * LINKER DATA를 전송하고 응답을 수신하는 EVENT
	 * 
	 * @param name
	 *            스레드를 구분하기 위해
	 * @return
	 */
	public int sendLinkerR(String name) {
		// Uses the same 20-second throttle as sendLinker(); when throttled it returns 0 without
		// sending or reading anything.
		long now = System.currentTimeMillis() / 1000;
		if ((lastLinkSendTime > (now - 20)))
			return 0;
		threadName = name;
		ByteBuffer byteBuffer = ByteBuffer.allocate(8);
		ByteOrder bo = ByteOrder.LITTLE_ENDIAN;
		String field = null;
		byteBuffer.order(bo);

		// msg type
		field = StringUtils.rightPad("6", 4, '\0');
		byteBuffer.put(field.getBytes());
		// data len
		field = StringUtils.rightPad("0", 4, '\0');
		byteBuffer.put(field.getBytes());

		byteBuffer.flip();
		byte[] linkPacket = null;
		linkPacket = byteBuffer.array();
		try {
			bout.write(linkPacket, 0, 8);
			bout.flush();

			mLog.put("<linker snd>(" + name + ") msgtype=[" + 6
					+ "] sendbyte[" + (8 + 5) + "]");

			// 응답받기....
			sin.readFully(linkPacket, 0, 8);
			int msgType = Integer.parseInt(new String(getbytes(linkPacket, 0, 4)).trim());
			mLog.put("<linker ack>(" + name + ") msgtype=[" + msgType
					+ "] recvbyte[8]");

			// Updated only after the reply is read, so a send or read failure leaves the throttle
			// open for another attempt.
			lastLinkSendTime = System.currentTimeMillis() / 1000;
			// A deliver header read in place of the link ack (7) is returned, so the caller reads its body.
			return (msgType == MOPACKID.LINK_ACK) ? 0 : msgType;
		} catch (SocketTimeoutException e) {
			mLog.put("Failed to send linker...");
			mLog.put(e);
			return -1;
		} catch (IOException e) {
			mLog.put("Failed to send linker...");
			mLog.put(e);
			return -1;
		}
	}

	// sms MO data return value 형태로 받기
	public SMSMODeliver recvSMSMODeliver() throws IOException, Exception {
		SMSMODeliver smsMOData = null;
		// Body of 286 bytes read after the header: sid 10, oa 32, da 32, callback 32, text 160, sn
		// 16, telco 4. The header must already have been consumed, for example by recvMOHeader().
		byte[] mopacket = new byte[286];

		try {
			// A timeout or a closed stream during this read propagates to the caller as
			// IOException.
			sin.readFully(mopacket, 0, 286);

			smsMOData = new SMSMODeliver(
					new String(getbytes(mopacket, 0, 10)).trim(),// sid
					
					new String(getbytes(mopacket, 10, 32)).trim(),// oaaddr
					new String(getbytes(mopacket, 42, 32)).trim(),// daaddr
					new String(getbytes(mopacket, 74, 32)).trim(),// callback
					new String(getbytes(mopacket, 106, 160)).trim(),// text
					new String(getbytes(mopacket, 266, 16)).trim(),// sn
					new String(getbytes(mopacket, 282, 4)).trim() // telco
			);

			String logStr = new String();
			logStr = Sprintf
					.printf("<sms recv> gsn=[%s] oa=[%s] da=[%s] call=[%s] text=[%s] telco=[%s]",
							smsMOData.sn, smsMOData.oaaddr, smsMOData.daaddr,
							smsMOData.callback, smsMOData.text,
							smsMOData.telcoinfo);

			mLog.put(logStr);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}

		return smsMOData;
	}

	// sms mo 받았다고 ack 전송
	public int sendSMSMODeliverAck(SMSMODeliver smsMOData) {
		try {
			// mo deliver ack한다고 mno에게 알린다 ...
			ByteBuffer sndBuffer = ByteBuffer.allocate(92);
			ByteOrder sndBo = ByteOrder.LITTLE_ENDIAN;
			sndBuffer.order(sndBo);

			String tmpStr = null;

			// Header part
			// packet length( 32 + 32 + 16 + 12 ) = 92
			tmpStr = "9";
			tmpStr = StringUtils.rightPad(tmpStr, 4, '\0');
			sndBuffer.put(tmpStr.getBytes());

			tmpStr = "84";
			tmpStr = StringUtils.rightPad(tmpStr, 4, '\0');
			sndBuffer.put(tmpStr.getBytes());

			// The third 4-byte field is the result code, always "0" here, matching the
			// "result=[0]" log.
			tmpStr = "0";
			tmpStr = StringUtils.rightPad(tmpStr, 4, '\0');
			sndBuffer.put(tmpStr.getBytes());

			// originated callback number
			tmpStr = smsMOData.oaaddr;
			tmpStr = StringUtils.rightPad(tmpStr, 32, '\0');
			sndBuffer.put(tmpStr.getBytes());

			// destination number
			tmpStr = smsMOData.daaddr;
			tmpStr = StringUtils.rightPad(tmpStr, 32, '\0');
			sndBuffer.put(tmpStr.getBytes());

			// global sequence
			tmpStr = smsMOData.sn;
			tmpStr = StringUtils.rightPad(tmpStr, 16, '\0');
			sndBuffer.put(tmpStr.getBytes());

			sndBuffer.flip();
			byte[] moackpacket = null;
			moackpacket = sndBuffer.array();

			bout.write(moackpacket);
			bout.flush();

			String logStr = Sprintf
					.printf("<sms recv ack> gsn=[%s] oa=[%s] da=[%s] result=[0]",
							smsMOData.sn, smsMOData.oaaddr, smsMOData.daaddr);
			mLog.put(logStr);

			return 0;
		} catch (IOException e) {
			mLog.put("mo deliver ack error!\n");
			mLog.put(e);
			return -1;
		} catch (Exception e) {
			mLog.put("mo deliver ack error!\n");
			mLog.put(e);
			return -1;
		}
	}

	// mms MO data return value 형태로 받기
	public MMSMODeliver recvMMSMODeliver() throws IOException, Exception {
		try {
			// Fixed 209-byte part: sid 1, oa 32, da 32, callback 32, sn 16, subject 90, telco 4,
			// content count 2. The content entries the count announces follow it.
			byte[] mopacket = new byte[209];
			sin.readFully(mopacket, 0, 209);

			// value setting
			String tmpSid = new String(getbytes(mopacket, 0, 1)).trim();
			// originated callback number
			String tmpOaaddr = new String(getbytes(mopacket, 1, 32)).trim();
			// destination number
			String tmpDaaddr = new String(getbytes(mopacket, 33, 32)).trim();
			// callback number
			String tmpCallback = new String(getbytes(mopacket, 65, 32)).trim();
			// global sequence
			String tmpSn = new String(getbytes(mopacket, 97, 16)).trim();
			// 제목
			String tmpSubject = new String(getbytes(mopacket, 113, 90)).trim();
			// telco info
			String tmpTelcoinfo = new String(getbytes(mopacket, 203, 4)).trim();
			// content count
			String tmpContentCnt = new String(getbytes(mopacket, 207, 2)).trim();
			String tmpText = new String("");
			String tmpFileCnt = null;
			String tmpFileLoc1 = new String("");
			String tmpFileLoc2 = new String("");
			String tmpFileLoc3 = new String("");
			String tmpFileLoc4 = new String("");
			String tmpFileLoc5 = new String("");
			String tmpFileLoc6 = new String("");
			String tmpFileLoc7 = new String("");
			String tmpFileLoc8 = new String("");
			String tmpFileLoc9 = new String("");
			String tmpFileLoc10 = new String("");

			String checkDirStr;

			String lTimeDir = null;

			int tmpMMSFileCnt = 0; // 텍스트 일때 카운트를 증가되는 방지용..
			// A non-numeric count throws NumberFormatException, which propagates to the caller.
			int cCount = Integer.parseInt(tmpContentCnt);

			// CONTENT 파일 저장할 디렉토리가 있는지 체크 한다.
			if (moConfigVar.mmsFilePathType.equalsIgnoreCase("1"))
			{
				// With path type "1", files go into a yyyyMMdd subdirectory of mmsFilePath;
				// mkdir() creates only that last level, and a failure is only logged, so the later
				// file write fails with an IOException.
				SimpleDateFormat dirFormat = new SimpleDateFormat("yyyyMMdd");
				lTimeDir = dirFormat.format(new java.util.Date());
				checkDirStr = Sprintf.printf("%s/%s", moConfigVar.mmsFilePath,
						lTimeDir);

				File checkDir = new File(checkDirStr);
				if ((checkDir.exists() == false) && (!checkDir.mkdir())) {
					mLog.put("mkdir() failed!, path[" + checkDir + "]");
				}
			}

			// Each content entry is a 62-byte descriptor (type 2, file name 50, length 10)
			// followed by exactly conLen bytes of data.
			for (int i = 0; i < cCount; i++) {
				byte[] conpacket = new byte[62];
				sin.readFully(conpacket, 0, 62);

				// fileType
				String tmpContentType = new String(getbytes(conpacket, 0, 2)).trim();
				// fileName
				String tmpContentFileName = new String(getbytes(conpacket, 2, 50)).trim();
				// fileLength
				String tmpContentLen = new String(getbytes(conpacket, 52, 10)).trim();

				// A negative length is rejected before any read, since a negative value would make
				// readContent() return nothing and leave the stream out of step.
				int conLen = Integer.parseInt(tmpContentLen);
				if (conLen < 0) {
					throw new IOException("invalid content length [" + conLen + "]");
				}
				// 실제 데이터 가져오기
				byte[] contentData = readContent(conLen);

				// content가 Text인지 확인해야 한다!
				if (tmpContentType.equals("11")
						|| tmpContentType.equals("12")) {
					// Types "11" and "12" are text: the text is kept in memory, a later text item
					// replaces an earlier one, and the file counter does not advance.
					tmpText = new String(getbytes(contentData, 0, conLen))
							.trim();

					mLog.put("Content Length : " + conLen);
					mLog.put("3text [" + tmpText + "]");
				} else {
					// Non-text content arrives Base64-encoded and is decoded before it is written
					// to disk.
					byte[] decodeContent = Base64.decode(contentData);

					// Numbers only saved files, so with contents text, image, image the images get
					// counters 1 and 2.
					tmpMMSFileCnt++;

					SimpleDateFormat lPrefix = new SimpleDateFormat("yyMMddHHmmssSSS");
					String lTime = lPrefix.format(new java.util.Date());

					String strFileCnt = new String("" + tmpMMSFileCnt);
					String reNamedContent = null;
					String saveFilePath = null;

					if (moConfigVar.mmsFilePathType.equalsIgnoreCase("1"))
					{
						// The name is "MMSF" + yyMMddHHmmssSSS time + "I0" + counter + the
						// original extension; for example, the third file named photo.jpg becomes
						// MMSF<time>I03.jpg.
						reNamedContent = Sprintf.printf("MMSF%sI0%s.%s", lTime,
								strFileCnt, MsgUtil.getFileExtentionName(tmpContentFileName));
						saveFilePath = Sprintf.printf("%s/%s/%s",
								moConfigVar.mmsFilePath, lTimeDir,
								reNamedContent);
					} else {
						reNamedContent = Sprintf.printf("MMSF%sI0%s.%s", lTime,
								strFileCnt, MsgUtil.getFileExtentionName(tmpContentFileName));
						saveFilePath = Sprintf.printf("%s/%s",
								moConfigVar.mmsFilePath, reNamedContent);
					}

					// Only the first ten files get a location slot; later files are still written
					// and counted in filecnt but have no slot.
					if (tmpMMSFileCnt == 1)
						tmpFileLoc1 = new String(saveFilePath);
					if (tmpMMSFileCnt == 2)
						tmpFileLoc2 = new String(saveFilePath);
					if (tmpMMSFileCnt == 3)
						tmpFileLoc3 = new String(saveFilePath);
					if (tmpMMSFileCnt == 4)
						tmpFileLoc4 = new String(saveFilePath);
					if (tmpMMSFileCnt == 5)
						tmpFileLoc5 = new String(saveFilePath);
					if (tmpMMSFileCnt == 6)
						tmpFileLoc6 = new String(saveFilePath);
					if (tmpMMSFileCnt == 7)
						tmpFileLoc7 = new String(saveFilePath);
					if (tmpMMSFileCnt == 8)
						tmpFileLoc8 = new String(saveFilePath);
					if (tmpMMSFileCnt == 9)
						tmpFileLoc9 = new String(saveFilePath);
					if (tmpMMSFileCnt == 10)
						tmpFileLoc10 = new String(saveFilePath);

					mLog.put("content file type : [" + tmpContentType + "]");
					mLog.put("file size[" + tmpContentLen
							+ "], original file name[" + tmpContentFileName
							+ "], renamed[" + reNamedContent + "]");

					// try-with-resources closes the file even when the write fails; an existing
					// file with the same name is overwritten.
					try (FileOutputStream wFile = new FileOutputStream(saveFilePath)) {
						wFile.write(decodeContent);
					}
				}
			}

			// filecnt counts saved files only, not text items.
			tmpFileCnt = new String("" + tmpMMSFileCnt);

			MMSMODeliver mmsMODeliver = new MMSMODeliver(tmpSid, tmpOaaddr,
					tmpDaaddr, tmpCallback, tmpSn, tmpSubject, tmpTelcoinfo,
					tmpText, tmpFileCnt, tmpFileLoc1, tmpFileLoc2, tmpFileLoc3,
					tmpFileLoc4, tmpFileLoc5, tmpFileLoc6, tmpFileLoc7,
					tmpFileLoc8, tmpFileLoc9, tmpFileLoc10);

			String logStr = Sprintf
					.printf("<mms recv> gsn=[%s] oa=[%s] da=[%s] call=[%s] subject=[%s] text=[%s] filecnt=[%s] telco=[%s]",
							mmsMODeliver.sn, mmsMODeliver.oaaddr,
							mmsMODeliver.daaddr, mmsMODeliver.callback,
							mmsMODeliver.subject, mmsMODeliver.text,
							mmsMODeliver.filecnt, mmsMODeliver.telcoinfo);
			mLog.put(logStr);

			return mmsMODeliver;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	private byte[] readContent(int length) throws IOException {
		// The initial capacity is capped at 8192, so a large announced length does not allocate
		// memory up front; the buffer grows as data arrives.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int j = 0;
		while (j < length) {
			// Reads from bin, the same buffer sin wraps, so no bytes are skipped between
			// descriptor and data; each read asks for at most the bytes still missing.
			int rbyte = bin.read(buf, 0, Math.min(buf.length, length - j));
			if (rbyte < 0) {
				// A stream that ends before length bytes arrive aborts the whole MMS receive; a
				// SocketTimeoutException from read also propagates.
				throw new EOFException("end of stream at position [" + j + "/" + length + "]");
			}
			// A zero-byte read is logged and the loop tries again without advancing j.
			if (rbyte == 0) {
				mLog.put("receive NULL data from socket at position ["
						+ j + "/" + length + "]");
				continue;
			}
			out.write(buf, 0, rbyte);
			j += rbyte;
		}
		return out.toByteArray();
	}

	// mms mo 받았다고 ack 전송
	public int sendMMSMODeliverAck(MMSMODeliver mmsData) {
		try {
			// mo deliver ack한다고 mno에게 알린다 ...
			ByteBuffer byteBuffer = ByteBuffer.allocate(92);
			ByteOrder bo = ByteOrder.LITTLE_ENDIAN;
			byteBuffer.order(bo);
			String field = null;

			// message type를 설정
			field = "11";
			field = StringUtils.rightPad(field, 4, '\0');
			byteBuffer.put(field.getBytes());

			// data len 길이 설정
			field = "84";
			field = StringUtils.rightPad(field, 4, '\0');
			byteBuffer.put(field.getBytes());

			// 예약된 후에...
			field = "0";
			field = StringUtils.rightPad(field, 4, '\0');
			byteBuffer.put(field.getBytes());

			// 보내는 사람oa
			field = mmsData.oaaddr;
			field = StringUtils.rightPad(field, 32, '\0');
			byteBuffer.put(field.getBytes());

			// 받는 사람 da
			field = mmsData.daaddr;
			field = StringUtils.rightPad(field, 32, '\0');
			byteBuffer.put(field.getBytes());

			// global sequence
			field = mmsData.sn;
			field = StringUtils.rightPad(field, 16, '\0');
			byteBuffer.put(field.getBytes());

			byteBuffer.flip();
			byte[] ackPacket = null;
			ackPacket = byteBuffer.array();

			bout.write(ackPacket);
			bout.flush();

			String logStr = Sprintf
					.printf("<mms recv ack> gsn=[%s] oa=[%s] da=[%s] result=[0]",
							mmsData.sn, mmsData.oaaddr, mmsData.daaddr);
			mLog.put(logStr);

			return 0;
		} catch (IOException e) {
			mLog.put("mo deliver ack error!\n");
			mLog.put(e);
			return -1;
		} catch (Exception e) {
			mLog.put("mo deliver ack error!\n");
			mLog.put(e);
			return -1;
		}
	}

	// MO MESSAGE recv thread
	public int recvMOHeader() {
		// Loops past link acks (type 7) and otherwise returns: -1 on a header failure, or after a
		// timeout the sendLinkerR() result (0, -1 or a deliver type read in place of the ack), or
		// any other message type, whose body the caller must read next.
		while (true) {
			int header = getHeader();
			if (header < 0)
				return -1;
			else if (header == 0) { // timeout
				// link 전송 처리
				header = sendLinkerR("mo");
				return header;
			}

			// msg type : mNo Linker ack
			else if (header == MOPACKID.LINK_ACK) {
				mLog.put("<linker ack> msgtype[" + 7 + "] recvbyte[" + 8 + "]");
			} else
				return header;
		}
	}
}
