/*
 * Keeps the MMS send loop alive forever. Each pass builds a new MMSSender with logger index modarg
 * + 1 and runs sendMMSMsg until it returns. It then sleeps reactTime seconds and rebuilds.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;

class SemMMSSender implements Runnable
{
	private String prjHome = null;
	private int mod;
	private int modarg;
	ReadConfig configVar = null;

	SemMMSSender(String prjHome, int mod, int modarg)
	{
		this.prjHome = prjHome;
		this.mod = mod;
		this.modarg = modarg;

		configVar = ReadConfig.getInstance();
	}

	public void run()
	{
		while (true)
		{
			MMSSender msender = new MMSSender(prjHome, modarg + 1);
			msender.sendMMSMsg(mod, modarg);
			MsgUtil.sleep(configVar.reactTime);
		}
	}
}
