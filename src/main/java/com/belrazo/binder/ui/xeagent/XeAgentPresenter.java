package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of the screen that XeAgentFragment runs.
 */
public interface XeAgentPresenter extends MvpPresenter<XeAgentView, UserObject> {
    /**
     * Asks for the agent download link; the view takes the result through onShareDownloadLink.
     */
    void requestDownloadLink();
}
