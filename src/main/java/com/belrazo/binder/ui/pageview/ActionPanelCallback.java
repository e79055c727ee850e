package com.belrazo.binder.ui.pageview;

/**
 * What the action panel asks of its pager: whether the current page allows each page action, and
 * showing the recording indicator while a screen clip is recorded.
 */
public interface ActionPanelCallback {
    boolean canRotatePage();

    boolean canForwardPage();

    boolean canDeletePage();

    boolean canAddPage();

    boolean canCreateToDo();

    /**
     * True while a screen clip is recorded; false hides the indicator again.
     */
    void showRecIndicator(boolean isShown);
}
