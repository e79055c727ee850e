package com.belrazo.binder.ui.app;

import android.support.v4.app.Fragment;

/**
 * Makes the fragments of the home screen's tabs; a host may set its own to change them.
 */
public interface MainTabsFactory {
    /**
     * @param tabId one of the HomePresenter TAB_ ids
     */
    Fragment createTabFragment(int tabId);
}
