/*
 * Hands out a provider with a fixed version name and code, and each getVersionProvider() call
 * creates a new anonymous instance.
 */
package com.belrazo.binder.ui.app;

/**
 * This is a default version factory class
 */
public class DefaultVersionFactory implements AppVersionFactory {
    @Override
    public VersionProvider getVersionProvider() {
        return new VersionProvider() {
            @Override
            public String getVersionName() {
                return "3.2.2";
            }

            @Override
            public int getVersionCode() {
                return 160815;
            }
        };
    }
}
