package com.alritro.stubs.push;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the push server, on 127.0.0.1:2502 (the port the app gives the push SDK; the host
 * is the app's push_server_host setting). A line protocol: an engine's "AUTH appId accountId"
 * gets a registration id (the same one for the same app and account) as "REG appId regId 0",
 * "UNAUTH" drops it ("UNREG appId regId 0"); a sender's "SEND regId base64" is delivered to the
 * engine holding that id as "MSG appId base64" and answered "OK" (or "NOREG").
 */
public final class PushServer {
    public static final int PORT = 2502;
    private static final Map<String, String> REG_IDS = new HashMap<String, String>();
    private static final Map<String, PrintWriter> ENGINES = new HashMap<String, PrintWriter>();
    private static final Map<String, String> APP_OF = new HashMap<String, String>();

    private PushServer() {
    }

    public static void start() throws IOException {
        final ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> serve(s), "push-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "push-server");
        accept.setDaemon(true);
        accept.start();
    }

    private static void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split(" ");
                synchronized (PushServer.class) {
                    if ("AUTH".equals(f[0]) && f.length == 3) {
                        String regId = REG_IDS.computeIfAbsent(f[1] + ":" + f[2], k -> UUID.randomUUID().toString().replace("-", ""));
                        ENGINES.put(regId, out);
                        APP_OF.put(regId, f[1]);
                        out.println("REG " + f[1] + " " + regId + " 0");
                    } else if ("UNAUTH".equals(f[0]) && f.length == 3) {
                        String regId = REG_IDS.remove(f[1] + ":" + f[2]);
                        if (regId != null) {
                            ENGINES.remove(regId);
                            out.println("UNREG " + f[1] + " " + regId + " 0");
                        }
                    } else if ("SEND".equals(f[0]) && f.length == 3) {
                        PrintWriter engine = ENGINES.get(f[1]);
                        if (engine == null) {
                            out.println("NOREG");
                        } else {
                            engine.println("MSG " + APP_OF.get(f[1]) + " " + f[2]);
                            out.println("OK");
                        }
                    }
                }
            }
        } catch (IOException e) {
            // connection closed
        }
    }
}
