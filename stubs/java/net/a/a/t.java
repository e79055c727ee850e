package net.a.a;

import android.os.Environment;

/**
 * Stand-in for the file explorer library's utilities (an obfuscated library, not served):
 * {@link #a()} tells whether the shared storage the explorer browses is mounted.
 */
public final class t {
    private t() {
    }

    public static boolean a() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
