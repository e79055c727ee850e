package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * Presenter of the tool picker: loads the tools for the view and saves the active ones.
 */
public interface ToolsPresenter extends MvpPresenter<ToolsView, Context> {
    /**
     * Stores these as the active tools; ignored once cleanup has run.
     */
    void save(List<ToolEntry> activeTools);
}
