/*
 * Shows the contacts tab of global search as a list. A presenter runs the searches and hands back
 * contacts, teams and organisation members, which are all appended as children of the adapter's
 * contacts section, counted, reported to the host activity and sorted. The presenter is made and
 * given the host's current keyword in onCreate, bound to this view once the adapter exists in
 * onViewCreated, unbound in onDestroyView and cleaned up in onDestroy. Tapping a person starts a
 * private chat through the presenter; tapping a team opens its profile.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.SearchResult;

import java.util.List;

import org.parceler.Parcels;

/**
 *
 * Displays contacts matching the current query in global search.
 */
public class ContactsResultFragment extends AbsSearchResultsFragment implements ContactsResultView {

    private ContactsResultPresenter presenter;

    private SearchResultsAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ContactsResultPresenterImpl();
        // The starting keyword is the host's search box text when the host is an OnSearchListener,
        // otherwise null. With null, the presenter's onViewCreate runs no search until a search
        // event arrives.
        String keyword = null;
        if (getActivity() instanceof OnSearchListener) {
            keyword = ((OnSearchListener)getActivity()).getKeyword();
        }
        presenter.initialize(keyword);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        // The adapter must exist before the presenter is bound below, because binding may start a
        // search whose callbacks write straight into it.
        adapter = new SearchResultsAdapter(getActivity());
        getListView().setAdapter(adapter);
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Unbinding first means late search replies find a null view and are dropped instead
            // of touching the adapter of a destroyed view.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Unregisters the presenter from the event bus, so global search events stop reaching
            // it.
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onSearchRequestSuccess(final List<UserContact> contacts, String keyword) {
        addContacts(contacts);
    }

    @Override
    public void onTeamSearchRequestSuccess(final List<UserTeam> teams, String keyword) {
        addTeams(teams);
    }

    @Override
    public void onOrgSearchRequestSuccess(final List<BizGroupMember> members) {
        // Organisation members go into the same contacts section as contacts and teams. The root's
        // child count becomes the section's full size, so 3 contacts, 2 teams and 4 members give
        // 9.
        List<SearchResult> contactSection = adapter.getContactsSection();
        for (BizGroupMember m : members) {
            int id = adapter.getNextId();
            int parentId = adapter.getContactRootId();
            // Each item is placed one level below the binders root, for example level 1 when that
            // root is at level 0.
            int nextLevel = adapter.getBindersRoot().getLevel() + 1;
            SearchResult item = new SearchResult(id, m.getName(), true, false, parentId, nextLevel, false);
            item.itemObject = m;
            item.itemType = SearchResult.E_SearchItemType.ItemContact;
            item.sectionType = SearchResult.E_SearchSectionType.SectionContact;
            contactSection.add(item);
            id++;
        }
        if (adapter.getContactsRoot() != null) {
            adapter.getContactsRoot().setChildCount(contactSection.size());
        }

        // The host turns this count into the contacts tab title through updateResultCount.
        if (getActivity() instanceof OnSearchListener) {
            ((OnSearchListener) getActivity()).updateResultCount(ContactsResultFragment.this, adapter.getContactsRoot().getChildCount());
        }

        // Sorting after each batch keeps the section ordered whichever of the three replies
        // arrives last.
        adapter.sortContactSection();
    }

    @Override
    public void clearLastResults() {
        // The adapter is null before onViewCreated, so a clear requested earlier is skipped.
        if (adapter != null) {
            adapter.clearAll();
        }
    }

    /**
     * Same steps as the organisation case, with the UserContact kept as itemObject so a tap can
     * reach its email and id.
     */
    private void addContacts(final List<UserContact> contacts) {
        List<SearchResult> contactSection = adapter.getContactsSection();
        for (UserContact c : contacts) {
            int id = adapter.getNextId();
            int parentId = adapter.getContactRootId();
            int nextLevel = adapter.getBindersRoot().getLevel() + 1;
            SearchResult item = new SearchResult(id, c.getName(), true, false, parentId, nextLevel, false);
            item.itemObject = c;
            item.itemType = SearchResult.E_SearchItemType.ItemContact;
            item.sectionType = SearchResult.E_SearchSectionType.SectionContact;
            contactSection.add(item);
            id++;
        }

        if (adapter.getContactsRoot() != null) {
            adapter.getContactsRoot().setChildCount(contactSection.size());
        }

        if (getActivity() instanceof OnSearchListener) {
            ((OnSearchListener) getActivity()).updateResultCount(ContactsResultFragment.this, adapter.getContactsRoot().getChildCount());
        }

        adapter.sortContactSection();
    }

    /**
     * Teams are stored with the contact item type as well, so onListItemClick tells them apart
     * only by the class of itemObject.
     */
    private void addTeams(final List<UserTeam> teams) {
        List<SearchResult> contactSection = adapter.getContactsSection();
        for (UserTeam t : teams) {
            int id = adapter.getNextId();
            int parentId = adapter.getContactRootId();
            int nextLevel = adapter.getBindersRoot().getLevel() + 1;
            SearchResult item = new SearchResult(id, t.getName(), true, false, parentId, nextLevel, false);
            item.itemObject = t;
            item.itemType = SearchResult.E_SearchItemType.ItemContact;
            item.sectionType = SearchResult.E_SearchSectionType.SectionContact;
            contactSection.add(item);
            id++;
        }

        if (adapter.getContactsRoot() != null) {
            adapter.getContactsRoot().setChildCount(contactSection.size());
        }

        if (getActivity() instanceof OnSearchListener) {
            ((OnSearchListener) getActivity()).updateResultCount(ContactsResultFragment.this, adapter.getContactsRoot().getChildCount());
        }

        adapter.sortContactSection();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        SearchResult item = adapter.getItem(position);
        // Every item this fragment builds is ItemContact, so the branch below is chosen by
        // itemObject's class: people start a chat and teams open their profile.
        switch(item.itemType) {
            case ItemContact:
                if (item.itemObject instanceof UserContact) {
                    UserContact contact = (UserContact) item.itemObject;
                    if (presenter != null) {
                        // The presenter builds the invitee list and calls back startConversation
                        // on this view.
                        presenter.startConversation(contact.getEmail(), contact.getId());
                    }
                } else if (item.itemObject instanceof UserTeam) {
                    UserTeam team = (UserTeam)item.itemObject;
                    openTeamProfile(team);
                } else if (item.itemObject instanceof BizGroupMember) {
                    BizGroupMember contact = (BizGroupMember) item.itemObject;
                    if (presenter != null) {
                        presenter.startConversation(contact.getEmail(), contact.getId());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void startConversation(InviteesVO inviteesVO) {
        // Called by the presenter with invitees holding either the email or, when there is none,
        // the user id.
        Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
    }

    private void openTeamProfile(UserTeam team) {
        // The profile screen gets the team's object and item ids wrapped with Parceler under vo,
        // plus the owner flag and name. It is shown through UIDevice.showAdaptiveUI with the stack
        // activity and the tag team_profile_fragment.
        EntityVO value = new EntityVO();
        value.setObjectId(team.getObjectId());
        value.setItemId(team.getId());

        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(value));
        args.putBoolean("is_team_owner", team.isOwner());
        args.putString("team_name", team.getName());
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TeamProfileFragment.class.getName(), args, "team_profile_fragment", false);
    }
}
