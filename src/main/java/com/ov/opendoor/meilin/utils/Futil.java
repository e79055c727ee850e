package com.ov.opendoor.meilin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 门禁接口请求：表单POST，返回的JSON对象以what交给Handler。
 * 设置 opendoor.api.host（如 http://127.0.0.1:8080/）时，请求发往该地址，路径不变。
 */
public class Futil {
    private static final String TAG = "Futil";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void xutils(final String url, final Map<String, String> map, final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject(post(url, map));
                    Message message = handler.obtainMessage(what);
                    message.obj = result;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Log.e(TAG, "request " + map.get("action") + " failed", e);
                    Message message = handler.obtainMessage(what);
                    message.obj = new JSONObject();
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    private static String post(String url, Map<String, String> map) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        String host = System.getProperty("opendoor.api.host");
        if (host != null) {
            URL given = new URL(url);
            url = new URL(new URL(host), given.getFile()).toString();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buffer.write(b, 0, n);
        }
        in.close();
        conn.disconnect();
        return buffer.toString("UTF-8");
    }
}
