/*
 * Picks a logger singleton by index and points it at the log directory under the configured home
 * before handing it back.
 */
package com.client.messaging.lib.log;

import com.client.messaging.lib.common.ReadConfig;

public class GetLogger {
	/**
	 * Indexes 1 to 5 select the per-bind loggers tagged with bindId1 to bindId5; any other value
	 * gives the "sys" logger.
	 */
	public static gLogger get(int logIndex) {
		
		String logPrefix = null;
		String linePostfix = null;
		ReadConfig configVar = ReadConfig.getInstance();
		
		gLogger mLog = null;
		logPrefix = "msg";
		
		switch (logIndex) {
			case 1 :	mLog = sLogger1.getInstance();
						linePostfix = configVar.bindId1;
						break;
			case 2 :	mLog = sLogger2.getInstance();
						linePostfix = configVar.bindId2;
						break;
			case 3 :	mLog = sLogger3.getInstance();
						linePostfix = configVar.bindId3;
						break;
			case 4 :	mLog = sLogger4.getInstance();
						linePostfix = configVar.bindId4;
						break;
			case 5 :	mLog = sLogger5.getInstance();
						linePostfix = configVar.bindId5;
						break;
			default :	mLog = xLogger.getInstance();
						linePostfix = "";
						logPrefix = "sys";
						break;
		}
		// init runs on every call, so each get re-targets the shared logger. For example, get(2)
		// uses sLogger2 with prefix "msg" and postfix bindId2, while get(0) uses xLogger with
		// prefix "sys" and an empty postfix.
		mLog.init(configVar.getHomeDir()+"/log", logPrefix, linePostfix);
		
		return mLog;
	}
}
