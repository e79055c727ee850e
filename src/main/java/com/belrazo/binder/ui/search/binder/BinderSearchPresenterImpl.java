/*
 * Drives the binder search screen. initialize binds the presenter to one binder and creates the
 * mentions, favorites and search interactors. onViewCreate attaches the view and fetches mentions
 * and favorites side by side, and search runs a keyword search and reports a count for each result
 * type. initialize must come first, because both later calls use the interactors it creates.
 * onViewDestroy clears the view, and every callback checks for that before touching the UI, so
 * replies that arrive after destruction change nothing.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.AbsFavoritesInteractor;
import com.belrazo.binder.model.interactor.AbsMentionsInteractor;
import com.belrazo.binder.model.interactor.BinderFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.BinderMentionsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;
import com.belrazo.binder.model.interactor.BinderSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinderSearchPresenterImpl implements BinderSearchPresenter {
    private final static Logger logger = LoggerFactory.getLogger(BinderSearchPresenterImpl.class);
    private BinderObject binder;
    private String keyword;
    private AbsMentionsInteractor mentionsInteractor;
    private AbsFavoritesInteractor favoritesInteractor;
    private BinderSearchInteractor searchInteractor;
    private BinderSearchView view;

    @Override
    public void initialize(BinderObject data) {
        // The binder is kept so that each later search is scoped to it.
        this.binder = data;

        mentionsInteractor = new BinderMentionsInteractorImpl();
        mentionsInteractor.init(data, null);
        favoritesInteractor = new BinderFavoritesInteractorImpl();
        favoritesInteractor.init(data, null);

        searchInteractor = new BinderSearchInteractorImpl();
    }

    @Override
    public void cleanup() {
        // Each interactor is nulled after cleanup, so a second cleanup call does nothing.
        if (mentionsInteractor != null) {
            mentionsInteractor.cleanup();
            mentionsInteractor = null;
        }

        if (favoritesInteractor != null) {
            favoritesInteractor.cleanup();
            favoritesInteractor = null;
        }
    }

    @Override
    public void onViewCreate(BinderSearchView view) {
        this.view = view;
        // Progress is shown before either fetch starts; the latch below decides when it is hidden.
        this.view.showProgress();

        // Each of the two fetches counts down once, on success or error, and only the callback
        // that reaches zero hides progress. For example, mentions succeeds (count 1, spinner
        // stays), then favorites fails (count 0, spinner hidden).
        final CountDownLatch signal = new CountDownLatch(2);
        // Retrieve mentions
        mentionsInteractor.retrieveMentionFeeds(new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> response) {
                // response.size() is read directly, so the interactor is expected to deliver a
                // non-null list.
                logger.info("onCompleted(), mentions count: {}", response.size());
                // The count-down runs even when the view is gone, so the latch stays in step with
                // the replies.
                signal.countDown();
                if (BinderSearchPresenterImpl.this.view != null) {
                    if (signal.getCount() == 0) {
                        BinderSearchPresenterImpl.this.view.hideProgress();
                    }
                    BinderSearchPresenterImpl.this.view.showMentionsCount(response.size());
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // An error still counts down, so one failed fetch cannot leave the spinner showing
                // forever.
                signal.countDown();
                if (BinderSearchPresenterImpl.this.view != null) {
                    if (signal.getCount() == 0) {
                        BinderSearchPresenterImpl.this.view.hideProgress();
                    }
                }
            }
        });

        favoritesInteractor.retrieveFavoriteFeeds(new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> response) {
                logger.info("onCompleted(), starred items count: {}", response.size());
                signal.countDown();
                if (BinderSearchPresenterImpl.this.view != null) {
                    if (signal.getCount() == 0) {
                        BinderSearchPresenterImpl.this.view.hideProgress();
                    }
                    BinderSearchPresenterImpl.this.view.showStarredItemsCount(response.size());
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                signal.countDown();
                if (BinderSearchPresenterImpl.this.view != null) {
                    if (signal.getCount() == 0) {
                        BinderSearchPresenterImpl.this.view.hideProgress();
                    }
                }
            }
        });
    }

    @Override
    public void onViewDestroy() {
        // Only the view is detached; the interactors stay until cleanup.
        view = null;
    }

    @Override
    public void search(final String keyword) {
        this.keyword = keyword;

        if (view != null) {
            // The null check allows search to be called while no view is attached.
            view.showProgress();
        }

        searchInteractor.search(keyword, binder, new BinderSearchInteractor.OnSearchCallback() {

            @Override
            public void onSearchRequestSuccess(List<BinderFeed> feedList,
                                               List<BinderPage> pageList, List<BinderTodo> todoList,
                                               String keyword) {
                if (view != null) {
                    view.hideProgress();
                    // A null list is reported as 0, so all three tab labels are rewritten on every
                    // successful search.
                    if (feedList != null) {
                        view.showMessagesResultCount(feedList.size());
                    } else {
                        view.showMessagesResultCount(0);
                    }
                    if (pageList != null) {
                        view.showPagesResultCount(pageList.size());
                    } else {
                        view.showPagesResultCount(0);
                    }
                    if (todoList != null) {
                        view.showTodoResultCount(todoList.size());
                    } else {
                        view.showTodoResultCount(0);
                    }
                }
            }

            @Override
            public void onSearchRequestFailed(int error, String errorMessage) {
                // A failure only hides progress and leaves the previous counts on the tabs.
                if (view != null) {
                    view.hideProgress();
                }
            }
        });

        // The bus event carrying the keyword is posted right after the request starts, without
        // waiting for its callback.
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_BINDER_SEARCH);
        event.setTag(keyword);
        BusProvider.getInstance().post(event);
    }

}
