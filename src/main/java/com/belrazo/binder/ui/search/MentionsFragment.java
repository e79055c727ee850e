/*
 * Shows mentions grouped by day, wiring a MentionsAdapter into an ExpandableListView and a
 * MentionsPresenter that supplies data through setListItems. onCreate reads where the search
 * started and builds the presenter, initializing it from the wrapped entity argument.
 * onViewCreated installs the adapter before asking the presenter to load, so results find an
 * adapter. Tapping a child either opens its feed in search results, or closes the activity and
 * posts a scroll event. A context menu entry removes a row locally.
 */
package com.belrazo.binder.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.search.binder.SearchResultFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Shows the feeds that mention the user, grouped by date.
 */
public class MentionsFragment extends MXListFragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, SimpleBarConfigurationFactory, MentionsView {
    /**
     * Created in onViewCreated, so it is null before the view exists.
     */
    protected MentionsAdapter mMentionsAdapter;

    private SearchResultFragment.SearchFrom searchFrom;
    protected MentionsPresenter mPresenter;
    /**
     * Adds a Remove item with group 10 and id 100, which is the pair onContextItemSelected checks.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(10, 100, 0, getString(R.string.Remove));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments bundle directly, and must run before anything reads searchFrom.
        initSearchFrom();
        mPresenter = new MentionsPresenterImpl();
        Bundle parcel = super.getArguments();
        if (parcel != null) {
            // The entity arrives as a Parceler-wrapped value object under the key entity. A user
            // VO or a binder VO each initialize the presenter with its model object; any other
            // value leaves the presenter uninitialized.
            Object object = Parcels.unwrap(parcel.getParcelable("entity"));
            if (object instanceof UserObjectVO) {
                mPresenter.initialize(((UserObjectVO) object).toUserObject());
            } else if (object instanceof BinderObjectVO) {
                mPresenter.initialize(((BinderObjectVO) object).toBinderObject());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int resource = R.layout.fragment_mentioned_me_list;
        mRootView = inflater.inflate(resource, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setEmptyView(view.findViewById(R.id.empty));
        mMentionsAdapter = new MentionsAdapter();
        ((ExpandableListView) getListView()).setAdapter(mMentionsAdapter);
        ((ExpandableListView) getListView()).setGroupIndicator(null);
        ((ExpandableListView) getListView()).setOnChildClickListener(this);
        ((ExpandableListView) getListView()).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // The empty view stays hidden until setListItems reports whether any items arrived, so it
        // is not shown while loading.
        getListView().getEmptyView().setVisibility(View.GONE);
        if (mPresenter != null) {
            // Called after the adapter is set, so the presenter's result lands in it.
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter drops its view reference before the view is destroyed, so a load that
        // finishes later does not touch a destroyed view.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            // Releases the presenter's interactor when the fragment itself ends, which can be
            // later than the end of its view.
            mPresenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right_text:
                UIDevice.destroyAdaptiveUI(getActivity());
                break;
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Mentions);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
                actionbar.setHeaderbarBackgroundColor(ApplicationDelegate.getColor(R.color.search_action_bar_bg));
                actionbar.setTitleTextColor(Color.WHITE);
                actionbar.setRightButtonTextColor(Color.WHITE);
            }
        };
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The packed position from the expandable-list menu info gives the group and the child.
        // Removal is local to the adapter; nothing here informs the presenter.
        if (item.getGroupId() == 10 && item.getItemId() == 100) {
            ExpandableListView.ExpandableListContextMenuInfo extendedMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
            int groupPosition = ExpandableListView.getPackedPositionGroup(extendedMenuInfo.packedPosition);
            int childPosition = ExpandableListView.getPackedPositionChild(extendedMenuInfo.packedPosition);
            if (mMentionsAdapter != null) {
                Object obj = mMentionsAdapter.getChild(groupPosition, childPosition);
                if (obj instanceof DecoratedFeed) {
                    DecoratedFeed feed = (DecoratedFeed) obj;
                    if (mMentionsAdapter != null) {
                        mMentionsAdapter.remove(feed);
                        mMentionsAdapter.notifyDataSetChanged();
                    }

                }

            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        BinderFeed feed = ((DecoratedFeed) mMentionsAdapter.getChild(groupPosition, childPosition)).getOriginalFeed();
        // Returning false for a limited feed leaves the click unhandled, so nothing opens.
        if (UserCapUtil.checkCObjectFeedLimitation(feed)) {
            return false;
        }
        openFeed(feed);
        return true;
    }

    /*
     * implements MentionsView methods
     */
    @Override
    public void setListItems(Map<Date, List<DecoratedFeed>> items, List<Date> groups) {
        if (mMentionsAdapter != null) {
            mMentionsAdapter.setAllFeeds(items, groups);
        }
        // The empty view shows when items is null or has no day entries.
        getListView().getEmptyView().setVisibility((items != null) && !items.isEmpty() ? View.GONE : View.VISIBLE);
    }


    /*
     * internal methods
     */

    private void openFeed(BinderFeed feed) {
        FragmentActivity parent = getActivity();
        // From a search across all binders, the feed opens in search results for its binder.
        // Otherwise the activity closes and an ACTION_SCROLL_TO_FEED event on the bus carries the
        // feed.
        if (isGlobalSearch()) {
            Navigator.navigateToSearchResult(parent, null, feed.getBinderId(), 0, feed, null);
        } else {
            finishActivity();
            ActionEvent evt = new ActionEvent(feed, ActionEvent.ACTION_SCROLL_TO_FEED);
            BusProvider.getInstance().post(evt);
        }
    }

    private void finishActivity() {
        FragmentActivity parent = getActivity();
        UIDevice.hideSoftKeyboard(parent);
        parent.finish();
    }

    private void initSearchFrom() {
        int searchFromInt = getArguments().getInt("global_search_from");
        // The origin is stored as an ordinal int; any value other than the ALL_BINDERS ordinal
        // maps to BINDER.
        if (searchFromInt == SearchResultFragment.SearchFrom.ALL_BINDERS.ordinal()) {
            searchFrom = SearchResultFragment.SearchFrom.ALL_BINDERS;
        } else {
            searchFrom = SearchResultFragment.SearchFrom.BINDER;
        }
    }

    protected boolean isGlobalSearch() {
        return searchFrom == SearchResultFragment.SearchFrom.ALL_BINDERS;
    }
}
