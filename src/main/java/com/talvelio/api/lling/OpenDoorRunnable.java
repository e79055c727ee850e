package com.talvelio.api.lling;

/**
 * Body of the "THREAD_OD" thread: runs one open through the handler's controller.
 */
class OpenDoorRunnable implements Runnable {
	final LLingOpenDoorHandler handler;
	final LLingOpenDoorConfig config;
	final LLingOpenDoorStateListener listener;

	OpenDoorRunnable(LLingOpenDoorHandler handler, LLingOpenDoorConfig config,
			LLingOpenDoorStateListener listener) {
		this.handler = handler;
		this.config = config;
		this.listener = listener;
	}

	@Override
	public void run() {
		// Runs synchronously on this thread and passes config and listener to the controller as
		// given.
		handler.openDoorController.openDoor(config, listener);
	}
}
