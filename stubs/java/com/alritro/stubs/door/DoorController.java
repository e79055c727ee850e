package com.alritro.stubs.door;

import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

/**
 * Stand-in for the door controllers' socket that a phone reaches on a door's Wi-Fi access point
 * (here on 127.0.0.1, port 18091, the port the app's WifiOpenExecutor uses): for each
 * {"sn", "key"} it answers {"code"}: 0 opened, 2 key refused (not issued for this door, or
 * withdrawn), 5 no such door. The keys are those that DoorServer issued.
 */
public final class DoorController extends WebSocketServer {
    public static final int PORT = 18091;

    private DoorController() {
        super(new InetSocketAddress("127.0.0.1", PORT));
        setReuseAddr(true);
    }

    static void open() {
        new DoorController().start();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        int code;
        try {
            JSONObject request = new JSONObject(message);
            code = DoorServer.check(request.getString("sn"), request.getString("key"));
        } catch (Exception e) {
            code = 3;
        }
        conn.send("{\"code\":" + code + "}");
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("door controller: " + ex);
    }

    @Override
    public void onStart() {
    }
}
