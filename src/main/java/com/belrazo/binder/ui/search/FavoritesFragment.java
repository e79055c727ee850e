/*
 * Lists the favorited feeds of a user or binder and lets the user open or unfavorite them.
 * onCreate builds a FavoritesPresenterImpl and initializes it with the entity unwrapped from the
 * "entity" argument. onViewCreated then creates the PinFavoriteAdapter with the presenter as its
 * provider and calls onViewCreate, so the presenter can push feeds back through setListItems. Taps
 * open a feed through the presenter unless UserCapUtil blocks it. Removal, from the context menu
 * or an item's indicator, goes through removeFeed, which updates the adapter and calls the
 * presenter's unfavoriteFeed.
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
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FavoritesFragment extends MXListFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, SimpleBarConfigurationFactory, FavoritesView,
        PinFavoriteAdapter.OnPinFavoriteListener {
    private final static Logger logger = LoggerFactory.getLogger(FavoritesFragment.class);
    protected PinFavoriteAdapter mAdapter;
    protected FavoritesPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new FavoritesPresenterImpl();
        Bundle args = super.getArguments();
        // With no arguments, or with an entity that is neither a UserObjectVO nor a
        // BinderObjectVO, initialize is never called on the presenter.
        if (args != null) {
            Object object = Parcels.unwrap(args.getParcelable("entity"));
            if (object instanceof UserObjectVO) {
                UserObject userObject = ((UserObjectVO) object).toUserObject();
                mPresenter.initialize(userObject);
            } else if (object instanceof BinderObjectVO) {
                BinderObject binderObject = ((BinderObjectVO) object).toBinderObject();
                mPresenter.initialize(binderObject);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_favorite_list, container,
                false);
        return mRootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setEmptyView(view.findViewById(R.id.empty));
        // The presenter doubles as the adapter's provider, so it must implement
        // OnPinFavoriteProvider or this cast fails.
        mAdapter = new PinFavoriteAdapter(getActivity(),
                PinFavoriteAdapter.FAVORITE_TYPE, this,
                (PinFavoriteAdapter.OnPinFavoriteProvider) mPresenter);
        getListView().setAdapter(mAdapter);
        getListView().setOnCreateContextMenuListener(contextMenuListener);
        getListView().setOnItemClickListener(this);
        // The empty view stays hidden until setListItems decides from the feeds it receives.
        getListView().getEmptyView().setVisibility(View.GONE);
        // Called last so the adapter and listeners are in place before the presenter starts
        // delivering items.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onIndicatorClick(DecoratedFeed data) {
        removeFeed(data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            // btn_right_text is the Close button configured in getBarConfiguration.
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    /**
     * isRootView is ignored; the bar always hides the left button and shows Close on the right,
     * which onClick handles.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Favorited_Items);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
                actionbar.setHeaderbarBackgroundColor(
                        ApplicationDelegate.getColor(R.color.search_action_bar_bg));
                actionbar.setTitleTextColor(Color.WHITE);
                actionbar.setRightButtonTextColor(Color.WHITE);
            }

        };
    }

    @Override
    public void setListItems(List<BinderFeed> favorites) {
        // Items are appended to the adapter's current contents rather than replacing them, then
        // sorted by the adapter.
        mAdapter.setNotifyOnChange(false);
        mAdapter.addAll(DecoratedFeed.wrap(favorites));
        mAdapter.sort();

        // e.g. a null or empty list shows the empty view, while three feeds hide it.
        getListView().getEmptyView().setVisibility(
                favorites == null || favorites.isEmpty() ? View.VISIBLE
                        : View.GONE);
    }

    @Override
    public void close() {
        FragmentActivity parent = getActivity();
        UIDevice.hideSoftKeyboard(parent);
        parent.finish();
    }

    @Override
    public void openBinder(BinderFeed feed) {
        // A null feed is ignored; otherwise the search result screen opens on the feed's binder.
        if (null != feed) {
            Navigator.navigateToSearchResult(getActivity(), null,
                    feed.getBinderId(), 0, feed, null);
        }
    }

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            // Every row gets the same Remove entry; group 0x0A and id 100 must match the check in
            // onContextItemSelected.
            menu.add(0x0A, 100, 0, getString(R.string.Remove));
        }

    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 0x0a && item.getItemId() == 100) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();

            // menuInfo.position is a list position, so the item is looked up through the list view
            // rather than by indexing the adapter.
            DecoratedFeed data = (DecoratedFeed) getListView().getItemAtPosition(menuInfo.position);
            removeFeed(data);
        }
        // super is called even after a removal, so the return value comes from the parent in every
        // case.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        BinderFeed feed = ((DecoratedFeed) parent.getAdapter().getItem(position)).getOriginalFeed();
        // The feed opens only when checkCObjectFeedLimitation returns false; a true result leaves
        // the tap with no action here.
        if (!UserCapUtil.checkCObjectFeedLimitation(feed)) {
            if (mPresenter != null) {
                mPresenter.jumpToFeed(feed);
            }
        }
    }


    /**
     * The row leaves the adapter before the presenter is told to unfavorite; feed must be
     * non-null, since getOriginalFeed is called whenever a presenter exists.
     */
    private void removeFeed(DecoratedFeed feed) {
        if (mAdapter != null) {
            mAdapter.remove(feed);
            mAdapter.notifyDataSetChanged();
        }
        if (mPresenter != null) {
            mPresenter.unfavoriteFeed(feed.getOriginalFeed());
        }
    }

}
