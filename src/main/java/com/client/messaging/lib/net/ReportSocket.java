/*
 * Reads delivery reports from the report receive port and sends back a fixed-layout
 * acknowledgement for each, using the connection, input stream and log that CommonSocket provides.
 * recvReport reads a packet header, skips link acks and passes the body to one of two fixed-width
 * parsers (66 or 67 bytes) chosen by packet type. Each parser turns NUL-padded text fields into a
 * MsgReport tagged with a header type string, and throws SocketNullDataException when a key field
 * is empty. sendReportAck writes a 36-byte ack carrying the two message keys and an optional
 * header type.
 */
package com.client.messaging.lib.net;

import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.info.MSGPACKID;
import com.client.messaging.lib.info.MsgReport;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ReportSocket extends CommonSocket {
		
	/**
	 * nLogger picks which of the five bind credential sets is used against repRecvPort; any value
	 * outside 1 to 5 falls back to set 1.
	 */
	public ReportSocket(String prjHome, int nLogger) {
		super(prjHome, nLogger);
		switch (nLogger) {
			case 1:
				setBindInfo(configVar.hostName, configVar.repRecvPort, configVar.bindId1, configVar.bindPasswd1, configVar.bindCid1);
				break;
			case 2:
				setBindInfo(configVar.hostName, configVar.repRecvPort, configVar.bindId2, configVar.bindPasswd2, configVar.bindCid2);
				break;
			case 3:
				setBindInfo(configVar.hostName, configVar.repRecvPort, configVar.bindId3, configVar.bindPasswd3, configVar.bindCid3);
				break;
			case 4:
				setBindInfo(configVar.hostName, configVar.repRecvPort, configVar.bindId4, configVar.bindPasswd4, configVar.bindCid4);
				break;
			case 5:
				setBindInfo(configVar.hostName, configVar.repRecvPort, configVar.bindId5, configVar.bindPasswd5, configVar.bindCid5);
				break;
			default:
				setBindInfo(configVar.hostName, configVar.repRecvPort, configVar.bindId1, configVar.bindPasswd1, configVar.bindCid1);
				break;
		}
	}
	
	/**
	 * Builds a 36-byte ack from five text fields (3 + 10 + 3 + 12 + 8) and writes it in one call.
	 * Returns 0 once it is written and logged, or -1 after logging any exception thrown by the
	 * write, flush or log step.
	 */
	public int sendReportAck(String smsKey, String srvKey, String headerMsgType) {
	
		ByteBuffer sndBuffer;				//report_ack's
		sndBuffer = ByteBuffer.allocate(36);
		String tmpStr = null;
		
		sndBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		// A null or empty header type falls back to "15", so callers may pass nothing here.
		if(headerMsgType!=null&&headerMsgType.length()>0){
			tmpStr = StringUtils.rightPad(headerMsgType, 3, '\0');
		} else {
			tmpStr = StringUtils.rightPad("15", 3, '\0');
		}
		sndBuffer.put(tmpStr.getBytes());
		
		// "23" equals the size of the body after the 13-byte header: 3 + 12 + 8.
		tmpStr = StringUtils.rightPad("23", 10, '\0');
		sndBuffer.put(tmpStr.getBytes());		
		tmpStr = StringUtils.rightPad("100", 3, '\0');
		sndBuffer.put(tmpStr.getBytes());
		// The keys are trimmed before the try block, so a null key throws NullPointerException to
		// the caller instead of returning -1.
		tmpStr = StringUtils.rightPad(smsKey.trim(), 12, '\0');
		sndBuffer.put(tmpStr.getBytes());
		tmpStr = StringUtils.rightPad(srvKey.trim(), 8, '\0');
		sndBuffer.put(tmpStr.getBytes());		
				
		sndBuffer.flip();
		// array() returns the whole backing array regardless of flip, which is why the write below
		// uses the fixed length 36.
		byte[] report_ack = sndBuffer.array();
		
		try {
	      	bout.write(report_ack, 0, 36);
	    	bout.flush();
	    	
	    	String logStr;
			// The logged result is the same fixed 100 that was written into the packet.
			logStr = Sprintf.printf("<rack> sk=[%s] gk=[%s] result=[%d]", smsKey, srvKey, new Integer(100));
			mLog.put(logStr);
	    		    	
			return 0;
		} catch(IOException e) {
			mLog.put("Failed to send report ack...");
			mLog.put(e);
			return -1;
		} catch(NullPointerException e) {
			mLog.put("Failed to send report ack...");
			mLog.put(e);
			return -1;
		} catch (Exception e) {
			mLog.put("Failed to send report ack...");
			mLog.put(e);
			return -1;
		}	    	    
	}
	
	/**
	 * Returns null when getHeader reports no data (0), loops past link acks, throws IOException
	 * for any other non-report type, and otherwise returns one parsed report tagged "15", "23" or
	 * "37" by packet type.
	 */
	public MsgReport recvReport() throws IOException, Exception, SocketNullDataException {
		int ret;		
		while(true) {
			ret = getHeader();
			
			if (ret == 0) { // no data
				return null;
			}
			else if (ret != MSGPACKID.REPORT && ret != MSGPACKID.MMSREPORT && ret != MSGPACKID.KAKAOREPORT) {
				// A link ack is only logged, and the loop reads the next header, so link acks
				// never reach the caller.
				if (ret == MSGPACKID.LINK_ACK) {
					mLog.put("<linker ack>(rep) msgtype=[19] recvbyte[13]");
					continue;	
				}
				mLog.put("Receive report error, unknown packet!, packet type [" + ret + "]");
				throw new IOException("Receive report socket Error!");
			} else {
				// The catch blocks rethrow unchanged, so read errors and SocketNullDataException
				// for empty key fields all propagate to the caller.
				try {
					if (ret == MSGPACKID.REPORT) {
						return getReport("15");
					} else if (ret == MSGPACKID.MMSREPORT){
						return getReport("23");
					} else {   // kakao message
						return getKakaoReport("37"); 
					}
				} catch(IOException e ) {
					throw e;
				} catch(SocketNullDataException e) {
					throw e;
				} catch(Exception e) {
					throw e;
				}
			}
		}
	}
	
	/**
	 * The 66-byte body is result 3, subcid 5, dstaddr 20, sn 12, msgid 8, delivertime 14 and
	 * telcoinfo 4.
	 */
	public MsgReport getReport(String headerType) throws IOException, Exception, SocketNullDataException {
		
		byte[] report = new byte[66];
		MsgReport msgResult = null;
		int offset=0;
		
		String headerMsgType = headerType;
		
		try {
			// The whole 66-byte body is read before any field is parsed.
			sin.readFully(report, 0, 66);
			
			offset=0;
			// Each offset+=n in the argument list runs left to right, moving past the previous
			// field before the next read: fields start at 0, 3, 8, 28, 40, 48 and 62, ending at
			// 66.
			msgResult = new MsgReport(
					new String(getbytes(report, offset, 3)).trim(),
					new String(getbytes(report, offset+=3, 5)).trim(),
					new String(getbytes(report, offset+=5, 20)).trim(),
					new String(getbytes(report, offset+=20, 12)).trim(),
					new String(getbytes(report, offset+=12, 8)).trim(),
					new String(getbytes(report, offset+=8, 14)).trim(),
					new String(getbytes(report, offset+=14, 4)).trim(),
					new String(headerMsgType));
								
			// The report is logged before validation, so rejected reports still appear in the log.
			String logStr;
			logStr = Sprintf.printf("<rep> sk=[%s] gk=[%s] phone=[%s] rtime=[%s] telco=[%s] rslt=[%s]", 
					msgResult.sn, msgResult.msgid, msgResult.dstaddr, msgResult.delivertime, msgResult.telcoinfo, msgResult.result);
			mLog.put(logStr);
			
			// An sn, msgid or dstaddr that is empty after trimming is rejected as null data; the
			// result field is not checked in this parser.
			if (msgResult.sn.trim().length() < 1) {
				throw new SocketNullDataException();
			}
			else if (msgResult.msgid.trim().length() < 1) {
				throw new SocketNullDataException();
			}
			else if (msgResult.dstaddr.trim().length() < 1) {
				throw new SocketNullDataException();
			}
						
			return msgResult;
		}catch(IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}		
	}

	/**
	 * Same parse as getReport, but the first field is 4 bytes, so the body is 67 bytes and every
	 * later offset shifts by one: 0, 4, 9, 29, 41, 49, 63.
	 */
	public MsgReport getKakaoReport(String headerType) throws IOException, Exception, SocketNullDataException {
		
		byte[] report = new byte[67];  // recieve 용		
		MsgReport msgResult = null;
		String headerMsgType = headerType;
		int offset=0;
		
		try {
			sin.readFully(report, 0, 67);
			
			offset=0;
			msgResult = new MsgReport(
					new String(getbytes(report, offset, 4)).trim(),
					new String(getbytes(report, offset+=4, 5)).trim(),
					new String(getbytes(report, offset+=5, 20)).trim(),
					new String(getbytes(report, offset+=20, 12)).trim(),
					new String(getbytes(report, offset+=12, 8)).trim(),
					new String(getbytes(report, offset+=8, 14)).trim(),
					new String(getbytes(report, offset+=14, 4)).trim(),
					new String(headerMsgType));
								
			String logStr;
			logStr = Sprintf.printf("<rep> sk=[%s] gk=[%s] phone=[%s] rtime=[%s] telco=[%s] rslt=[%s]", 
					msgResult.sn, msgResult.msgid, msgResult.dstaddr, msgResult.delivertime, msgResult.telcoinfo, msgResult.result);
			mLog.put(logStr);
			
			if (msgResult.sn.trim().length() < 1) {
				throw new SocketNullDataException();
			}
			else if (msgResult.msgid.trim().length() < 1) {
				throw new SocketNullDataException();
			}
			else if (msgResult.dstaddr.trim().length() < 1) {
				throw new SocketNullDataException();
			}
			else if (msgResult.result.trim().length() < 1) {
				throw new SocketNullDataException();
			}
						
			return msgResult;
		}catch(IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}		
	}

}
