package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

/**
 * The screen that XeAgentPresenterImpl drives.
 */
public interface XeAgentView extends MvpView {
    /**
     * Each notify call carries only the agents that changed.
     */
    void notifyItemsAdded(List<XeAgent> agents);

    void notifyItemsDeleted(List<XeAgent> agents);

    void notifyItemsUpdated(List<XeAgent> agents);

    void onShareDownloadLink(String link);

    /**
     * Replaces the whole list at once.
     */
    void setListItems(List<XeAgent> userAgents);
}
