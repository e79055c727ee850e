package com.belrazo.binder.ui.pageview.annotation.tools;

import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The tool picker: lists every annotation tool with whether it is active.
 */
public interface ToolsView extends MvpView {
    /**
     * All tools, active or not; each entry carries its active state.
     */
    void setListItems(List<ToolEntry> tools);
}
