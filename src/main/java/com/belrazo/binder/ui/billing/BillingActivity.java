package com.belrazo.binder.ui.billing;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Hosts the plans screen, or the fragment the intent names.
 */
public class BillingActivity extends MXStackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The default fragment is set before super.onCreate so the stack activity sees it. A
        // fragment the caller names is kept.
        if (!getIntent().hasExtra(EXTRA_PRIMARY_FRAGMENT_CLAZZ)) {
            getIntent().putExtra(EXTRA_PRIMARY_FRAGMENT_CLAZZ, BillingFragment.class.getName());
        }
        super.onCreate(savedInstanceState);
    }
}
