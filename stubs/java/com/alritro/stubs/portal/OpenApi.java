package com.alritro.stubs.portal;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in (part of the portal server): the open API at /openapi. The query carries i (the API),
 * appkey, timestamp, sign and the optional g, v, format, signer, sid; the body carries the
 * parameters (form or multipart). The sign is checked with the app's secret: over all parameters
 * but sign, sorted by name, name+value joined; hmac = HmacMD5 keyed by the secret, md5 =
 * MD5(secret+text+secret), upper-case hex. Answers are JSON; failures carry errorCode and msg.
 * API: "com.alritro.meap.api.statistic.open.IFileOpenApi.upload" stores the file part and answers
 * its fileToken.
 */
public final class OpenApi {
    private OpenApi() {
    }

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>(PortalServer.query(ex, StandardCharsets.UTF_8));
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), params, files, fileNames);
        } else if (body.length > 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        JSONObject answer = new JSONObject();
        try {
            String secret = PortalState.get().openApiApps.get(String.valueOf(params.get("appkey")));
            if (secret == null) {
                fail(answer, "21", "unknown appkey");
            } else if (!sign(params, secret, params.get("signer")).equals(params.get("sign"))) {
                fail(answer, "25", "invalid sign");
            } else if ("com.alritro.meap.api.statistic.open.IFileOpenApi.upload".equals(params.get("i")) && files.containsKey("file")) {
                answer.put("fileToken", PortalState.get().storeFile(fileNames.get("file"), files.get("file")).token);
            } else {
                fail(answer, "22", "unknown api " + params.get("i"));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        PortalServer.send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void fail(JSONObject answer, String code, String msg) throws Exception {
        answer.put("errorCode", code);
        answer.put("msg", msg);
    }

    static String sign(Map<String, String> params, String secret, String signer) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                text.append(e.getKey()).append(e.getValue());
            }
        }
        byte[] digest;
        if (signer == null || "hmac".equalsIgnoreCase(signer)) {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            digest = mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            digest = MessageDigest.getInstance("MD5").digest((secret + text + secret).getBytes(StandardCharsets.UTF_8));
        }
        return PortalCrypto.hex(digest).toUpperCase();
    }

    /** splits a multipart body into text parameters and file parts */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files, Map<String, String> names) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name == null) {
                continue;
            }
            if (fileName != null) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                names.put(name, fileName);
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
