/*
 * Starts the messaging agent: reads the home directory from the first argument, loads service.cfg,
 * then loads msg.cfg if any of SMS, MMS or Kakao is enabled and mo.cfg if MO is enabled. It then
 * starts the worker threads and keeps main alive in a sleep loop. The configuration singletons are
 * stored in static fields, which the shutdown hook reads when the JVM exits. A missing argument,
 * service.cfg or msg.cfg exits with status 0. A missing mo.cfg only turns MO off.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MOConfig;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;
import com.client.messaging.lib.common.ServiceConfig;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;
import com.client.messaging.lib.log.moLogger;

public class MessagingAgent {
	
	private static String prjHome		= null;
	private static ServiceConfig serviceConfig = null;
	
	//서비스 설정 파일을 읽어오기 위한 객체 
	private static ReadConfig configVar = null;
	private static MOConfig moConfigVar = null;
	
	/**
	 * Runs at JVM exit and logs a termination line for each service group that was enabled. It
	 * reads serviceConfig, so it relies on main having loaded that before the hook is registered.
	 */
	private class ShutdownHooking extends Thread {
		private gLogger mLog = null;
		
		public ShutdownHooking() {
			
		}
		
		@Override
		public void run() {
			if(serviceConfig.smsService || serviceConfig.mmsService || serviceConfig.kakaoService){
				mLog	  = GetLogger.get(-1);
				mLog.put("MessagingAgent terminated!");
				System.out.println("MessagingAgent terminated!");
			}
			
			if(serviceConfig.moService) {
				mLog	  = moLogger.getInstance();	
				mLog.init(prjHome+"/log","mo","");
				mLog.put("MO Agent terminated!");
				System.out.println("MOAgent terminated!");
			}

		}
	}
	
	/**
	 * Only registers the shutdown hook; main creates one instance after all configuration is
	 * loaded.
	 */
	public MessagingAgent() {
		Runtime.getRuntime().addShutdownHook(new ShutdownHooking());
	}
	
	@Override
	protected void finalize() {
		
	}
	
	public static void main(String[] args) {
		int sendThreadCnt = 0;
		
		try {
			// A missing first argument throws and exits; the value is trimmed and used as the base
			// for cnf/ and log/ paths.
			prjHome=args[0].trim();
		} catch(ArrayIndexOutOfBoundsException e) {
			System.out.println("Argument error!, input home variable.");
			System.exit(0);
		}
		
		if(prjHome == null) {
			System.out.println("Argument error!, prjHome is null.");
			System.exit(0);
		}
		
		serviceConfig = ServiceConfig.getInstance();
		if(!serviceConfig.loadConfig(prjHome+"/cnf/service.cfg")) {
			System.out.println("[service.cfg] not found!");
			System.exit(0);
		}
		
		//SMS, MMS 또는 Kakao가 수행된다면 
		if(serviceConfig.smsService || serviceConfig.mmsService || serviceConfig.kakaoService) {
			configVar = ReadConfig.getInstance();
			if(!configVar.loadConfig(prjHome+"/cnf/msg.cfg")) {
				System.out.println("[msg.cfg] not exist!!");
				System.exit(0);
			}
			configVar.showConfigInfo();	
			configVar.setHomeDir(prjHome); //MMS파일에 대한 path직접지정
		
			try {
				// A non-numeric thread count falls back to 1. If no SMS, MMS or Kakao service is
				// enabled, this block is skipped, the count stays 0, and no sender or report
				// receiver starts.
				sendThreadCnt = Integer.parseInt(configVar.sendThreadCnt);
			} catch(NumberFormatException e) {
				e.printStackTrace();
				sendThreadCnt = 1;
			} catch (Exception e) {
				e.printStackTrace();
				sendThreadCnt = 1;
			}
			System.out.println("Send thread count => " + sendThreadCnt);
		}
		
		//MO가 수행된다면
		if(serviceConfig.moService) {
			moConfigVar = MOConfig.getInstance();		
			if(!moConfigVar.loadConfig(prjHome+"/cnf/mo.cfg")) {
				System.out.println("[mo.cfg] not exist!!");
				// A missing mo.cfg disables the MO receiver; the rest runs on.
				serviceConfig.moService = false;
			} else {
				moConfigVar.showConfigInfo();
				moConfigVar.setHomeDir(prjHome);
			}
		}
		
		/**** 서비스 시작 S ***/
		new MessagingAgent();
		// Each index i starts one thread per enabled sender service plus one report receiver
		// numbered i+1. For example, a count of 2 with SMS and MMS enabled gives 2 SMS, 2 MMS and
		// 2 report receiver threads, numbered 1 and 2.
		for (int i=0; i<sendThreadCnt; i++) {

			if(serviceConfig.smsService) {
				Thread smsSender = null; 
				
				// Case-insensitive "sync" selects the synchronous SMS sender; any other value
				// selects the asynchronous one.
				if(configVar.socketType.equalsIgnoreCase("sync")) {
					System.out.println("Sync socket start..");
					smsSender = new Thread(new SemSMSSenderSync(prjHome, sendThreadCnt, i));
				} else {
					System.out.println("Async socket start..");
					smsSender = new Thread(new SemSMSSender(prjHome, sendThreadCnt, i));
				}
				smsSender.start();			
				System.out.println("SMS Service started....");
			}
			
			if(serviceConfig.mmsService) {
				Thread mmsSender = new Thread(new SemMMSSender(prjHome, sendThreadCnt, i));
				mmsSender.start();			
				System.out.println("MMS Service started....");
			}
			
			if(serviceConfig.kakaoService) {
				Thread kakaoSender = new Thread(new SemKakaoSender(prjHome, sendThreadCnt, i));
				kakaoSender.start();			
				System.out.println("Kakao Service started....");
			}

			if(serviceConfig.smsService || serviceConfig.mmsService || serviceConfig.kakaoService) {
				Thread reportReceiver = new Thread(new SemREPReceiver(prjHome, i+1));
				reportReceiver.start();
				System.out.println("Report Receiver started....");
			}
		}
		
		// Only one MO receiver runs, whatever the thread count.
		if(serviceConfig.moService) {
			Thread moService = new Thread(new SemMOReceiver(prjHome));
			moService.start();
			System.out.println("MO Receiver started....");
		}

		Thread logKeeper = new Thread(new SemLogManager(prjHome));
		logKeeper.start();
		
		/**** 서비스 시작 E ***/
		
		while(true) {
			// Waits in 5-second steps for as long as the process runs.
			MsgUtil.sleep(5);
			//main thread should not be terminated....
		}
	}

}
