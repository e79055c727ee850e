package com.belrazo.binder.ui.base;

/**
 * Implemented by fragments that set up the bottom bar of their host.
 */
public interface SimpleBottomBarConfigurationFactory {
    /**
     * isRootView lets the bottom bar differ for the host's root fragment.
     */
    SimpleBottomBarConfiguration getBottomBarConfiguration(boolean isRootView);
}
