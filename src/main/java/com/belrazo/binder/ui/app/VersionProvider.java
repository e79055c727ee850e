package com.belrazo.binder.ui.app;

/**
 * The version name and code of the app.
 */
public interface VersionProvider {
    String getVersionName();

    /**
     * The numeric version, as opposed to getVersionName's display name.
     */
    int getVersionCode();
}
