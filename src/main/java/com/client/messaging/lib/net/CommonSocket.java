/*
 * Provides a TCP client connection for the messaging service that logs in with a fixed-size bind
 * packet, then exchanges 13-byte headers and link keep-alive messages. setBindInfo must run first
 * to store host, port and credentials. bind then connects, sends the credentials, reads the
 * 32-byte acknowledgement and creates the buffered streams shared by getHeader, sendLinker and
 * sendLinkerR. Packet fields are decimal text right-padded with NUL bytes, so readers trim before
 * parsing. sClose drains briefly and closes the socket, and the submit methods here only return 0.
 */
package com.client.messaging.lib.net;

import com.client.messaging.lib.common.KakaoFileUtil;
import com.client.messaging.lib.common.ReadConfig;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.info.FetchKData;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

public class CommonSocket implements KakaoSocketIF {

	protected Socket smsSock;
	protected DataOutputStream sout;  
	protected DataInputStream sin;
	protected BufferedOutputStream  bout = null;
	protected BufferedInputStream	bin = null;

	protected int sendPerSec;
	protected int result = 0;
	protected boolean isOpen = false;

	/**
	 * Epoch seconds of the last successful link send. It is set at construction, so no link
	 * message goes out during the first 20 seconds.
	 */
	private long lastLinkSendTime;
	protected String   threadName = null;

	protected ReadConfig configVar = null;

	protected gLogger  mLog = null;

	protected String   hostName = null;
	protected String   svcPort = null;
	protected String   bindID = null;
	protected String   bindPass = null;
	protected String   bindCID = null;

	/**
	 * Read timeout in milliseconds, applied after connecting and again after bind. getHeader
	 * returns 0 when it expires.
	 */
	protected int socketWaitTimeout = 5000;

	CommonSocket(String prjHome, int nLogger) { 

		configVar = ReadConfig.getInstance();
		lastLinkSendTime = System.currentTimeMillis() / 1000;
		mLog = GetLogger.get(nLogger);
	}

	// bindInfo 설정
	protected void setBindInfo(String hostName, String svcPort, String bindID, String bindPass, String bindCID) {
		this.hostName = hostName;
		this.svcPort = svcPort;
		this.bindID = bindID;
		this.bindPass = bindPass;
		this.bindCID = bindCID;
		System.out.println("=================================");
		System.out.println("hostName : " + hostName);
		System.out.println("svcPort  : " + svcPort);
		System.out.println("bindID   : "+bindID);
		System.out.println("=================================");
	}

	protected int connectSvr() throws NumberFormatException, IOException, Exception {

		// Returns -1 without connecting when host or port was not set. Connection and port-parsing
		// errors are logged and then rethrown to the caller.
		if(hostName == null || svcPort == null){
			return -1;
		}else{
			try {
				int connectPort = Integer.parseInt(svcPort);
				smsSock = new Socket(hostName, connectPort);
				smsSock.setSoTimeout(socketWaitTimeout);
			} catch(NumberFormatException e) {
				mLog.put(e);
				throw e;
			} catch(IOException e) {
				mLog.put(e);
				throw e;
			} catch(Exception e) {
				mLog.put(e);
				throw e;
			}
			return 0;
		}
	}

	public void sClose(){
		if(isOpen){
			try {
				try{
					if (smsSock != null) {
						// A 2 ms read timeout lets the read below discard up to one pending
						// 13-byte header before closing, without waiting for the normal timeout.
						smsSock.setSoTimeout(2);
					}
					byte[] pheader = new byte[13];
					if (bin != null) {
						bin.read(pheader,0,13);
					}
				}catch(SocketTimeoutException e){
				}
				bout = null;
				bin  = null;
				if (smsSock != null) {
					smsSock.close();
				}
			}catch(IOException e){
				mLog.put(e);
			}catch(Exception e){
				mLog.put(e);
			}
			isOpen = false;
		}
	}

	public static final byte[] getbytes(byte[] src, int offset, int length)
	{
		byte[] dest = new byte[length];
		System.arraycopy(src, offset, dest, 0, length );
		return dest;
	}

