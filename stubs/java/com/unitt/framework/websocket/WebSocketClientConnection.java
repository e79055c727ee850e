package com.unitt.framework.websocket;

import com.unitt.framework.websocket.simple.NetworkSocket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ClientHandshakeBuilder;
import org.java_websocket.handshake.ServerHandshake;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for unitt's WebSocketClientConnection (the unitt websocket library is not served): a
 * client websocket that hands on to Java-WebSocket. open() connects in the background with the
 * config's headers and proxy, and the Sec-WebSocket-Key of {@link #getHandshake()} when it gives
 * one; every message, ping and pong is reported to the observer. A failure is reported once as
 * onError (not followed by onClose).
 */
public class WebSocketClientConnection implements WebSocket {
    private final WebSocketObserver observer;
    private final WebSocketConnectConfig config;
    private WebSocketClient client;
    private volatile boolean errorReported;

    public WebSocketClientConnection(WebSocketObserver observer, NetworkSocket socket, WebSocketConnectConfig config) {
        this.observer = observer;
        this.config = config;
    }

    protected WebSocketHandshake getHandshake() {
        return new WebSocketHandshake(config);
    }

    @Override
    public synchronized void open() {
        final String key = getHandshake().clientSecKey();
        Map<String, String> headers = new HashMap<>();
        for (HandshakeHeader header : config.getClientHeaders()) {
            if (!"Sec-WebSocket-Key".equalsIgnoreCase(header.getKey())) {
                headers.put(header.getKey(), header.getValue());
            }
        }
        Draft_6455 draft = new Draft_6455() {
            @Override
            public ClientHandshakeBuilder postProcessHandshakeRequestAsClient(ClientHandshakeBuilder request) {
                super.postProcessHandshakeRequestAsClient(request);
                if (key != null) {
                    request.put("Sec-WebSocket-Key", key);
                }
                return request;
            }

            @Override
            public Draft_6455 copyInstance() {
                return this;
            }
        };
        client = new WebSocketClient(config.getUrl(), draft, headers, 0) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                List<String> extensions = new ArrayList<>();
                String extensionHeader = handshake.getFieldValue("Sec-WebSocket-Extensions");
                for (String extension : extensionHeader.split(",")) {
                    if (!extension.trim().isEmpty()) {
                        extensions.add(extension.trim());
                    }
                }
                String protocol = handshake.getFieldValue("Sec-WebSocket-Protocol");
                observer.onOpen(protocol.isEmpty() ? null : protocol, extensions);
            }

            @Override
            public void onMessage(String message) {
                observer.onReceiveData();
                observer.onTextMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                observer.onReceiveData();
                observer.onBinaryMessage(data);
            }

            @Override
            public void onWebsocketPing(org.java_websocket.WebSocket conn, Framedata f) {
                super.onWebsocketPing(conn, f);
                observer.onReceiveData();
                observer.onPing(text(f));
            }

            @Override
            public void onWebsocketPong(org.java_websocket.WebSocket conn, Framedata f) {
                observer.onReceiveData();
                observer.onPong(text(f));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (!errorReported) {
                    observer.onClose(code, reason, null);
                }
            }

            @Override
            public void onError(Exception ex) {
                if (!errorReported) {
                    errorReported = true;
                    if (ex.getMessage() != null && ex.getMessage().contains("407")) {
                        observer.onProxyAuthFailed();
                    }
                    observer.onError(ex);
                }
            }
        };
        if (config.getProxyHost() != null && config.getProxyHost().length() > 0) {
            client.setProxy(new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(config.getProxyHost(), config.getProxyPort())));
        }
        client.connect();
    }

    private static String text(Framedata frame) {
        ByteBuffer payload = frame.getPayloadData().duplicate();
        byte[] data = new byte[payload.remaining()];
        payload.get(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public synchronized void close() {
        if (client != null) {
            client.close();
        }
    }

    @Override
    public synchronized void sendMessage(String message) {
        try {
            client.send(message);
        } catch (WebsocketNotConnectedException e) {
            // not open (yet or any more): the observer hears of it through onClose / onError
        }
    }

    @Override
    public synchronized void sendMessage(byte[] message) {
        try {
            client.send(message);
        } catch (WebsocketNotConnectedException e) {
            // not open (yet or any more): the observer hears of it through onClose / onError
        }
    }

    @Override
    public synchronized void ping(String message) {
        try {
            PingFrame ping = new PingFrame();
            ping.setPayload(ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)));
            client.sendFrame(ping);
        } catch (WebsocketNotConnectedException e) {
            // not open (yet or any more)
        }
    }
}
