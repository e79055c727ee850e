package com.unitt.framework.websocket;

/**
 * Stand-in for unitt's WebSocket (the unitt websocket library is not served): a client websocket
 * connection.
 */
public interface WebSocket {
    void open();

    void close();

    void sendMessage(String aMessage);

    void sendMessage(byte[] aMessage);

    void ping(String aMessage);
}
