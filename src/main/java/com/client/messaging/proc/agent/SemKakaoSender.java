/*
 * Keeps a message send loop running forever. Each pass builds a new sender with logger index
 * modarg + 1 and runs its send method with mod and modarg until that returns. It then sleeps
 * reactTime seconds and starts over.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;

class SemKakaoSender implements Runnable {
	private String prjHome = null;
	private int mod;
	private int modarg;
	ReadConfig configVar = null;

	SemKakaoSender(String prjHome, int mod, int modarg) {
		this.prjHome = prjHome;
		this.mod = mod;
		this.modarg = modarg;

		configVar = ReadConfig.getInstance();
	}

	public void run() {
		while (true) {
			KakaoSender ksender = new KakaoSender(prjHome, modarg + 1);
			ksender.sendKakaoMsg(mod, modarg);

			MsgUtil.sleep(configVar.reactTime);
		}
	}
}
