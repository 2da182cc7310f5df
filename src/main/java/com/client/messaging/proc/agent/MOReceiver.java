package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MOConfig;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.dbms.MODbms;
import com.client.messaging.lib.info.MMSMODeliver;
import com.client.messaging.lib.info.SMSMODeliver;
import com.client.messaging.lib.log.moLogger;
import com.client.messaging.lib.net.MOSocket;

/**
 * Each MO message is stored in the DB before the gateway is acked. Any failure closes both links
 * and returns -1.
 */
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
	 * Both links are null-checked. The 5-second sleep delays whatever runs after the -1 return.
	 */
	private void workClose() {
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
		
		// Bind success here is 0, not 100 as in MMSSender. The socket is not closed between
		// retries.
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
			
			// A negative header result ends the loop. 0 is a linker, 8 is SMS, 10 is MMS, and any
			// other type ends the loop.
			if((ret = recvmo.recvMOHeader()) < 0 ) {
				workClose();
				return -1;
			}

			//Linker response를 받았을 경우 처리
			if(ret == 0) {
				int rxt = mdbms.sendLinker();
				if(rxt < 0) {
					workClose();
					return -1;
				}
				mLog.put("send dbms linker......");
				continue;
			}

			switch(ret) {
			case 8 : // SMS MO deliver
				try {
					smsMODeliver = recvmo.recvSMSMODeliver();
					// The insert runs first, so a failed insert sends no ack for that message.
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
				
			case 10 : // MMS MO deliver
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
