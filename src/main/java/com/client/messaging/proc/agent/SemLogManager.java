/*
 * Runs the agent's log cleanup. The constructor registers log file prefixes with a LogManager for
 * prjHome/log, using keepLogFile days of retention. run then checks every 3 seconds whether a day
 * has passed since the last deletion.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;
import com.client.messaging.lib.common.ServiceConfig;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.LogManager;
import com.client.messaging.lib.log.gLogger;

class SemLogManager implements Runnable
{

	private LogManager lm = null;
	private gLogger mLog = null;

	private int keepDays;
	private long lastDeleteTime;

	ReadConfig configVar = null;

	SemLogManager(String prjHome)
	{
		ServiceConfig serviceConfig = ServiceConfig.getInstance();

		keepDays = serviceConfig.keepLogFile;

		lm = new LogManager(prjHome + "/log", keepDays);

		lm.putLogPrefix("system.");
		lm.putLogPrefix("msgsnd.");
		mLog = GetLogger.get(-1);

		// When no send service is enabled, only the system. and msgsnd. prefixes are registered
		// and configVar stays null.
		if( serviceConfig.smsService || serviceConfig.mmsService || serviceConfig.kakaoService )
		{
			configVar = ReadConfig.getInstance();

			int sendThreadCnt;
			try
			{
				// A non-numeric sendThreadCnt falls back to 1, so only bindId1 is added. A count
				// of 3 adds bindId1 to bindId3, and values above 5 still add only five.
				sendThreadCnt = Integer.parseInt(configVar.sendThreadCnt);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
				sendThreadCnt = 1;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				sendThreadCnt = 1;
			}

			// One prefix per send thread, bindId1 to bindId5.
			if( sendThreadCnt >= 1 )
				lm.putLogPrefix(configVar.bindId1);
			if( sendThreadCnt >= 2)
				lm.putLogPrefix(configVar.bindId2);
			if( sendThreadCnt >= 3)
				lm.putLogPrefix(configVar.bindId3);
			if( sendThreadCnt >= 4)
				lm.putLogPrefix(configVar.bindId4);
			if( sendThreadCnt >= 5)
				lm.putLogPrefix(configVar.bindId5);

			mLog.put("Messaging Agent started..");
			mLog.put("Send thread count => "+sendThreadCnt);

			System.out.println("Send thread count => " + sendThreadCnt);

		}

		// The first deleteByDays call deletes at once.
		lastDeleteTime = System.currentTimeMillis()/1000L - 86500;
	}

	private void deleteByDays()
	{
		long currentTime = System.currentTimeMillis()/1000L;
		// 86400 seconds is one day. Because the constructor sets lastDeleteTime 86500 seconds
		// back, the first check already passes and deletes.
		if( currentTime - lastDeleteTime < 86400 ) return;

		lm.deleteLog();
		lastDeleteTime = System.currentTimeMillis()/1000L;
	}

	public void run()
	{
		while (true)
		{
			deleteByDays();

			MsgUtil.sleep(3);
		}
	}
}
