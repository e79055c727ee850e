package com.unitt.framework.websocket.simple;

/**
 * Stand-in for unitt's NetworkSocket (the unitt websocket library is not served): the transport of
 * a connection; here Java-WebSocket's own socket does the transport, so it carries nothing.
 */
public class NetworkSocket {
}
