/*
 * Relays executor callbacks to whatever listener the controller holds at that moment, and clears
 * the controller's opening flag when an attempt ends. It also falls back from BLE to WiFi for type
 * 9 and counts successes per method in the controller's store.
 */
package com.talvelio.api.lling;

import com.talvelio.api.lling.bluetooth.BleOpenExecutor;
import com.talvelio.api.lling.utils.LogUtil;
import com.talvelio.api.lling.wifi.WifiOpenExecutor;

class OpenDoorCallbackForwarder implements OpenDoorCallback {
	final OpenDoorController controller;
	OpenDoorCallbackForwarder(OpenDoorController controller) {
		super();
		this.controller = controller;
	}
	@Override
	public void onConnectting(String errmsg, String erraddr, int errcode) {
		 if(controller.listener != null){
			 controller.listener.onConnectting(errmsg, erraddr, errcode);
		 }
	}

	@Override
	public void onFoundDevice(String errmsg, String erraddr, int errcode) {
		 if(controller.listener != null){
			 controller.listener.onFoundDevice(errmsg, erraddr, errcode);
		 }
	}

	@Override
	public void onOpenFaild(int code, int method, String sysmsg, String uuid,
			String cellno) {
		LogUtil.log("onOpenFaild************1");
		// A WiFi failure is final: the listener is told, and opening is cleared so that another
		// request can start.
		if (method == WifiOpenExecutor.METHOD) {
			if (controller.listener != null) {
				controller.listener.onOpenFaild(code, method, sysmsg, uuid,
						cellno);
			}
			controller.opening = false;
		} else if (method == BleOpenExecutor.METHOD) {
			LogUtil.log("onOpenFaild************2");
			// Type 9 allows a fallback: runOpen(2) takes the WiFi branch of getOpenExecutor. The
			// listener hears nothing yet, and opening stays set until the WiFi attempt reports.
			if (controller.config.getType() == 9) {
				LogUtil.log("BLE失败，使用WIFI开门");
				controller.runOpen(2);
			} else {
				controller.opening = false;
				// Like the other callbacks, this call checks the listener for null.
				if (controller.listener != null) {
					controller.listener.onOpenFaild(code, method, sysmsg, uuid,
							cellno);
				}
			}
		}
	}

	@Override
	public void onOpenSuccess(String cellno, String uuid, int method) {
		 if(controller.listener != null){
			 controller.listener.onOpenSuccess(cellno, uuid, method);
		 }
			// Clearing opening after success lets the next openDoor call start a fresh attempt
			// instead of receiving onRunning.
			controller.opening = false;
		// The key joins usageCountKey with the method number, the same key form shouldUseBle reads
		// when it picks a transport.
		String cacheKey = controller.usageCountKey + method;
		int counts = controller.cacheStore.getInt(cacheKey, 0);
		controller.cacheStore.putInt(cacheKey, counts + 1);
		LogUtil.log("cache="
				+ controller.usageCountKey + method + ",value="
				+ controller.cacheStore.getInt(cacheKey, 0));
	}

	@Override
	public void onRunning() {
		 if(controller.listener != null){
			 controller.listener.onRunning();
		 }
	}
}
