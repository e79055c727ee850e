package com.radaee.pdf;

import android.content.Context;

/**
 * Stand-in for the radaee PDF library's set-up (the library is native and not served). A licensed
 * library's stand-in has no licence to activate, so it always refuses.
 */
public class Global {
    public static boolean Init(Context context) {
        return false;
    }
}
