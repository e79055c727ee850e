package com.belrazo.binder.ui.app;

/**
 * Gives the version of the app the SDK runs in.
 */
public interface AppVersionFactory {
    /**
     * Returns the provider of the host app's version name and code.
     */
    VersionProvider getVersionProvider();
}
