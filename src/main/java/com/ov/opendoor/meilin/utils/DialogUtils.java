package com.ov.opendoor.meilin.utils;

import android.content.Context;

import com.ov.opendoor.R;

public class DialogUtils {

    /**
     * Returns a new loading dialog on every call; the caller shows and dismisses it.
     */
    public static MyDialog GetDialog(Context context) {
        return new MyDialog(context, R.style.noBackgroundDialog);
    }
}
