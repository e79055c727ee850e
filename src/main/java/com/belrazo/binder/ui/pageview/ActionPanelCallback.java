package com.belrazo.binder.ui.pageview;

/**
 * What the action panel asks of its pager while a screen clip is recorded.
 */
public interface ActionPanelCallback {
    void showRecIndicator(boolean isShown);
}
