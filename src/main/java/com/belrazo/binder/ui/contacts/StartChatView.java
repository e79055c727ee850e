package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

/**
 * The "start chatting with X" confirmation.
 */
public interface StartChatView extends MvpView {
    void initViews(UserObject user);

    /**
     * vo holds exactly one user id; me is the current user from MyProfileInteractorImpl.
     */
    void startConversation(InviteesVO vo, UserObject me);
}
