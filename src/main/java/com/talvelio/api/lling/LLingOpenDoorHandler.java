/*
 * Process-wide entry point for door operations. getSingle builds one instance that holds a QR code
 * handler and the shared OpenDoorController; createUserQR hands QR creation to that handler, and
 * doOpenDoor runs the open request on a new thread so the caller is not blocked.
 */
package com.talvelio.api.lling;

import android.content.Context;

import com.ralrelia.qr.handler.QrCodeHandler;

public class LLingOpenDoorHandler {
	private static LLingOpenDoorHandler instance = null;
	private QrCodeHandler qrHandler = null;
	OpenDoorController openDoorController = null;

	private LLingOpenDoorHandler(Context context) {
		super();
		qrHandler = new QrCodeHandler(context);
		openDoorController = OpenDoorController.getInstance(context);
	}

	private void startOpenDoorThread(LLingOpenDoorConfig doorConfig,
			LLingOpenDoorStateListener doorListener) {
		Thread thread = new Thread(new OpenDoorRunnable(this,doorConfig,doorListener),"THREAD_OD");
		thread.start();
	}

	/**
	 * Uses double-checked creation. A null context before the first successful call returns null,
	 * and the context passed on later calls is ignored.
	 */
	public static LLingOpenDoorHandler getSingle(Context context) {
		if (instance == null && context != null) {
			synchronized (LLingOpenDoorHandler.class) {
				if (instance == null && context != null) {
					instance = new LLingOpenDoorHandler(context);
				}
			}
		}
		return instance;
	}

	public String createUserQR(LLingOpenDoorConfig config,int durationtime) {
		return qrHandler.createQrCode( config,durationtime);
	}

	public void doOpenDoor(LLingOpenDoorConfig config,
			LLingOpenDoorStateListener listener) {
		startOpenDoorThread( config,listener);
	}
}
