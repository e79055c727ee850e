/*
 * Supplies the global search screen with its counts. When the view is attached, it loads the
 * mentions and starred-item counts together on a background task and shows them once both requests
 * have answered. On each search it asks for contacts, teams and, when the user is in an
 * organisation, business contacts. It shows a running total of the hits as the contacts count and
 * posts the keyword as an ACTION_GLOBAL_SEARCH event so subscribed presenters run the same search.
 * initialize must run before onViewCreate and search, since both use the interactors it creates.
 */
package com.belrazo.binder.ui.search.global;

import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.UserMentionsInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Presenter to load global search data.
 */
public class GlobalSearchPresenterImpl implements GlobalSearchPresenter {

    private static final Logger LOG = LoggerFactory.getLogger(GlobalSearchPresenterImpl.class);

    private GlobalSearchView view;

    private MentionsInteractor mentionsInteractor;
    private FavoritesInteractor favoritesInteractor;
    private GlobalSearchInteractor globalSearchInteractor;

    private String keyword;

    //////////////////////////////////////////
    // Presenter methods
    /////////////////////////////////////////
    @Override
    public void initialize(Void data) {
        mentionsInteractor = new UserMentionsInteractorImpl();
        favoritesInteractor = new UserFavoritesInteractorImpl();

        // The mentions and favorites interactors are given the current user only when the profile
        // interactor exists.
        MyProfileInteractor mInteractor = MyProfileInteractorImpl.getInstance();
        if (mInteractor != null) {
            mentionsInteractor.init(mInteractor.getCurrentUser(), null);
            favoritesInteractor.init(mInteractor.getCurrentUser(), null);
        }
        globalSearchInteractor = new GlobalSearchInteractorImpl();
    }

    @Override
    public void cleanup() {
        if (mentionsInteractor != null) {
            // Fields are nulled after cleanup, so a second call does nothing.
            mentionsInteractor.cleanup();
            mentionsInteractor = null;
        }

        if (favoritesInteractor != null) {
            favoritesInteractor.cleanup();
            favoritesInteractor = null;
        }
    }

    @Override
    public void onViewCreate(GlobalSearchView view) {
        this.view = view;

        // Progress stays up until the count task finishes, whatever the results.
        if (this.view != null)
            this.view.showProgress();

        // Load counter for mentions and favorites items.
        AsyncTask<Void, Void, Integer[]> countRetriever = new AsyncTask<Void, Void, Integer[]>() {
            @Override
            protected Integer[] doInBackground(Void... params) {
                // Slots stay null if a call reports an error.
                final Integer[] counts = new Integer[2]; // mentions count, starred items count
                // The latch starts at 2, one per request. Success and error both count it down, so
                // the wait ends only after each request has answered once.
                final CountDownLatch latch = new CountDownLatch(2);

                // The counts are returned once both calls have answered.
                mentionsInteractor.retrieveMentionsCount(new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object response) {
                        onMentionsCount((Integer)response);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        LOG.error("Error when retrieveMentionsCount with errorCode = {}, message = {}", errorCode, message);
                        latch.countDown();
                    }

                    public void onMentionsCount(final Integer response) {
                        LOG.info("onCompleted(), mentions count: {}", response);
                        counts[0] = response;
                        latch.countDown();
                    }
                });
                favoritesInteractor.retrieveFavoritesCount(new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object response) {
                        onFavoritesCount((Integer)response);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        LOG.error("Error when retrieveFavoritesCount with errorCode = {}, message = {}", errorCode, message);
                        latch.countDown();
                    }

                    public void onFavoritesCount(final Integer response) {
                        counts[1] = response;
                        LOG.info("onCompleted(), starred items count: {}", response);
                        latch.countDown();
                    }
                });

                try {
                    // Waiting here blocks only the background thread of doInBackground. An
                    // interrupt restores the flag and returns whatever slots were filled.
                    latch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return counts;
            }

            @Override
            protected void onPostExecute(Integer[] counts) {
                // onPostExecute runs on the UI thread, and a view detached meanwhile gets nothing.
                // For example, mentions 4 and a failed favorites call give {4, null}, so only the
                // mentions count is shown.
                if (GlobalSearchPresenterImpl.this.view != null) {
                    GlobalSearchPresenterImpl.this.view.hideProgress();
                    // A null slot is skipped, since it cannot be unboxed into the int parameter.
                    if (counts[0] != null)
                        GlobalSearchPresenterImpl.this.view.showMentionsCount(counts[0]);
                    if (counts[1] != null)
                        GlobalSearchPresenterImpl.this.view.showStarredItemsCount(counts[1]);
                }
            }
        };
        // executeParallel runs the task on the thread pool executor, so its blocking wait does not
        // hold up tasks on the serial executor.
        AsyncTaskCompat.executeParallel(countRetriever);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void search(String keyword) {
        // search requires an attached view, that is, a call between onViewCreate and
        // onViewDestroy; otherwise it throws.
        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }

        // Search contacts, teams and org members
        this.keyword = keyword;
        int count = 2; // search contacts and teams;
        // total is shared by the two or three callbacks, which may answer in any order; each adds
        // its list size and shows the sum so far. With 3 contacts, 2 teams and 4 members, the
        // title may read 2, 5, 9 if teams answer first.
        final AtomicInteger total = new AtomicInteger(0);
        MyProfileInteractor mInteractor = MyProfileInteractorImpl.getInstance();
        boolean isInOrg = (mInteractor != null && mInteractor.isOrgMember());
        if (isInOrg) count++;
        globalSearchInteractor.searchContacts(keyword, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                onContactsFound((List<UserContact>)response);
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            public void onContactsFound(final List<UserContact> response) {
                // A null list adds nothing but still refreshes the shown count.
                if (response != null) {
                    total.getAndAdd(response.size());
                }
                if (GlobalSearchPresenterImpl.this.view != null) {
                    GlobalSearchPresenterImpl.this.view.showContactsResultCount(total.get());
                }
            }
        });
        globalSearchInteractor.searchTeams(keyword, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                onTeamsFound((List<UserTeam>)response);
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            public void onTeamsFound(final List<UserTeam> response) {
                if (response != null) {
                    total.getAndAdd(response.size());
                }
                if (GlobalSearchPresenterImpl.this.view != null) {
                    GlobalSearchPresenterImpl.this.view.showContactsResultCount(total.get());
                }
            }
        });
        if (isInOrg) {
            // Progress is shown only around the business-contacts request and hidden on its reply
            // or error.
            view.showProgress();
            globalSearchInteractor.searchBusinessContacts(keyword, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    onOrgMembersFound((List<BizGroupMember>)response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (GlobalSearchPresenterImpl.this.view != null) {
                        GlobalSearchPresenterImpl.this.view.hideProgress();
                    }
                }

                public void onOrgMembersFound(final List<BizGroupMember> response) {
                    if (response != null) {
                        total.getAndAdd(response.size());
                    }
                    if (GlobalSearchPresenterImpl.this.view != null) {
                        GlobalSearchPresenterImpl.this.view.hideProgress();
                        GlobalSearchPresenterImpl.this.view.showContactsResultCount(total.get());
                    }
                }
            });
        }

        // Post the keyword so subscribers run the same search
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_GLOBAL_SEARCH);
        // The event is posted right after the requests start, without waiting for their replies.
        // ContactsResultPresenterImpl reads the tag as the keyword, then clears and refills its
        // list.
        event.setTag(keyword);
        BusProvider.getInstance().post(event);
    }
}
