package com.belrazo.binder.ui.search.binder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.SearchResult;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * to show the search result
 */
public class SearchResultFragment extends AbsSearchResultsFragment implements
        AdapterView.OnItemClickListener, ResultView {
    private static Logger logger = LoggerFactory.getLogger(SearchResultFragment.class);
    private SearchResultPresenter presenter;

    protected SearchResultsAdapter mAdapter;
    /**
     * Set once in onCreate from the arguments; it decides whether opening a result also finishes
     * the activity.
     */
    private SearchFrom searchFrom;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so the fragment is on the bus for exactly
        // its created lifetime.
        BusProvider.getInstance().register(this);

        initSearchFrom();

        // Stays null when there are no arguments or when the "entity" parcel does not unwrap to a
        // BinderObjectVO; the presenter is then built with a null binder.
        BinderObject binder = null;
        Bundle data = getArguments();
        if (data != null) {
            Object object = Parcels.unwrap(data.getParcelable("entity"));
            if (object instanceof BinderObjectVO) {
                binder = ((BinderObjectVO) object).toBinderObject();
            }
        }

        presenter = new SearchResultPresenterImpl(binder);
        String keyword = null;
        // The keyword comes from the host activity only when it implements OnSearchListener;
        // otherwise it stays null, and the presenter then starts no search when the view is
        // created.
        if (getActivity() instanceof OnSearchListener) {
            keyword = ((OnSearchListener) getActivity()).getKeyword();
        }
        presenter.initialize(keyword);
    }

    @Override
    public void onDestroy() {
        // The presenter leaves the bus here too, so bus events no longer start searches for this
        // fragment once it is destroyed.
        if (presenter != null) {
            presenter.cleanup();
        }
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        mAdapter = new SearchResultsAdapter(getActivity());
        getListView().setOnItemClickListener(this);
        getListView().setAdapter(mAdapter);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages,
                                             List<BinderTodo> todos, BinderObject binder, String keyword, boolean isSyncToServer) {
    }

    @Override
    public void onBinderSearchRequestFailed(int errorCode, String errorMessage, BinderObject binder, String keyword) {
        // Marks the matching board row as loaded so it no longer shows as loading; the progress
        // bar is hidden whether or not a row matched.
        SearchResult boardItem = searchBinderItemWithBoard(binder);
        if (boardItem != null) {
            boardItem.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            mAdapter.notifyDataSetChanged();
        }
        mPbLoading.setVisibility(View.GONE);
    }


    /**
     * Scans the adapter's binder section in order and returns the first row whose object is a
     * BinderObject equal to the given binder, or null when none matches.
     */
    protected SearchResult searchBinderItemWithBoard(BinderObject binder) {
        List<SearchResult> binders = mAdapter.getBindersSection();
        for (SearchResult item : binders) {
            if (!(item.itemObject instanceof BinderObject))
                continue;
            BinderObject board = (BinderObject) item.itemObject;
            if (binder.equals(board)) {
                return item;
            }
        }

        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onListItemClick(getListView(), view, position, id);
        SearchResult item = mAdapter.getItem(position);
        // Root and binder rows reach the default case and do nothing on click.
        switch (item.itemType) {
            case ItemBinderFeed:
                BinderFeed feed = (BinderFeed) item.itemObject;
                // A feed is opened only when the capability check returns false.
                if (!UserCapUtil.checkCObjectFeedLimitation(feed)) {
                    openFeed(feed);
                }
                break;
            case ItemBinderPage:
                // A page row takes its binder from its parent row's object; openPage stops with a
                // warning when that is null.
                openPage((BinderObject) item.parent.itemObject, (BinderPage) item.itemObject);
                break;
            case ItemBinderTodo:
                openTodo((BinderTodo) item.itemObject);
                break;
            default:
                break;
        }
    }

    private void openFeed(BinderFeed feed) {
        // In global search a feed click does nothing; otherwise the activity closes and a bus
        // event asks its listeners to scroll to that feed.
        if (!isGlobalSearch()) {
            hideKeyboardAndFinish();
            ActionEvent evt = new ActionEvent(feed, ActionEvent.ACTION_SCROLL_TO_FEED);
            BusProvider.getInstance().post(evt);
        }
    }

    private void openTodo(BinderTodo todo) {
        if (!isGlobalSearch()) {
            hideKeyboardAndFinish();
            ActionEvent evt = new ActionEvent(todo, ActionEvent.ACTION_SWITCH_TO_TODO);
            BusProvider.getInstance().post(evt);
        }
    }

    private void openPage(BinderObject binder, BinderPage page) {
        if (binder == null) {
            logger.warn("openBinderToPage(), binder is null");
            return;
        }

        // The page view opens in both scopes; only a single-binder search is also closed.
        Navigator.navigateToPageView(getActivity(), binder, page);

        if (!isGlobalSearch()) {
            hideKeyboardAndFinish();
        }
    }

    public enum SearchFrom {
        BINDER,
        ALL_BINDERS,
    }

    /**
     * Bundle.getInt returns 0 for a missing key, which is BINDER's ordinal. Only the value 1,
     * ALL_BINDERS' ordinal, selects global search, and every other value falls back to BINDER.
     */
    private void initSearchFrom() {
        Bundle args = getArguments();
        int val = args.getInt("global_search_from");
        if (val == SearchFrom.ALL_BINDERS.ordinal()) {
            searchFrom = SearchFrom.ALL_BINDERS;
        } else {
            searchFrom = SearchFrom.BINDER;
        }
    }

    protected boolean isGlobalSearch() {
        return searchFrom == SearchFrom.ALL_BINDERS ? true : false;
    }


    /**
     * Hides the soft keyboard, then finishes the host activity, so getActivity() must be non-null
     * when this runs.
     */
    private void hideKeyboardAndFinish() {
        FragmentActivity activity = getActivity();
        UIDevice.hideSoftKeyboard(activity);
        activity.finish();
    }
}
