/*
 * Callbacks the profile presenter uses to drive its screen: showing the profile and list,
 * reporting the email lookup outcome and shared binders, opening a chat or voice call with built
 * invitees, and closing after a removal.
 */
package com.belrazo.binder.ui.profile;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface MemberProfileView extends MvpView {
    void showMemberProfile(UserObject user);

    void initListView(UserObject user);

    void onLookupEmailSuccess(boolean verified);

    void onLookupEmailFailed(int errorCode);

    void showSharedBinders(List<UserBinder> binders);

    void startConversation(InviteesVO inviteesVO, UserObject user);

    void startMeet(InviteesVO inviteesVO, UserObject user);

    void onRemoveSuccess();
}
