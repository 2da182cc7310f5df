/*
 * Keeps MOReceiver running forever. Each pass builds a new one with logger index -1 and runs
 * recvMOMessage until it returns. It then sleeps reactTime seconds.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;

class SemMOReceiver implements Runnable
{
	private String prjHome = null;
	ReadConfig configVar = null;

	SemMOReceiver(String prjHome)
	{
		this.prjHome = prjHome;
		configVar = ReadConfig.getInstance();
	}

	public void run()
	{
		while (true)
		{
			MOReceiver mo = new MOReceiver(prjHome, -1);
			mo.recvMOMessage();
			MsgUtil.sleep(configVar.reactTime);
		}
	}
}
