package com.alritro.stubs.meet;

import com.belrazo.binder.dsjava.Dsdef;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the meet's desktop-share (DS) server: a secure websocket on 127.0.0.1:{@link #PORT}
 * path /ds, speaking the Dsdef messages of com.belrazo.binder.dsjava. A presenter starts a share
 * (DS_DATA_START) under its DS id and attendees join it (DS_DATA_JOIN); each gets its answer with
 * DS_CODE_SUCCESS. The presenter's screen data (sharing info, caches, blocks, mouse) is handed on
 * to the share's attendees as sent, and kept from the last sharing info on, so a late attendee gets
 * the screen as it stands. The token ("MDS &lt;id&gt;:&lt;token&gt;") must name the share's id.
 * The meet core stand-in (MeetRequests) names this server as the meet's desktop_share_conf_ip and
 * port. Its certificate is made at start by the JDK's keytool for 127.0.0.1, and start() makes
 * this machine trust it (javax.net.ssl.trustStore), as a phone that trusts its server would.
 */
public final class DsServer {
    public static final int PORT = 18443;
    private static Relay server;

    private DsServer() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        File dir = new File(System.getProperty("java.io.tmpdir"), "ds-stand-in-" + ProcessHandle.current().pid());
        dir.mkdirs();
        File keys = new File(dir, "server.p12");
        File trust = new File(dir, "trust.p12");
        char[] password = "stand-in".toCharArray();
        keys.delete();
        dir.deleteOnExit();
        keys.deleteOnExit();
        trust.deleteOnExit();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "ds", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "30", "-storetype", "PKCS12", "-keystore", keys.getPath(),
                "-storepass", "stand-in", "-keypass", "stand-in").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, password);
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, password);
        trusted.setCertificateEntry("ds", store.getCertificate("ds"));
        try (OutputStream out = new FileOutputStream(trust)) {
            trusted.store(out, password);
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server = new Relay();
        server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(context));
        server.start();
        server.started.await(10, TimeUnit.SECONDS);
    }

    /** The server itself: each share's presenter and attendees by DS id. */
    private static final class Relay extends WebSocketServer {
        private final Map<WebSocket, String> tokens = new HashMap<>();
        private final Map<String, WebSocket> presenters = new HashMap<>();
        private final Map<String, Set<WebSocket>> attendees = new HashMap<>();
        private final Map<String, List<byte[]>> screens = new HashMap<>();
        private final CountDownLatch started = new CountDownLatch(1);

        private Relay() {
            super(new InetSocketAddress("127.0.0.1", PORT));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
            tokens.put(conn, handshake.getFieldValue("Authorization"));
        }

        @Override
        public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
            tokens.remove(conn);
            for (Set<WebSocket> set : attendees.values()) {
                set.remove(conn);
            }
            presenters.values().remove(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            // the DS protocol is binary
        }

        @Override
        public synchronized void onMessage(WebSocket conn, ByteBuffer message) {
            byte[] bytes = new byte[message.remaining()];
            message.get(bytes);
            Dsdef.DsData data;
            try {
                data = Dsdef.DsData.parseFrom(bytes);
            } catch (Exception e) {
                return;
            }
            String id = data.getDsId();
            String token = tokens.get(conn);
            boolean allowed = token != null && token.startsWith("MDS " + id + ":");
            switch (data.getType()) {
                case DS_DATA_START:
                    if (allowed) {
                        presenters.put(id, conn);
                        screens.put(id, new ArrayList<byte[]>());
                    }
                    answer(conn, data, allowed);
                    break;
                case DS_DATA_JOIN:
                    if (allowed) {
                        attendees.computeIfAbsent(id, k -> new HashSet<WebSocket>()).add(conn);
                    }
                    answer(conn, data, allowed);
                    if (allowed && screens.containsKey(id)) {
                        for (byte[] screen : screens.get(id)) {
                            conn.send(screen);
                        }
                    }
                    break;
                case DS_DATA_LEAVE:
                    if (attendees.containsKey(id)) {
                        attendees.get(id).remove(conn);
                    }
                    answer(conn, data, true);
                    break;
                case DS_DATA_STOP:
                    if (conn.equals(presenters.get(id))) {
                        presenters.remove(id);
                        screens.remove(id);
                    }
                    answer(conn, data, true);
                    break;
                default:
                    // the presenter's screen data goes to the share's attendees
                    String share = null;
                    for (Map.Entry<String, WebSocket> e : presenters.entrySet()) {
                        if (e.getValue().equals(conn)) {
                            share = e.getKey();
                        }
                    }
                    if (share == null) {
                        break;
                    }
                    if (data.hasSharingInfo()) {
                        screens.get(share).clear();
                    }
                    screens.get(share).add(bytes);
                    for (WebSocket attendee : attendees.getOrDefault(share, new HashSet<WebSocket>())) {
                        attendee.send(bytes);
                    }
                    break;
            }
        }

        private static void answer(WebSocket conn, Dsdef.DsData request, boolean ok) {
            conn.send(Dsdef.DsData.newBuilder().setType(request.getType()).setDsId(request.getDsId())
                    .setSequence(request.getSequence())
                    .setCode(ok ? Dsdef.DsDataCode.DS_CODE_SUCCESS : Dsdef.DsDataCode.DS_CODE_NOT_AUTHORIZED)
                    .build().toByteArray());
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                started.countDown();
            }
        }
    }
}
