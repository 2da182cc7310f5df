/*
 * Keeps the SMS send loop alive forever. Each pass builds a new SMSSender with logger index modarg
 * + 1 and calls sendSMSMsg, which returns only on failure. It then sleeps reactTime seconds and
 * rebuilds.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;

class SemSMSSender implements Runnable
{
	private String prjHome = null;
	private int mod;
	private int modarg;
	ReadConfig configVar = null;

	SemSMSSender(String prjHome, int mod, int modarg)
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
			SMSSender sender = new SMSSender(prjHome, modarg + 1);
			sender.sendSMSMsg(mod, modarg);
			MsgUtil.sleep(configVar.reactTime);
		}
	}
}
