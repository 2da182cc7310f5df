/*
 * Works out which table schema the connected database has and records it in the configuration. It
 * returns 0 on success, and -1 on any failure after closing the connection and pausing 3 seconds.
 * The 1.6.5 probe runs first, and only its result 2 leads on to the 1.6.4 probe; a 2 from both
 * probes is taken as 1.7.
 */
package com.client.messaging.lib.common;

import com.client.messaging.lib.dbms.CommonDbms;
import com.client.messaging.lib.log.gLogger;

public class KakaoTableCheck {
	
	/**
	 * Being synchronized and static, this locks on the class, so concurrent callers probe one at a
	 * time.
	 */
	public synchronized static int check(CommonDbms rdbms, gLogger mLog, ReadConfig configVar) {		

		int ret = 0;
		
		try {
			
			// ret 1: 잠시 후 처음(1.6.5 검사)부터 다시 확인, 2: 1.6.4 검사로 진행
			while(true) {
				ret = rdbms.checkTableSchemaVersion(ReadConfig.TB_VER_165);
								
				if(ret == 1) {
					MsgUtil.msleep(10);
					continue;
				}
				else if(ret != 2) {
					break;
				}

				ret = rdbms.checkTableSchemaVersion(ReadConfig.TB_VER_164);

				if(ret == 1) {
					MsgUtil.msleep(10);
					continue;
				}
				else if(ret == 2) {
					System.out.println("* DB Table schema version : 1.7");
					mLog.put("* DB Table schema version : 1.7");
					configVar.setSupportTableVer(ReadConfig.TB_VER_17);
					return 0; 
				}
				else if(ret < 0) {
					rdbms.close();
					MsgUtil.sleep(3);
					return -1;
				}
				else {
					System.out.println("Error! DB Table schema is expected to be less than version 1.6.4...");
					mLog.put("Error! DB Table schema is expected to be less than version 1.6.4...");
					rdbms.close();
					MsgUtil.sleep(3);
					return -1;
				}
			}
			
			// Reached only by break: a negative 1.6.5 result is a failure, while 0 or any value
			// other than 1 and 2 falls through as compatible.
			if(ret < 0) {
				rdbms.close();
				MsgUtil.sleep(3);
				return -1;
			}

			System.out.println("* DB Table schema version : 1.6.5 compatible");
			mLog.put("* DB Table schema version : 1.6.5 compatible");
			configVar.setSupportTableVer(ReadConfig.TB_VER_165);
			return 0;
		}
		catch (Exception e) {
			mLog.put(e);
			rdbms.close();
			MsgUtil.sleep(3);
			return -1;
		}
	}
}
