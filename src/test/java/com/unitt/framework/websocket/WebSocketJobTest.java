package com.unitt.framework.websocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alritro.park.Wait;
import com.belrazo.binder.dsjava.DSClientSocketSink;
import com.belrazo.binder.websocket.XeBinderWebSocket;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The sharing socket: XeBinderWebSocket connects through the unitt API (on Java-WebSocket) with
 * the caller's handshake headers and key, hands binary frames both ways and reports the close.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebSocketJobTest {
    private final BlockingQueue<String> handshakes = new LinkedBlockingQueue<>();
    private final WebSocketServer echo = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            handshakes.add(handshake.getFieldValue("Sec-WebSocket-Key") + " " + handshake.getFieldValue("Cookie"));
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            conn.send(message);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            handshakes.add("started");
        }
    };

    @After
    public void stop() throws Exception {
        echo.stop(1000);
    }

    private static void await(Callable<Boolean> condition) {
        Wait.until("the websocket", condition, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        });
    }

    @Test
    public void connectsWithTheGivenKeyEchoesBinaryFramesAndReportsTheClose() throws Exception {
        echo.start();
        assertEquals("started", handshakes.poll(5, TimeUnit.SECONDS));
        final StringBuilder events = new StringBuilder();
        final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        DSClientSocketSink sink = new DSClientSocketSink() {
            @Override
            public void onConnect(Reason reason, DSClientSocketSink socket) {
                events.append("connect ");
            }

            @Override
            public void onProxyAuthFailed(DSClientSocketSink socket) {
                events.append("proxy ");
            }

            @Override
            public void onDisconnect(Reason reason, DSClientSocketSink socket) {
                events.append("disconnect ");
            }

            @Override
            public void onReceive(byte[] data, DSClientSocketSink socket) {
                received.add(data);
            }
        };
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "roster-1");
        headers.put("Sec-WebSocket-Key", "dGhlIHNhbXBsZSBub25jZQ==");
        XeBinderWebSocket socket = new XeBinderWebSocket();
        socket.connect("ws://127.0.0.1:" + echo.getPort() + "/ds", sink, headers);
        await(() -> events.toString().equals("connect "));
        assertEquals("dGhlIHNhbXBsZSBub25jZQ== roster-1", handshakes.poll(5, TimeUnit.SECONDS));

        socket.send(new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, received.poll(5, TimeUnit.SECONDS));

        socket.disconnect();
        await(() -> events.toString().equals("connect disconnect "));
    }
}
