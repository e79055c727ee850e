package com.ov.opendoor.meilin.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载中对话框
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, int theme) {
        super(context, theme);
        // The content is only a spinner. The dialog is cancelable, so back dismisses it.
        setContentView(new ProgressBar(context));
        setCancelable(true);
    }
}
