/*
 * Screen contract that the meet-options presenter drives: it sets the topic and editor visibility,
 * fills and patches the member list, reports finished invites and opens a started meet by its
 * session key.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface MeetOptionView extends MvpView {
    void updateMeetTopic(String topic);

    void showEditorView(boolean isShow);

    void onInviteDone(List<ContactInfo<?>> invitee);

    void setListItems(List<BinderMember> members);

    void notifyItemsAdded(List<BinderMember> members);

    void notifyItemsDeleted(List<BinderMember> members);

    void notifyItemsUpdated(List<BinderMember> members);

    void navigateToMeet(String sessionKey);
}
