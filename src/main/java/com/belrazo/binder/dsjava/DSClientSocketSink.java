package com.belrazo.binder.dsjava;

/**
 * Adapts socket events to abstract callbacks. Connect, disconnect, pong and proxy-auth events are
 * posted to the UI thread. Received data is delivered on the calling thread.
 */
public abstract class DSClientSocketSink {

	protected enum Reason {
		OPEN, 
		ERROR,
		CLOSE,
		READ_TIMEOUT, 
	}

	public abstract void onConnect(Reason reason, DSClientSocketSink socket);
	public abstract void onProxyAuthFailed(DSClientSocketSink socket);
	public abstract void onDisconnect(Reason reason, DSClientSocketSink socket);
	public abstract void onReceive(byte data[], DSClientSocketSink socket);

	public void onConnect() {
		HandlerOnUIThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				onConnect(Reason.OPEN, DSClientSocketSink.this);
			}
		});
	}

	public void onDisconnect() {
		HandlerOnUIThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				onDisconnect (Reason.CLOSE, DSClientSocketSink.this);
			}
		});
	}

	public void onReceive(byte[] data){
		// Null data is dropped without a callback.
		if(data != null){
			final byte[] recv = data;
			onReceive(recv, this);
		}
	}

	public void onPong (String message) {
		final String pongMsg = message;
		HandlerOnUIThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				onPong(pongMsg, DSClientSocketSink.this);
			}
		});
	}

	/**
	 * Does nothing by default. Override it to receive pong messages on the UI thread.
	 */
	public void onPong (String msg, DSClientSocketSink socket) {}

	public void onProxyAuthorizationFailed() {
		HandlerOnUIThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				onProxyAuthFailed(DSClientSocketSink.this);
			}
		});
	}
}
