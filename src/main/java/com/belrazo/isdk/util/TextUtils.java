package com.belrazo.isdk.util;

public class TextUtils {
    /**
     * Whitespace-only text is not empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
