package com.alritro.nest.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络流: the body of a GET of the address, or null when it can't be had.
 */
public class HttpUtils {

    public static InputStream getStreamFromURL(String address) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            // Ten seconds each for the connect and for every read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status but 200 gives null, other 2xx codes included.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            // The caller owns the stream and must close it.
            return conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
