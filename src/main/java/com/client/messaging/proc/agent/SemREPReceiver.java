/*
 * Keeps report receiving running forever. Each pass builds a new RepReceiver with the given logger
 * index and runs recvMSGReport until it returns. It then sleeps reactTime seconds before
 * rebuilding.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;

class SemREPReceiver implements Runnable
{
	private String prjHome = null;
	private int    nLogger;
	ReadConfig configVar = null;

	SemREPReceiver(String prjHome, int nLogger)
	{
		this.prjHome = prjHome;
		this.nLogger = nLogger;
		configVar = ReadConfig.getInstance();
	}

	public void run()
	{
		while (true)
		{
			RepReceiver rep = new RepReceiver(prjHome, nLogger);
			rep.recvMSGReport();
			MsgUtil.sleep(configVar.reactTime);
		}
	}
}
