package com.belrazo.binder.ui.settings;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.UIDevice;

/**
 * Hosts the screen that asks the user to confirm their e-mail address.
 */
public class EmailVerificationActivity extends MXStackActivity {
    /**
     * Opens the verification screen with args, shown through UIDevice's adaptive UI.
     */
    public static void open(Context context, Bundle args) {
        UIDevice.showAdaptiveUI(context, EmailVerificationActivity.class, EmailVerificationFragment.class, args);
    }
}
