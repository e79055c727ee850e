package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpView;

/**
 * the interface for JoinBusinessOrg view
 */
public interface JoinBusinessOrgView extends MvpView {
    /**
     * Asks the screen to move to email verification before the invitation can be accepted.
     */
    void openEmailVerify();

    /**
     * Ends the join flow after an accept, decline or failure.
     */
    void onClose();
}
