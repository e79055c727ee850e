package com.alritro.stubs.portal;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Stand-in (part of the portal server): the file centre at /fc/file.jws.
 * <ul>
 * <li>handler=download&amp;token=T: the file, with Content-Disposition's filename; "Range: bytes=N-"
 * gives 206 and the rest from N.</li>
 * <li>handler=apply&amp;fileId=F: 200 and the bytes received so far of upload F, or 404.</li>
 * <li>handler=upload&amp;name&amp;size&amp;signature&amp;fileId&amp;extension, body = the first bytes: starts
 * upload F.</li>
 * <li>handler=resume&amp;offset&amp;fileId, body = the next bytes from offset.</li>
 * </ul>
 * An upload answers 200 with the new file token once all size bytes are in and their MD5 is the
 * signature (400 when it is not), and 206 with the count received while bytes are missing.
 */
public final class FileCentre {
    private FileCentre() {
    }

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = PortalServer.query(ex, StandardCharsets.UTF_8);
        String handler = q.get("handler");
        PortalState s = PortalState.get();
        if ("download".equals(handler)) {
            download(ex, s.files.get(String.valueOf(q.get("token"))));
        } else if ("apply".equals(handler)) {
            PortalState.Upload u = s.uploads.get(String.valueOf(q.get("fileId")));
            ex.getRequestBody().readAllBytes();
            if (u == null) {
                PortalServer.send(ex, 404, new byte[0]);
            } else {
                PortalServer.send(ex, 200, String.valueOf(u.data.size()).getBytes(StandardCharsets.UTF_8));
            }
        } else if ("upload".equals(handler)) {
            PortalState.Upload u = new PortalState.Upload();
            u.fileId = q.get("fileId");
            u.name = q.get("name");
            u.size = Long.parseLong(q.get("size"));
            u.signature = q.get("signature");
            s.uploads.put(u.fileId, u);
            receive(ex, u, ex.getRequestBody().readAllBytes());
        } else if ("resume".equals(handler)) {
            PortalState.Upload u = s.uploads.get(String.valueOf(q.get("fileId")));
            byte[] body = ex.getRequestBody().readAllBytes();
            if (u == null) {
                PortalServer.send(ex, 404, new byte[0]);
            } else if (Long.parseLong(q.get("offset")) != u.data.size()) {
                PortalServer.send(ex, 409, String.valueOf(u.data.size()).getBytes(StandardCharsets.UTF_8));
            } else {
                receive(ex, u, body);
            }
        } else {
            PortalServer.send(ex, 400, new byte[0]);
        }
    }

    private static void receive(HttpExchange ex, PortalState.Upload u, byte[] body) throws IOException {
        synchronized (u) {
            if (u.token != null) {
                PortalServer.send(ex, 200, u.token.getBytes(StandardCharsets.UTF_8));
                return;
            }
            u.data.write(body);
            if (u.data.size() < u.size) {
                PortalServer.send(ex, 206, String.valueOf(u.data.size()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] all = u.data.toByteArray();
            String md5;
            try {
                md5 = PortalCrypto.hex(MessageDigest.getInstance("MD5").digest(all));
            } catch (Exception e) {
                throw new IOException(e);
            }
            if (all.length != u.size || !md5.equalsIgnoreCase(u.signature)) {
                PortalState.get().uploads.remove(u.fileId);
                PortalServer.send(ex, 400, "ERR_FILE_VERIFY_FAIL".getBytes(StandardCharsets.UTF_8));
                return;
            }
            u.token = PortalState.get().storeFile(u.name, all).token;
            PortalServer.send(ex, 200, u.token.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void download(HttpExchange ex, PortalState.StoredFile f) throws IOException {
        if (f == null) {
            PortalServer.send(ex, 404, new byte[0]);
            return;
        }
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring("bytes=".length(), range.indexOf('-'));
            from = Math.min(Long.parseLong(start.trim()), f.data.length);
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(f.name, StandardCharsets.UTF_8) + "\"");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        byte[] part = java.util.Arrays.copyOfRange(f.data, (int) from, f.data.length);
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (f.data.length - 1) + "/" + f.data.length);
            PortalServer.send(ex, 206, part);
        } else {
            PortalServer.send(ex, 200, part);
        }
    }
}
