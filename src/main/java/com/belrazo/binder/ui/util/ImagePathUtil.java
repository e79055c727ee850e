/*
 * Converts plain strings, java.net URIs and URLs into Android Uri values, returning null for null
 * input.
 */
package com.belrazo.binder.ui.util;

import android.net.Uri;

import java.net.URI;
import java.net.URL;

public class ImagePathUtil {
    private ImagePathUtil() {
    }

    public static Uri toUri(URI uri) {
        // Only the URI's path is parsed, so its scheme, host and query are dropped.
        return uri != null && uri.getPath() != null ? Uri.parse(uri.getPath()) : null;
    }

    public static Uri toUri(String path) {
        return path == null ? null : Uri.parse(path);
    }

    public static Uri toUri(URL url) {
        return url == null ? null : Uri.parse(url.toString());
    }
}