	public int bind(){

		try {
			connectSvr();
		}catch(IOException ie){
			System.out.println("Failed to connection!!");
			mLog.put("Failed to connection!!");
			mLog.put(ie);
			return -1;
		} catch (Exception e){
			System.out.println("Failed to connection!!");
			mLog.put("Failed to connection!!");
			mLog.put(e);
			return -1;
		}

		isOpen = true;

		String bindInfo = Sprintf.printf("[%s][%s] : id[%s] pass[%s] cid[%s]", hostName, svcPort, bindID, "****", bindCID);
		mLog.put(bindInfo);
		System.out.println(bindInfo);

		// The CID must be 1 to 5 characters and pass StringUtils.isOnlyDigitsTextForBindId.
		// Otherwise the just-opened connection is closed and -1 is returned before anything is
		// sent.
		if(bindCID == null || bindCID.length() == 0 || bindCID.length() > 5 || !StringUtils.isOnlyDigitsTextForBindId(bindCID)){
			mLog.put("ERROR!!! Invaid bind-CID Format! CID: [" + bindCID + "]");
			sClose();
			return -1;
		}

		// phoneAuth 체크 여부
		if (this.configVar.phoneAuth.equalsIgnoreCase("1")) {	// phoneAuth 사용하면 1
			// With phone authentication on, the wait for the bind acknowledgement uses authTimeout
			// seconds, falling back to 150 when the setting is not a number; 150 becomes 150000
			// ms.
			int authTimeout = 150;	// 기본값 150초
			try {
				authTimeout = Integer.parseInt(configVar.authTimeout);
			} catch (NumberFormatException e) {
				mLog.put(e);
			}

			try {
				// SO readTimeout 설정
				smsSock.setSoTimeout(authTimeout * 1000);
			} catch (Exception e) {
				mLog.put(e);
			}
		}

		try {

			bout= new BufferedOutputStream(smsSock.getOutputStream());
			bin = new BufferedInputStream(smsSock.getInputStream());			
			sin = new DataInputStream(bin);

			ByteBuffer sndBuffer;

			// bind packet: type(3) + size(10) + id(16) + pass(16) = 45 bytes
			sndBuffer = ByteBuffer.allocate(45);
			sndBuffer.order(ByteOrder.LITTLE_ENDIAN);

			String tmpStr  = null;
			tmpStr = StringUtils.rightPad("10", 3, '\0');		//바인드 요청 메시지 타입
			sndBuffer.put(tmpStr.getBytes());

			// 32 is the length of the id and pass fields together (16 + 16), that is, the bytes
			// after the 13-byte header.
			tmpStr = StringUtils.rightPad("32", 10, '\0');								//송신 메세지 Size Total
			sndBuffer.put(tmpStr.getBytes());

			tmpStr = StringUtils.rightPad(bindID, 16, '\0');			//id	//고정 포멧 16Byte
			sndBuffer.put(tmpStr.getBytes());

			tmpStr = StringUtils.rightPad(bindPass, 16, '\0');			//pass	//고정 포멧 16Byte
			sndBuffer.put(tmpStr.getBytes());

			sndBuffer.flip();
			byte bind_packet[] = sndBuffer.array();

			bout.write(bind_packet);
			bout.flush();

			byte bind_ack[] = new byte[32];
			// readFully blocks until all 32 bytes arrive or the read timeout expires; a timeout is
			// handled below as a bind failure.
			sin.readFully(bind_ack, 0 ,32);
			// result(3) follows the 13-byte header
			byte[] ack_result = getbytes(bind_ack, 13, 3);

			// trim also strips the NUL padding, so a result field of "0" followed by two NULs
			// parses to 0. The longer authentication timeout is then dropped for later reads.
			String ar = new String(ack_result).trim();
			int rslt = Integer.parseInt(ar);
			smsSock.setSoTimeout(socketWaitTimeout);	//default 5000 , SO readTimeout 설정

			// Returns the server's numeric result code; every exception path below closes the
			// connection and returns -1.
			return rslt;

		} catch(SocketTimeoutException e){ 
			System.out.println("Failed to bind!");
			mLog.put(e);
			sClose();
			return -1;
		} catch(IOException e) {
			System.out.println("Failed to bind!");
			mLog.put(e);
			sClose();
			return -1;
		} catch(NumberFormatException e) {
			System.out.println("Failed to bind!");
			mLog.put(e);
			sClose();
			return -1;
		} catch(Exception e){
			System.out.println("Failed to bind!");
			mLog.put(e);
			sClose();
			return -1;
		}

	}

	public int getHeader(){	//헤더값 읽기
		byte[] pheader = new byte[13];
		try {
			// blocking.
			sin.readFully(pheader,0,13);

			// Only the first 3 bytes, the message type, are parsed; the other 10 header bytes are
			// read and discarded.
			int ptype = Integer.parseInt(new String(getbytes(pheader,0,3)).trim());

			return ptype;
		} catch(SocketTimeoutException e){
			// 읽기 타임아웃: 수신된 데이터 없음
			return 0;
		}catch(NumberFormatException ne){
			// An unparsable type closes the connection and returns -1, while I/O errors return -2,
			// which keeps both apart from 0 for no data.
			System.out.println("NumberFormatException[" + new String (pheader) + "]");
			ne.printStackTrace();
			sClose();
			return -1;
		}catch(IOException e){
			mLog.put("Failed to receive header!!");
			mLog.put(e);
			sClose();
			return -2;
		} catch(Exception e){
			mLog.put("Failed to receive header!!");
			mLog.put(e);
			sClose();
			return -2;
		}
	}

