package com.belrazo.binder.ui.base;

/**
 * Implemented by fragments that set up the action bar of their host.
 */
public interface SimpleBarConfigurationFactory {
    /**
     * isRootView lets the bar differ for the host's root fragment.
     */
    SimpleBarConfiguration getBarConfiguration(boolean isRootView);
}
