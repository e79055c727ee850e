package com.radaee.pdf;

import android.content.Context;

/**
 * Stand-in for the radaee PDF library's set-up (the library is native and not served). There is
 * nothing to load, so it always succeeds.
 */
public class Global {
    public static boolean Init(Context context) {
        return true;
    }
}
