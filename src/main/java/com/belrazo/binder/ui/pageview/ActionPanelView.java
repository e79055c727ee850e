package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;

import java.util.List;

/**
 * The annotation tool panel: it shows the tools the user has chosen.
 */
public interface ActionPanelView extends MvpView {
    /**
     * Shows only these tools, the ones the user chose as active.
     */
    void setActiveTools(List<ToolEntry> activeTools);
}
