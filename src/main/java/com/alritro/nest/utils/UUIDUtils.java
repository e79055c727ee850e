package com.alritro.nest.utils;

import java.util.UUID;

/**
 * 唯一标识
 */
public class UUIDUtils {

    /** A new random id (32 hex digits). */
    public static String getIqId() {
        // Removing the four dashes of the 36-character form leaves 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
