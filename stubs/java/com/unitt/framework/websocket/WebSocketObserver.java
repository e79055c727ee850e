package com.unitt.framework.websocket;

import java.util.List;

/**
 * Stand-in for unitt's WebSocketObserver (the unitt websocket library is not served; the stand-in
 * hands on to Java-WebSocket): the events of one websocket connection.
 */
public interface WebSocketObserver {
    void onOpen(String aProtocol, List<String> aExtensions);

    void onTextMessage(String aMessage);

    void onBinaryMessage(byte[] aMessage);

    void onClose(int aStatusCode, String aMessage, Exception aException);

    void onError(Exception aException);

    void onPing(String aMessage);

    void onPong(String aMessage);

    /** Any data came in (a message, ping or pong). */
    void onReceiveData();

    void onProxyAuthFailed();
}
