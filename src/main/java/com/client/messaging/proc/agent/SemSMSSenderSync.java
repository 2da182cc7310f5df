package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;

/**
 * The Class SemSMSSenderSync.
 */
class SemSMSSenderSync implements Runnable {

	/** path . */
	private String prjHome = null;
	
	/** The mod. */
	private int mod;
	
	/** The modarg. */
	private int modarg;
	
	/** The config var. */
	ReadConfig configVar = null;

	/**
	 * Instantiates a new sem SMS sender.
	 *
	 * @param appHome the prj home
	 * @param imod the mod
	 * @param modArg the mod arg
	 */
	SemSMSSenderSync(String appHome, int imod, int modArg) {
		prjHome = appHome;
		mod = imod;
		modarg = modArg;
		configVar = ReadConfig.getInstance();
	}

	 /* (non-Javadoc)
 	* @see java.lang.Runnable#run()
 	*/
	@Override
	public void run() {
		// Never exits on its own; each pass runs one sync send, then sleeps reactTime.
		while (true) {
			SMSSender sender = new SMSSender(prjHome, modarg + 1);
			sender.sendSMSMsgSync(mod, modarg);
			MsgUtil.sleep(configVar.reactTime);
		}
	}

}
