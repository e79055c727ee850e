/*
 * Runs the contacts-tab searches and forwards their results to a ContactsResultView. Each search
 * clears the view, then asks the global search interactor for contacts and teams, and for
 * organisation members only when the current user belongs to an organisation. A search starts
 * either from onViewCreate with the keyword given to initialize, or from an ACTION_GLOBAL_SEARCH
 * event on the bus, which initialize registers for and cleanup unregisters. A generation counter
 * shared by all callbacks drops replies of an older search once a newer one has begun.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Presenter to load and filter contacts.
 */
public class ContactsResultPresenterImpl implements ContactsResultPresenter  {

    private static final Logger LOG = LoggerFactory.getLogger(ContactsResultPresenterImpl.class);

    private ContactsResultView view;

    private GlobalSearchInteractor searchInteractor;

    private String keyword;

    /**
     * Incremented by each search; callbacks compare their captured value with it to tell whether
     * they still belong to the latest search.
     */
    private int searchGeneration;

    @Override
    public void search(String keyword) {
        if (view != null) {
            view.clearLastResults();
        }

        this.keyword = keyword;
        // For example, a search for a gets generation 1 and one for ab gets 2; a late reply to the
        // first sees 1 != 2 and is ignored.
        final int generation = ++searchGeneration;

        searchInteractor.searchContacts(this.keyword, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                deliverContacts((List<UserContact>)response);
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            public void deliverContacts(final List<UserContact> response) {
                if (view != null && generation == searchGeneration) {
                    // keyword here resolves to the search parameter, not the field, so the view
                    // gets the keyword this reply was made for.
                    view.onSearchRequestSuccess(response, keyword);
                }
            }
        });

        searchInteractor.searchTeams(this.keyword, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                deliverTeams((List<UserTeam>) response);
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            public void deliverTeams(final List<UserTeam> response) {
                if (view != null && generation == searchGeneration) {
                    view.onTeamSearchRequestSuccess(response, keyword);
                }
            }
        });

        MyProfileInteractor mInteractor = MyProfileInteractorImpl.getInstance();
        boolean isInOrg = (mInteractor != null && mInteractor.isOrgMember());
        if (isInOrg) {
            // Progress is shown only for the organisation request. It is hidden when that request
            // fails or when its reply for the current search arrives.
            if (view != null)
                view.showProgress();
            searchInteractor.searchBusinessContacts(this.keyword, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    deliverOrgMembers((List<BizGroupMember>)response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                public void deliverOrgMembers(final List<BizGroupMember> response) {
                    if (view != null && generation == searchGeneration) {
                        view.hideProgress();
                        view.onOrgSearchRequestSuccess(response);
                    }
                }
            });
        }
    }

    //////////////////////////////////////////
    // Presenter methods
    /////////////////////////////////////////
    @Override
    public void initialize(String data) {
        keyword = data;
        searchInteractor = new GlobalSearchInteractorImpl();
        // Register the subscriber
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        // unregister the subscriber
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(ContactsResultView view) {
        this.view = view;
        // A null or empty keyword starts no search, leaving the view empty until a search event
        // arrives.
        if (!StringUtils.isEmpty(keyword)) {
            search(keyword);
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        if (event.getId() == ActionEvent.ACTION_GLOBAL_SEARCH) {
            // The event tag carries the keyword as a String, as GlobalSearchPresenterImpl.search
            // sets it.
            String keyword = (String)event.getTag();
            search(keyword);
        }
    }

    @Override
    public void onViewDestroy() {
        // Every callback checks view for null, so replies arriving after this are discarded.
        view = null;
    }

    @Override
    public void startConversation(String email, String userId) {
        InviteesVO invitees = new InviteesVO();

        List<String> emails = new ArrayList<>();
        // A null or empty email adds nothing, so the invitees hold either the email alone or, as a
        // fallback, the user id. An empty email with id u1 gives emails [] and userIds [u1].
        if (!StringUtils.isEmpty(email)) {
            emails.add(email);
        }
        invitees.setEmails(emails);

        if (emails.isEmpty()) {
            // user doesnt have an email, add user id o userids
            List<String> userIds = new ArrayList<>();
            userIds.add(userId);
            invitees.setUserIds(userIds);
        }

        if (view != null) {
            view.startConversation(invitees);
        }
    }
}
