/*
 * Runs on the helper's main-looper handler and asks the Wi-Fi service to start a scan, logging
 * whether the request was accepted.
 */
package com.talvelio.api.lling.wifi;

import com.talvelio.api.lling.utils.Logger2;

class ScanStarter implements Runnable {

	final WifiHelper helper;

	ScanStarter(WifiHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		boolean isScanSucc = helper.wifiManager.startScan();
		Logger2.log("isScanSucc=" + isScanSucc);
	}
}
