package com.alritro.stubs.portal;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/**
 * Stand-in: the portal server (MEAP service, file centre, open API) on 127.0.0.1:18080, the
 * address the manifest's MEAP_SERVER_HOST / MEAP_SERVER_HOSTS / HTTP_FILE_CENTRE name.
 * <ul>
 * <li>/meap/service: service calls. The body (or the GET parameter req) is the request node
 * {"req":[{"h":[{interface, method, deviceId, appToken, reg}],"b":[{parameters}]}]}, gzip'ed when
 * header gizp is true, encrypted (Base64) when header cipher is desede (key appToken+salt+deviceId)
 * or rsa (the device's private key; decrypted here with its public key), signed in header
 * X-Security-Sign with MD5(salt+json+salt). Type.URL requests put sign/zip/cipher in header X-URL.
 * The device is named by header X-Device-Id. Calls other than registration need a verified
 * device whose appToken the head carries (else code 209). The answer is
 * {"res":[{"h":[{code}],"b":[{"r":[{...}]}]}]} or, on error, "e":[{case, message, details}],
 * ciphered and zipped as asked and signed with the device's salt once the device is verified.</li>
 * <li>/fc/file.jws: the file centre ({@link FileCentre}).</li>
 * <li>/openapi: the open API ({@link OpenApi}).</li>
 * </ul>
 * Each interface's methods are answered by one service class; {@link #SERVICES} lists them.
 * To answer a new call, write a class with {@code public static void register(PortalServer.Registry r)}
 * that calls {@code r.add(interface, method, handler)}, and add its name in your part's section of
 * {@link #SERVICES}. Handlers read {@link Call} and the shared {@link PortalState}.
 */
public final class PortalServer {
    public static final int PORT = 18080;
    public static final String SERVICE_PATH = "/meap/service";

    private static final String[] SERVICES = {
        "com.alritro.stubs.portal.RegService",
        "com.alritro.stubs.portal.SsoService",
        "com.alritro.stubs.portal.UserCenterService",
        "com.alritro.stubs.portal.PortalInfoService",
        "com.alritro.stubs.portal.AppService",
        "com.alritro.stubs.portal.MiscService",
        "com.alritro.stubs.portal.ParkService",
        "com.alritro.stubs.portal.MarketFeatureService",
        "com.alritro.stubs.portal.MessageBoxService",
        "com.alritro.stubs.portal.ParkCompanyService",
        "com.alritro.stubs.portal.FilerService",
        "com.alritro.stubs.portal.StatisticsApp",
        "com.alritro.stubs.portal.DoorApp",
    };

    /** a service call: head, parameters, the calling device and the state */
    public static final class Call {
        public final Node head;
        public final Node body;
        public final PortalState.Device device;
        public final PortalState state = PortalState.get();

        Call(Node head, Node body, PortalState.Device device) {
            this.head = head;
            this.body = body;
            this.device = device;
        }

        public String param(String name) {
            return body.text(name);
        }

        /** the user of the ssoTicket parameter (code 2002 when the ticket is missing or expired) */
        public PortalState.User user() throws ServiceError {
            String ticket = param("ssoTicket");
            PortalState.User u = state.userOfTicket(ticket);
            if (u == null) {
                throw new ServiceError(2002, "ERR_LOGGED_REQUIRED", "ticket expired");
            }
            return u;
        }
    }

    /** an answer with a non-zero code */
    public static final class ServiceError extends Exception {
        private static final long serialVersionUID = 1L;
        public final int code;
        public final String caseName;

        public ServiceError(int code, String caseName, String message) {
            super(message);
            this.code = code;
            this.caseName = caseName;
        }
    }

    /** answers one interface method: returns the response node "r" (may be empty) */
    public interface Handler {
        Node handle(Call call) throws ServiceError;
    }

    /** where services add their handlers */
    public static final class Registry {
        private final Map<String, Handler> handlers = new HashMap<>();

        public void add(String iface, String method, Handler handler) {
            handlers.put(iface + "#" + method, handler);
        }

        Handler find(String iface, String method) {
            return handlers.get(iface + "#" + method);
        }
    }

    private static final Registry REGISTRY = new Registry();
    private static HttpServer server;