	public int sendLinker(String objName){		//링크 메시지 송신
		// 마지막 송신 후 20초가 지나지 않았으면 보내지 않는다.
		long currentTimeSec = System.currentTimeMillis() / 1000;
		// Example: last send at 100 s and now 115 s gives 100 > 95, so nothing is sent and 0 is
		// returned; at 121 s, 100 > 101 is false and the link goes out.
		if (lastLinkSendTime > (currentTimeSec - 20)) {
			return 0;
		}

		threadName = objName;

		ByteBuffer sndBuffer;
		sndBuffer = ByteBuffer.allocate(13);
		String tmpStr = null;

		sndBuffer.order(ByteOrder.LITTLE_ENDIAN);
		tmpStr = StringUtils.rightPad("18", 3, '\0');		//링크 메시지 타입
		sndBuffer.put(tmpStr.getBytes());
		tmpStr = StringUtils.rightPad("0", 10, '\0');
		sndBuffer.put(tmpStr.getBytes());

		sndBuffer.flip();


		byte linker_packet[] = sndBuffer.array();

		try {


			bout.write(linker_packet, 0 , 13);					//not body, not Chekcsum
			bout.flush();
			mLog.put("<linker snd>(" + objName + ") msgtype=[" + "18" + "] sendbyte[" + 13 + "]");

			// The timestamp moves only after a successful flush, so a failed send is tried again
			// on the next call. Failures return -1 without closing the socket.
			lastLinkSendTime = System.currentTimeMillis() / 1000;

		} catch(IOException e) {
			mLog.put("Failed to send linker...");
			mLog.put(e);
			return -1;
		} catch(Exception e){
			mLog.put("Failed to send linker...");
			mLog.put(e);;
			return -1;
		}

		return 0;
	}

	public int sendLinkerR(String objName){		//링크 메시지 송신 후 응답 수신
		// 마지막 송신 후 20초가 지나지 않았으면 보내지 않는다.
		long currentTimeSec = System.currentTimeMillis() / 1000;
		if (lastLinkSendTime > (currentTimeSec - 20)) {
			return 0;
		}

		threadName = objName;

		ByteBuffer sndBuffer;
		sndBuffer = ByteBuffer.allocate(13);
		String tmpStr = null;

		sndBuffer.order(ByteOrder.LITTLE_ENDIAN);
		tmpStr = StringUtils.rightPad("18", 3, '\0');		//링크 메시지 타입
		sndBuffer.put(tmpStr.getBytes());
		tmpStr = StringUtils.rightPad("0", 10, '\0');
		sndBuffer.put(tmpStr.getBytes());

		sndBuffer.flip();

		byte linker_packet[] = sndBuffer.array();

		try {
			bout.write(linker_packet, 0 , 13);					//not body, not Chekcsum
			bout.flush();

			mLog.put("<linker snd>(" + objName + ") msgtype=[" + "18" + "] sendbyte[" + 13 + "]");

			// The reply overwrites the sent packet buffer. Its type is logged but not compared
			// with 18, and a non-numeric type throws NumberFormatException out of this method.
			sin.readFully(linker_packet,0,13);
			int ptype = Integer.parseInt(new String(getbytes(linker_packet,0,3)).trim());
			mLog.put("<linker ack>(" + objName + ") msgtype=[" + ptype + "] recvbyte[13]");
			lastLinkSendTime = System.currentTimeMillis() / 1000;
		} catch (SocketTimeoutException e) {
			mLog.put("Failed to send linker...");
			mLog.put(e);
			return -1;
		} catch(IOException e) {
			mLog.put("Failed to send linker...");
			mLog.put(e);;
			return -1;
		} 

		return 0;
	}

	/**
	 * All four interface methods return 0 here without touching the socket.
	 */
	@Override
	public int submit(KakaoFileUtil kakaofu, FetchKData currentRow) {
		return 0;
	}

	@Override
	public int submit(KakaoFileUtil kakaofu, FetchKData currentRow,
			Vector phoneList) {
		return 0;
	}

	@Override
	public int recvSubmitAck() {
		return 0;
	}

	@Override
	public int getSubmitAck() {
		return 0;
	}
	
	

}
