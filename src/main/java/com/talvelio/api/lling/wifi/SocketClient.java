/*
 * Wraps the Java-WebSocket client so that each open, close, error and message callback is logged
 * and then forwarded to one optional SocketListener supplied at construction. With a null listener
 * the callbacks are only logged. Text messages are bracketed by marker lines in the log, and
 * binary messages go through the base class handler before they are forwarded.
 */
package com.talvelio.api.lling.wifi;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import com.talvelio.api.lling.utils.Logger2;

public class SocketClient extends WebSocketClient {

	/**
	 * May be null; every callback checks it before forwarding.
	 */
	private SocketListener listener;

	public SocketClient(URI serverUri, SocketListener listener) {
		super(serverUri);
		this.listener = listener;
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Logger2.log("onClose");
		if (listener != null) {
			listener.onClose(code, reason, remote);
		}
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		Logger2.log("onOpen");
		if (listener != null) {
			listener.onOpen(handshake);
		}
	}

	@Override
	public void onError(Exception ex) {
		Logger2.log("onError");
		if (listener != null) {
			listener.onError(ex);
		}
	}

	@Override
	public void onMessage(String message) {
		Logger2.log("<#######################################>");
		Logger2.log("onMessage=***" + message);
		if (listener != null) {
			listener.onMessage(message);
		}
		Logger2.log("<#######################################>");
	}

	@Override
	public void onMessage(ByteBuffer bytes) {
		super.onMessage(bytes);
		Logger2.log("<#######################################>");
		if (listener != null) {
			listener.onMessage(bytes);
		}
	}
}
