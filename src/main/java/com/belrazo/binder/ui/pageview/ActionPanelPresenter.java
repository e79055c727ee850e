package com.belrazo.binder.ui.pageview;

import android.content.Context;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of the annotation tool panel; it is initialised with a context to reach the stored
 * tools.
 */
public interface ActionPanelPresenter extends MvpPresenter<ActionPanelView, Context> {
}
