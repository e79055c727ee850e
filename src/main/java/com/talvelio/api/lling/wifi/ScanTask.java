/*
 * Timer task that hands each tick of the helper's scan timer to requestScan, which posts the
 * actual scan to the main thread.
 */
package com.talvelio.api.lling.wifi;

import java.util.TimerTask;

import com.talvelio.api.lling.utils.Logger2;

class ScanTask extends TimerTask {

	final WifiHelper helper;

	ScanTask(WifiHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		Logger2.log("WifiScanTask.run");
		helper.requestScan();
	}
}
