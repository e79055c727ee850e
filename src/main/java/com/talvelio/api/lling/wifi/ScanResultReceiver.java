/*
 * Handles the scan-results broadcast by rebuilding the helper's SSID-to-result map and then
 * reloading its cached saved networks, so lookups after a scan see fresh data.
 */
package com.talvelio.api.lling.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvelio.api.lling.utils.Logger2;

class ScanResultReceiver extends BroadcastReceiver {

	final WifiHelper helper;

	ScanResultReceiver(WifiHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.log("WifiScanReceiver");
		helper.refreshScanResults();
		helper.loadConfiguredNetworks();
	}
}
