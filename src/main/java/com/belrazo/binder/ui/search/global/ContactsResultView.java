/*
 * Callbacks the contacts presenter uses to drive the contacts list: three deliver contact, team
 * and organisation member results, one clears earlier results before a new search, and one opens a
 * chat.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface ContactsResultView extends MvpView {

    void onSearchRequestSuccess(final List<UserContact> contacts, String keyword);
    void onTeamSearchRequestSuccess(final List<UserTeam> teams, String keyword);
    void onOrgSearchRequestSuccess(final List<BizGroupMember> members);
    void clearLastResults();
    void startConversation(final InviteesVO inviteesVO);
}
