package com.talvelio.api.lling;

/**
 * The caller's door-open listener; each callback does nothing unless overridden.
 */
public class LLingOpenDoorStateListener implements OpenDoorCallback {
	@Override
	public void onFoundDevice(String errmsg, String erraddr, int errcode) {
	}

	@Override
	public void onConnectting(String errmsg, String erraddr, int errcode) {
	}

	@Override
	public void onOpenSuccess(String cellno, String uuid, int method) {
	}

	/**
	 * Left empty, a failure is silently dropped, so override this callback to report it.
	 */
	@Override
	public void onOpenFaild(int code, int method, String sysmsg, String uuid, String cellno) {
	}

	@Override
	public void onRunning() {
	}
}
