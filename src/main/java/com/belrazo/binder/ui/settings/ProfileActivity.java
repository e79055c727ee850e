package com.belrazo.binder.ui.settings;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Hosts the user's profile and settings, or the fragment the intent names.
 */
public class ProfileActivity extends MXStackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The default is written before super.onCreate so that it is already in the intent when
        // the base activity starts.
        if (!getIntent().hasExtra(EXTRA_PRIMARY_FRAGMENT_CLAZZ)) {
            getIntent().putExtra(EXTRA_PRIMARY_FRAGMENT_CLAZZ, SettingsFragment.class.getName());
        }
        super.onCreate(savedInstanceState);
    }
}
