package com.alritro.nest.light.wifi;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Wi-Fi门户认证: asks for a web page; on a Wi-Fi that wants a sign-in the portal answers with a
 * redirect to its login page, whose form is filled in with the user's name and password and
 * sent. The portal answers with JSON (WebResponse).
 */
public class WebUtil {

    /** Any plain http page: only a captive portal answers it with a redirect. */
    private static final String PROBE_URL = "http://www.homepage.example/";

    /**
     * This keeps the login page address from the last get(), so parse can resolve a relative form
     * action. It is static, so all callers share it.
     */
    private static String loginPageUrl;

    public static class WebResponse {
        public String result;
        public String msg;
    }

    /**
     * The portal's login page. Throws WebAuthException(0) when the page comes back unredirected:
     * the network is already open.
     */
    public static String get() throws IOException, WebAuthException {
        HttpURLConnection conn = (HttpURLConnection) new URL(PROBE_URL).openConnection();
        // Redirects are not followed, because the redirect itself shows that a portal intercepted
        // the request.
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        int code = conn.getResponseCode();
        String location = conn.getHeaderField("Location");
        conn.disconnect();
        // Only a 3xx response with a Location header counts as a portal. A 200, or a 302 without
        // Location, throws WebAuthException(0).
        if (code < 300 || code >= 400 || location == null) {
            throw new WebAuthException(0);
        }
        loginPageUrl = location;
        HttpURLConnection page = (HttpURLConnection) new URL(location).openConnection();
        try {
            // Unlike the probe, this connection follows redirects and sets no timeouts.
            return read(page.getInputStream());
        } finally {
            page.disconnect();
        }
    }

    /**
     * The login form of the page filled in: { form action URL, form body }. Hidden fields keep
     * their values, the password field gets password and the other text field the user name.
     */
    public static String[] parse(String html, String username, String password) throws IOException {
        // The base URL lets absUrl resolve a relative action. Without an earlier get(), a relative
        // action such as "/login" resolves to an empty string.
        Document doc = Jsoup.parse(html, loginPageUrl == null ? "" : loginPageUrl);
        // Only the first form on the page is filled in.
        Element form = doc.selectFirst("form");
        if (form == null) {
            throw new IOException("no login form");
        }
        StringBuilder body = new StringBuilder();
        for (Element input : form.select("input[name]")) {
            String type = input.attr("type").toLowerCase();
            String value;
            if ("password".equals(type)) {
                value = password;
            } else if ("text".equals(type) || type.length() == 0) {
                value = username;
            } else if ("hidden".equals(type)) {
                value = input.attr("value");
            } else {
                // Checkboxes, submit buttons and other input types are left out of the body.
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            // Names and values are form-encoded: "a@b c" becomes "a%40b+c".
            body.append(URLEncoder.encode(input.attr("name"), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        }
        // absUrl returns an empty string when the action can't be resolved.
        return new String[]{form.absUrl("action"), body.toString()};
    }

    /** Sends the form; returns the portal's answer. */
    public static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        try {
            // getInputStream throws an IOException on an error status, so a rejected login
            // surfaces as an exception rather than as text.
            return read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // The body is decoded as UTF-8 whatever charset the server declares.
        return bytes.toString("UTF-8");
    }
}
