package com.talvelio.api.lling;

/**
 * Open progress and result; method 1 is BLE, 2 is Wi-Fi.
 */
public interface OpenDoorCallback {
	void onFoundDevice(String errmsg, String erraddr, int errcode);

	void onConnectting(String errmsg, String erraddr, int errcode);

	/**
	 * BleOpenExecutor passes the key's serial code as uuid and null as cellno.
	 */
	void onOpenSuccess(String cellno, String uuid, int method);

	void onOpenFaild(int code, int method, String sysmsg, String uuid, String cellno);

	void onRunning();
}
