/*
 * Receives mobile-originated messages from the MO gateway, stores each one in the database and
 * sends the gateway an ack for it. recvMOMessage first retries the DB connection and then the
 * gateway bind every 5 seconds until both succeed, then loops reading packet headers. A header
 * result of 0 triggers a DB link ping. SMS and MMS deliveries are read in full, inserted, and only
 * then acked. Any negative result, exception or unknown packet type calls workClose and returns
 * -1, so the caller decides whether to restart.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MOConfig;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.dbms.MODbms;
import com.client.messaging.lib.info.MMSMODeliver;
import com.client.messaging.lib.info.MOPACKID;
import com.client.messaging.lib.info.SMSMODeliver;
import com.client.messaging.lib.log.moLogger;
import com.client.messaging.lib.net.MOSocket;

public class MOReceiver {

private MOConfig moConfigVar = null;
	
	private MODbms  mdbms = null;
	private MOSocket recvmo = null;
	private moLogger mLog			= null;	

	public MOReceiver(String prjHome, int nLogger) { 
		mLog	  = moLogger.getInstance();	
		mLog.init(prjHome +"/log","mo","");
		moConfigVar = MOConfig.getInstance();
		mdbms = new MODbms(prjHome, nLogger);
		recvmo = new MOSocket();
	}

	/**
	 * Closes the DB and the MO link, then waits 5 s.
	 */
	private void workClose() {
		// Null checks let this run whether or not the constructor got as far as creating the DB
		// and socket objects.
		if(mdbms != null) {
			mdbms.close();
		}
		if(recvmo != null) {
			recvmo.sClose();
		}
		MsgUtil.sleep(5);		
	}

	/**
	 * MO DB UPDATE 시도 and MO 단말Ack전달
	 * @return -1:오류로 종료
	 */
	public int recvMOMessage() {
		int ret = 0;
		SMSMODeliver smsMODeliver = null;
		MMSMODeliver mmsMODeliver = null;
		
		while((ret = mdbms.connect()) < 0) {
			mLog.put("recvMOMessage() Failed to connect dbms...");
			System.out.println("recvMOMessage() Failed to connect dbms...");
			MsgUtil.sleep(5);
		}
		mLog.put("recvMOMessage() Connect dbms success...");
		System.out.println("recvMOMessage() Connect dbms success...");
		
		// Bind success is 0 here; any other code waits 5 seconds and retries indefinitely.
		while((ret = recvmo.bind()) != 0) {
			mLog.put("recvMOMessage() Bind failed to MO gateway., errcode[" + 
					 ret + "]");
			MsgUtil.sleep(5);		
		}
		mLog.put("recvMOMessage() Bind success...");	
		System.out.println("recvMOMessage() Bind success...");

		while(true) {
			smsMODeliver = null;
			mmsMODeliver = null;
			
			// Negative means the header read failed, so both links are dropped and the loop ends.
			if((ret = recvmo.recvMOHeader()) < 0 ) {
				workClose();
				return -1;
			}

			//Linker response를 받았을 경우 처리
			if(ret == 0) {
				// The header only signals a link check, so the DB link is pinged to keep it alive;
				// a failed ping ends the receiver.
				if(mdbms.sendLinker() < 0) {
					workClose();
					return -1;
				}
				mLog.put("send dbms linker......");
				continue;
			}

			switch(ret) {
			case MOPACKID.SMS_MODELIVER :
				try {
					smsMODeliver = recvmo.recvSMSMODeliver();
					// The DB insert comes before the ack, so a message is acked only after it has
					// been stored.
					ret = mdbms.insertSMSMODeliver(smsMODeliver);
					if(ret < 0) {
						workClose();
						return -1;
					}
					ret = recvmo.sendSMSMODeliverAck(smsMODeliver);
					if(ret < 0) {
						workClose();
						return -1;
					}
				} catch(Exception e) {
					mLog.put(e);
					workClose();
					return -1;
				}
				break;
				
			case MOPACKID.MMS_MODELIVER :
				try {
					mmsMODeliver = recvmo.recvMMSMODeliver();
					ret = mdbms.insertMMSMODeliver(mmsMODeliver);
					if(ret < 0) {
						workClose();
						return -1;
					}
					ret = recvmo.sendMMSMODeliverAck(mmsMODeliver);
					if(ret < 0) {
						workClose();
						return -1;
					}
				} catch(Exception e) {
					mLog.put(e);
					workClose();
					return -1;
				}
				break;
			
			// The body of an unknown packet is never read, so reading stops here instead of
			// continuing on the same stream.
			default:
			mLog.put("Unknown packet type! received type["
					+ ret + "]");
			System.out.println("Unknown packet type! received type["
					+ ret + "]");
			workClose();
			return -1;
			}
			
		}
	}

}
