/*
 * Runs keyword searches within one binder through a BinderSearchInteractor and reports each
 * outcome to a ResultView. initialize must come first, because it stores the keyword, creates the
 * interactor and registers on the bus. onViewCreate then attaches the view and searches for the
 * stored keyword. Later keyword changes arrive as ACTION_BINDER_SEARCH bus events and each starts
 * a new search. A generation counter lets only the newest search's success reach the view.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;
import com.belrazo.binder.model.interactor.BinderSearchInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchResultPresenterImpl implements SearchResultPresenter {
    private static final Logger logger = LoggerFactory.getLogger(SearchResultPresenterImpl.class);
    private final BinderObject binder;
    private ResultView view;
    private BinderSearchInteractor interactor;
    private String keyword;
    private int currentPage;
    /**
     * Incremented by each search; every callback keeps its own value so it can tell stale results
     * apart.
     */
    private int searchGeneration;


    public SearchResultPresenterImpl(BinderObject binder) {
        this.binder = binder;
    }

    @Override
    public void initialize(String data) {
        keyword = data;
        interactor = new BinderSearchInteractorImpl();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        keyword = null;
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(ResultView view) {
        this.view = view;
        // A null keyword starts no search; the view waits for a bus event instead.
        if (keyword != null) {
            search(keyword);
        }
    }

    @Override
    public void onViewDestroy() {
        // The callbacks check view for null, so any result that arrives after this is dropped.
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            // search keyword changed
            case ActionEvent.ACTION_BINDER_SEARCH:
                // The event tag carries the new keyword as a String.
                String keyword = (String)event.getTag();
                search(keyword);
                break;
        }
    }

    private void search(String keyword) {
        this.keyword = keyword;
        currentPage = 0;
        // Example: searches for "a" and then "ab" get generations 1 and 2; if the results for "a"
        // arrive last, 1 != 2 and the view never sees them.
        final int generation = ++searchGeneration;
        if (view != null) {
            // Empty results with isSyncToServer false tell the view to reset its list before the
            // real results arrive.
            view.onBinderSearchRequestSuccess(null, null, null, binder, keyword, false);
            view.showProgress();
        }
        interactor.search(keyword, binder, new BinderSearchInteractor.OnSearchCallback() {
            @Override
            public void onSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderTodo> todos, String keyword) {
                if (view != null && generation == searchGeneration) {
                    view.hideProgress();
                    view.onBinderSearchRequestSuccess(feeds, pages, todos, binder, keyword, true);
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
}
