/*
 * Runs binder searches for the attached view. search filters locally stored binders by display
 * title and reports them, then asks the global interactor for up to 200 server results and reports
 * those as synced. A generation counter lets only the newest search's server results reach the
 * view. searchInBinder reloads the shared BinderInteractor for the chosen binder and then searches
 * inside it. initialize must come first, because it creates the interactors and registers on the
 * event bus, where global-search events start new searches.
 */
package com.belrazo.binder.ui.search.global;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;
import com.belrazo.binder.model.interactor.BinderSearchInteractorImpl;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.BinderUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BindersResultPresenterImpl implements BindersResultPresenter {
    private static final Logger log = LoggerFactory.getLogger(BindersResultPresenterImpl.class);

    private BindersResultView view;
    private GlobalSearchInteractor globalSearchInteractor;
    private BinderSearchInteractor binderSearchInteractor;
    private UserBindersInteractor userBindersInteractor;
    private BinderInteractor binderInteractor;

    /**
     * Reset to 0 on each search, so only the first batch is requested.
     */
    private int offset;
    private String keyword;
    /**
     * Raised by each search; server callbacks compare it with the value they captured.
     */
    private int searchGeneration;

    @Override
    public void search(String keyword) {
        // Stored so that a later searchInBinder searches with the same keyword.
        this.keyword = keyword;
        offset = 0;
        // For example, searching "a" takes generation 1 and "ab" then takes 2; when the reply for
        // "a" arrives, 1 != 2 and it is dropped.
        final int generation = ++searchGeneration;

        List<UserBinder> result = searchLocalBinders(keyword);
        // Without a view nothing is reported and no server request is made.
        if (view != null) {
            view.onSearchRequestSuccess(result, keyword, false);
            view.showProgress();
            globalSearchInteractor.searchBinders(keyword, offset, 200, new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                    handleSearchResponse((List<UserBinder>) o);
                }

                public void handleSearchResponse(List<UserBinder> response) {
                    if (view != null && generation == searchGeneration) {
                        view.hideProgress();
                        view.onSearchRequestSuccess(response, keyword, true);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                        view.onSearchRequestFailed(errorCode, message, keyword);
                    }
                }
            });
        }
    }

    @Override
    public void searchInBinder(final UserBinder binder) {
        if (view != null) {
            view.showProgress();
        }

        // The single shared interactor is cleaned up and given new callbacks bound to this binder
        // on every call, and only then is the load started.
        binderInteractor.cleanup();
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean isFullSynced) {
                // The in-binder search starts only after the binder loads; on load failure the
                // progress indicator is hidden and the failure is reported to the view.
                binderSearchInteractor.search(keyword, binder, new BinderSearchInteractor.OnSearchCallback() {
                    @Override
                    public void onSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderTodo> todos, String keyword) {
                        if (view != null) {
                            view.hideProgress();
                            view.onBinderSearchRequestSuccess(feeds, pages, todos, binder, keyword);
                        }
                    }

                    @Override
                    public void onSearchRequestFailed(int errorCode, String errorMessage) {
                        if (view != null) {
                            view.hideProgress();
                            view.onBinderSearchRequestFailed(errorCode, errorMessage, binder, keyword);
                        }
                    }
                });
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                    view.onBinderSearchRequestFailed(errorCode, errorMessage, binder, keyword);
                }
            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long lastInputTimestamp) {

            }
        });
        binderInteractor.load(binder);
    }

    @Override
    public void initialize(String data) {
        // Only stores the keyword; the search starts in onViewCreate, once a view exists.
        keyword = data;
        globalSearchInteractor = new GlobalSearchInteractorImpl();
        userBindersInteractor = new UserBindersInteractorImpl();
        binderSearchInteractor = new BinderSearchInteractorImpl();
        binderInteractor = new BinderInteractorImpl();
        // Registration is what lets onSubscribeEvent receive ACTION_GLOBAL_SEARCH events.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        keyword = null;
        BusProvider.getInstance().unregister(this);

        // binderInteractor and userBindersInteractor get cleanup called before being dropped; the
        // other two are only set to null.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (globalSearchInteractor != null) {
            globalSearchInteractor = null;
        }
        if (binderSearchInteractor != null) {
            binderSearchInteractor = null;
        }
        if (userBindersInteractor != null) {
            userBindersInteractor.cleanup();
            userBindersInteractor = null;
        }
    }

    @Override
    public void onViewCreate(BindersResultView view) {
        this.view = view;
        // An empty or null keyword attaches the view without searching.
        if(!StringUtils.isEmpty(keyword)){
            search(keyword);
        }
    }

    @Override
    public void onViewDestroy() {
        // Callbacks check view for null, so results arriving after this are dropped.
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only ACTION_GLOBAL_SEARCH is handled, and its tag carries the new keyword.
        switch (event.getId()) {
            case ActionEvent.ACTION_GLOBAL_SEARCH:
                String keyword = (String) event.getTag();
                search(keyword);
                break;
        }
    }

    /**
     * Matching binders are appended to the returned list by the retrieveBinders callback, and the
     * list is returned after the call.
     */
    private List<UserBinder> searchLocalBinders(final String keyword) {
        final List<UserBinder> result = new ArrayList<>();

        if (userBindersInteractor != null) {
            userBindersInteractor.retrieveBinders(true, new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                    handleLocalBinders((Collection<UserBinder>) o);
                }

                public void handleLocalBinders(Collection<UserBinder> response) {
                    for (UserBinder binder : response) {
                        // Only the display title is compared; members and contents are not checked
                        // here.
                        if (matchesKeyword(BinderUtil.getDisplayTitle(binder), keyword)) {
                            result.add(binder);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }

        log.debug("getLocalMatchedBinders(), total number={}", result.size());
        return result;
    }

    /**
     * Case-insensitive substring test that returns false when either string is empty or null; for
     * example, "Project Plan" with "plan" gives true.
     */
    private boolean matchesKeyword(String actual, String keyword) {
        boolean matches = false;
        if (TextUtils.isEmpty(actual) || TextUtils.isEmpty(keyword)) {
            return matches;
        }
        String lowerCaseSrcString = actual.toLowerCase();
        if (lowerCaseSrcString.indexOf(keyword.toLowerCase()) != -1) {
            matches = true;
        }
        return matches;
    }

    @Override
    public void startConversation(String email, String userId) {
        InviteesVO invitees = new InviteesVO();
        List<String> emails = new ArrayList<>();
        if (!TextUtils.isEmpty(email)) {
            emails.add(email);
        }
        invitees.setEmails(emails);

        // Members without an e-mail are invited by user id instead
        if (emails.isEmpty()) {
            List<String> userIds = new ArrayList<>();
            userIds.add(userId);
            invitees.setUserIds(userIds);
        }
        // The invitees reach the fragment only while a view is attached.
        if (view != null) {
            view.startConversation(invitees);
        }
    }
}
