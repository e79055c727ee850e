package com.unitt.framework.websocket;

/**
 * Stand-in for unitt's HandshakeHeader (the unitt websocket library is not served): one header of
 * the opening handshake.
 */
public class HandshakeHeader {
    private final String key;
    private final String value;

    public HandshakeHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
