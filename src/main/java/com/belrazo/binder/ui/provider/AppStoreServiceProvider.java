package com.belrazo.binder.ui.provider;

import android.os.Bundle;

import com.belrazo.binder.ui.settings.SettingsFragment;

/**
 * The host's app store: set up with the settings screen, and asked to let the user review the
 * app.
 */
public interface AppStoreServiceProvider {
    /**
     * Called as the settings screen is created, with its saved state.
     */
    void onCreate(SettingsFragment fragment, Bundle savedInstanceState);

    void onReviewApp();
}
