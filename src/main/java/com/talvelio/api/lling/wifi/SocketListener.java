package com.talvelio.api.lling.wifi;

import java.nio.ByteBuffer;

import org.java_websocket.handshake.ServerHandshake;

/**
 * Receives the door socket's events from SocketClient.
 */
public interface SocketListener {
	void onOpen(ServerHandshake handshake);

	void onClose(int code, String reason, boolean remote);

	void onError(Exception ex);

	void onMessage(String message);

	/**
	 * Binary frames. WifiOpenExecutor ignores these and reads only text answers.
	 */
	void onMessage(ByteBuffer bytes);
}
