package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;

import java.util.List;

/**
 * Search over the user's binders, contacts, teams and business-group members.
 */
public interface GlobalSearchInteractor extends Interactor {

    /**
     * Each search delivers its matches through the callback as a list of that entity type.
     */
    void searchBinders(String keyword, Callback<List<UserBinder>> callback);

    /**
     * Same binder search, with from and size passed along with the keyword.
     */
    void searchBinders(String keyword, int from, int size, Callback<List<UserBinder>> callback);

    void searchContacts(String keyword, Callback<List<UserContact>> callback);

    void searchTeams(String keyword, Callback<List<UserTeam>> callback);

    void searchBusinessContacts(String keyword, Callback<List<BizGroupMember>> callback);
}
