package com.alritro.stubs.core;

import java.io.File;

/**
 * Stand-in: Java side of the native crash logger (stubs/native/mxcrash.c). It writes no crash
 * dumps: it only makes the log folder that the SDK later scans for them.
 */
public final class MxCrash {
    private MxCrash() {
    }

    public static int init(String logDir) {
        if (logDir == null) {
            return -1;
        }
        File dir = new File(logDir);
        return dir.isDirectory() || dir.mkdirs() ? 0 : -1;
    }
}
