package com.lidroid.xutils.util;

import java.io.Closeable;

/**
 * Stand-in for xUtils 2's IOUtils (xUtils 2 is not served): closing without throwing.
 */
public final class IOUtils {
    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
                // quietly
            }
        }
    }
}