    private PortalServer() {
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        for (String name : SERVICES) {
            try {
                Class.forName(name).getMethod("register", Registry.class).invoke(null, REGISTRY);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("portal service " + name, e);
            }
        }
        // another test run on this machine may hold the port for a while: wait for it up to a minute
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (IOException e) {
                if (attempt >= 60) {
                    throw new IllegalStateException("portal server cannot listen on " + PORT, e);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException(interrupted);
                }
            }
        }
        server.createContext(SERVICE_PATH, PortalServer::service);
        server.createContext("/fc/file.jws", FileCentre::handle);
        server.createContext("/openapi", OpenApi::handle);
        server.createContext("/", PortalServer::page);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    static Map<String, String> query(HttpExchange ex, java.nio.charset.Charset charset) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
        }
        return q;
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** a small page for web views that open the portal's home */
    private static void page(HttpExchange ex) throws IOException {
        byte[] html = "<html><body><h1>Alritro Portal</h1></body></html>".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        send(ex, 200, html);
    }

    private static void refuse(HttpExchange ex, String reason) throws IOException {
        ex.getResponseHeaders().set("X-Reason", Base64.getEncoder().encodeToString(reason.getBytes(StandardCharsets.UTF_8)));
        send(ex, 400, new byte[0]);
    }

    private static void service(HttpExchange ex) throws IOException {
        try {
            serviceCall(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            refuse(ex, "ERR_SERVICE_INTERNAL_EXCEPTION");
        }
    }

    private static void serviceCall(HttpExchange ex) throws IOException {
        Headers h = ex.getRequestHeaders();
        boolean typeUrl = h.getFirst("X-URL") != null;
        String sign;
        String cipher;
        boolean zip;
        if (typeUrl) {
            Map<String, String> flags = new HashMap<>();
            String xurl = h.getFirst("X-URL");
            int q = xurl.indexOf('?');
            if (q >= 0) {
                for (String pair : xurl.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        flags.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
            sign = flags.get("sign");
            cipher = flags.getOrDefault("cipher", "no");
            zip = "gzip".equals(flags.get("zip"));
        } else {
            sign = h.getFirst("X-Security-Sign");
            cipher = h.getFirst("cipher") == null ? "no" : h.getFirst("cipher");
            zip = "true".equals(h.getFirst("gizp"));
        }
        byte[] data;
        if ("GET".equals(ex.getRequestMethod())) {
            String req = query(ex, StandardCharsets.ISO_8859_1).get("req");
            data = req == null ? new byte[0] : req.getBytes(StandardCharsets.ISO_8859_1);
        } else {
            data = ex.getRequestBody().readAllBytes();
        }
        String deviceId = h.getFirst("X-Device-Id");
        PortalState.Device device = deviceId == null ? null : PortalState.get().devices.get(deviceId);
        String json;
        try {
            if (zip) {
                data = PortalCrypto.gunzip(data);
            }
            if ("desede".equals(cipher) || "rsa".equals(cipher)) {
                if (device == null || !device.verified) {
                    refuse(ex, "ERR_CIPHER_REQUIRED");
                    return;
                }
                byte[] raw = Base64.getMimeDecoder().decode(data);
                data = "desede".equals(cipher)
                        ? PortalCrypto.des3(Cipher.DECRYPT_MODE, raw, device.appToken + device.salt + device.deviceId)
                        : PortalCrypto.rsa(Cipher.DECRYPT_MODE, raw, device.publicKey);
            }
            json = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            refuse(ex, "ERR_DECRYPTION_FAILED");
            return;
        }
        if (sign != null) {
            if (device == null || device.salt == null || !sign.equals(PortalCrypto.md5Hex(device.salt + json + device.salt))) {
                refuse(ex, "ERR_INVALID_SIGN");
                return;
            }
        }
        Node req;
        try {
            req = Node.parse(json);
        } catch (IOException e) {
            refuse(ex, "ERR_FORMAT_INCORRECT");
            return;
        }
        Node head = req.first("h") == null ? new Node("h") : req.first("h");
        Node body = req.first("b") == null ? new Node("b") : req.first("b");
        String iface = head.text("interface");
        String method = head.text("method");
        Node answer = new Node("res");
        Node answerHead = answer.child("h");
        Node answerBody = answer.child("b");
        Handler handler = REGISTRY.find(iface, method);
        try {
            if (handler == null) {
                throw new ServiceError(404, "ERR_SERVICE_NOT_FOUND", "no service " + iface + "." + method);
            }
            if (!RegService.INTERFACE.equals(iface)) {
                if (device == null || !device.verified || !device.appToken.equals(head.text("appToken"))) {
                    throw new ServiceError(209, "ERR_APPTOKEN_VERIFY", "device not registered");
                }
            }
            Node r = handler.handle(new Call(head, body, device));
            answerHead.i("code", 0);
            answerBody.add(r == null ? new Node("r") : r.as("r"));
        } catch (ServiceError e) {
            answerHead.i("code", e.code);
            answerBody.child("e").s("case", e.caseName).s("message", e.getMessage()).s("details", iface + "." + method);
        }
        reply(ex, answer.toJson(), typeUrl, cipher, zip, PortalState.get().devices.get(deviceId == null ? "" : deviceId));
    }

    private static void reply(HttpExchange ex, String json, boolean typeUrl, String cipher, boolean zip, PortalState.Device device) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        String sign = device != null && device.verified && device.salt != null ? PortalCrypto.md5Hex(device.salt + json + device.salt) : null;
        try {
            if ("desede".equals(cipher)) {
                data = Base64.getEncoder().encode(PortalCrypto.des3(Cipher.ENCRYPT_MODE, data, device.appToken + device.salt + device.deviceId));
            } else if ("rsa".equals(cipher)) {
                data = Base64.getEncoder().encode(PortalCrypto.rsa(Cipher.ENCRYPT_MODE, data, device.publicKey));
            }
            if (zip) {
                data = PortalCrypto.gzip(data);
            }
        } catch (Exception e) {
            refuse(ex, "ERR_ENCRYPTION_FAILED");
            return;
        }
        Headers out = ex.getResponseHeaders();
        out.set("Content-Type", "application/json;charset=UTF-8");
        if (typeUrl) {
            StringBuilder x = new StringBuilder(SERVICE_PATH).append("?forward=false&cipher=").append(cipher);
            if (sign != null) {
                x.append("&sign=").append(sign);
            }
            if (zip) {
                x.append("&zip=gzip");
            }
            out.set("X-URL", x.toString());
        } else {
            out.set("X-Format", "false");
            out.set("cipher", cipher);
            out.set("gizp", String.valueOf(zip));
            if (sign != null) {
                out.set("X-Security-Sign", sign);
            }
        }
        send(ex, 200, data);
    }
}
