package com.belrazo.binder.ui.base;

import android.view.ViewStub;

/**
 * Sets up the bottom bar of the host from its view stub.
 */
public interface SimpleBottomBarConfiguration {
    /**
     * The stub is where the host's bottom bar goes.
     */
    void configure(ViewStub viewStub);
}
