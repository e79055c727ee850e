package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the user to chat with and, on start, hands the view the invitee (the user's id) for a new
 * private chat.
 */
public class StartChatPresenterImpl extends MvpPresenterBase<StartChatView, EntityVO> implements StartChatPresenter {
    private UserObject user;

    @Override
    public void initialize(EntityVO data) {
        // Null data leaves user null: the view then gets initViews(null), and startChat does
        // nothing.
        user = data == null ? null : new UserObject(data.getObjectId(), data.getItemId());
    }

    @Override
    public void onViewCreate(StartChatView view) {
        super.onViewCreate(view);
        view.initViews(user);
    }

    @Override
    public void startChat() {
        // Before onViewCreate, or with no user, there is no one to chat with, so the tap is
        // ignored.
        if (mView == null || user == null) {
            return;
        }
        InviteesVO vo = new InviteesVO();
        // The one invitee is held in a mutable ArrayList, not in the fixed-size singleton list.
        vo.setUserIds(new ArrayList<>(Collections.singletonList(user.getUserId())));
        mView.startConversation(vo, MyProfileInteractorImpl.getInstance().getCurrentUser());
    }
}
