package com.alritro.nest.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alritro.nest.AppManager;

public class IERCodeCIImp implements IERCodeCI {

    @Override
    public void startERcodeScanActivity(Activity activity, String from) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        // from is handed to AppManager as the caller's title.
        AppManager.getAppManager().startActivity(activity, intent, from);
    }

    @Override
    public void startErrorActivity(Context context) {
        Intent intent = new Intent(context, CaptureErrorActivity.class);
        // The error page has no caller title, so it gets an empty one.
        AppManager.getAppManager().startActivity(context, intent, "");
    }
}
