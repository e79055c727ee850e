package com.unitt.framework.websocket.simple;

import com.unitt.framework.websocket.WebSocket;
import com.unitt.framework.websocket.WebSocketClientConnection;
import com.unitt.framework.websocket.WebSocketConnectConfig;
import com.unitt.framework.websocket.WebSocketObserver;

/**
 * Stand-in for unitt's SimpleSocketFactory (the unitt websocket library is not served): a client
 * connection with the default handshake.
 */
public final class SimpleSocketFactory {
    private SimpleSocketFactory() {
    }

    public static WebSocket create(WebSocketConnectConfig config, WebSocketObserver observer) {
        return new WebSocketClientConnection(observer, new NetworkSocket(), config);
    }
}
