package com.unitt.framework.websocket;

/**
 * Stand-in for unitt's WebSocketHandshake (the unitt websocket library is not served): the client
 * side of the opening handshake. A subclass may give its own Sec-WebSocket-Key; null lets the
 * websocket library make one.
 */
public class WebSocketHandshake {
    private final WebSocketConnectConfig config;

    public WebSocketHandshake(WebSocketConnectConfig config) {
        this.config = config;
    }

    protected String getClientSecKey() {
        return null;
    }

    public WebSocketConnectConfig getServerConfig() {
        return config;
    }

    String clientSecKey() {
        return getClientSecKey();
    }
}
