package com.belrazo.binder.ui.profile;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.EntityVO;

/**
 * A Presenter to manage the presentation logic of the view instance
 *
 */
public interface MemberProfilePresenter extends MvpPresenter<MemberProfileView, EntityVO> {
    /**
     * Opens a one-to-one chat with the profile user.
     */
    void startChat();

    void startMeet();

    void removeContact();

}
