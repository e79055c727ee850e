package com.lidroid.xutils.util;

import android.webkit.MimeTypeMap;

/**
 * Stand-in for xUtils 2's MimeTypeUtils (xUtils 2 is not served): a file name's MIME type from its
 * extension, "application/octet-stream" when unknown.
 */
public final class MimeTypeUtils {
    private MimeTypeUtils() {
    }

    public static String getMimeType(String fileName) {
        String type = null;
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
        }
        return type == null ? "application/octet-stream" : type;
    }
}
