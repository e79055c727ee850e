/*
 * Shows the user's list of binders and conversations with a filter overlay, a new-chat popup and a
 * long-press context menu, and turns the presenter's callbacks into UI changes. The presenter and
 * the TimelineListAdapter are created in onCreate, so both outlive the view; onViewCreated then
 * wires the header, filter overlay and list and registers the view with the presenter. Data
 * arrives through setListItems and the notifyItems callbacks, which change the adapter with
 * notify-on-change off and then refresh it. Every change notification the adapter sends re-runs
 * updateFilterState to sync the header label, logo and dropdown arrow. Taps, menu choices and
 * filter picks go to the presenter, while settings, meet and new-chat screens open through
 * UIDevice.showAdaptiveUI.
 */
package com.belrazo.binder.ui.timeline;

import android.animation.Animator;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.calendar.MeetInfoFragment;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.contacts.DirectMessageFragment;
import com.belrazo.binder.ui.conversation.settings.AbsBinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.ConversationSettingsFragment;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.timeline.create.AddTypeFragment;
import com.belrazo.binder.ui.timeline.filter.FilterListAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.L;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;

import icepick.Icepick;
import icepick.State;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * 展示用户timeline/UserBoards列表以及一些相关操作的Fragment：
 * 列表包括Binders/Conversations
 * 列表可按照Category、Favorite、Unread进行过滤
 * 列表可跳转到Binder详情/Conversation页面
 * 列表可进行Binder设置相关操作包括：Mark as read、Favorite、Delete、Leave、Mute、Settings
 * 顶部栏包括新建菜单（群聊、私聊、即时会议）及全局搜索
 */
public class TimelineListFragment extends MvpFragment<TimelinePresenter> implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, TimelineListAdapter.TimeLineMeetListener, TimelineView, Observer {
    private static Logger logger = LoggerFactory.getLogger(TimelineListFragment.class);

    private View headerView;
    private ImageView logoView;
    private ViewFlipper networkFlipper;
    private ImageButton createConversationButton;
    private ImageButton globalSearchButton;

    private ListView listView;
    private View emptyView;
    @State
    public String mSelectedBinderId;

    private TimelineListAdapter adapter;
    private DataSetObserver adapterObserver;

    private TextView binderFilter;
    private ImageView dropdownView;
    private ViewGroup filterLayout;
    private ListView filterList;
    private FilterListAdapter filterAdapter;

    /**
     * Category checked in the filter overlay and used for the header label under the categories
     * filter; it starts at the all-binders placeholder.
     */
    private UserCategory currentCategory = FilterListAdapter.mock_all_binder;
    /**
     * Built on the first tap of the create button and reused after that.
     */
    private PopupWindow addMenuPopup;

    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate");
        super.onCreate(savedInstanceState);
        // Restored first so mSelectedBinderId is ready when onViewCreated re-applies it on
        // tablets.
        Icepick.restoreInstanceState(this, savedInstanceState);

        mPresenter = new TimelinePresenterImpl();
        mPresenter.initialize(null);

        // The presenter is passed both as data provider and as presenter, so TimelinePresenterImpl
        // must also implement TimelineProvider or this cast throws.
        adapter = new TimelineListAdapter(getActivity(), (TimelineProvider) mPresenter, mPresenter);
        adapter.setTimeLineMeetListener(this);
        // Any change or invalidation the adapter reports re-syncs the header label, logo and
        // arrow.
        adapterObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                updateFilterState();
            }

            @Override
            public void onInvalidated() {
                updateFilterState();
            }
        };
        adapter.registerDataSetObserver(adapterObserver);

        filterAdapter = new FilterListAdapter(getActivity());

        logger.debug("onCreate done");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The observer is unregistered and images recycled before the adapter is released; the
        // callbacks below check adapter for null and skip their adapter work once it is gone.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);

            ImageRecycler.recycleAdapterView(adapter);
            adapter = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_timeline_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerView = view.findViewById(R.id.header_view);
        // With branded navigation the layout's background drawable is dropped and replaced by the
        // organization's solid color.
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            headerView.setBackgroundDrawable(null);
            headerView.setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
        }

        logoView = (ImageView) view.findViewById(R.id.iv_logo);

        networkFlipper = (ViewFlipper) view.findViewById(R.id.flipper_network);
        // Starts on child 2, the same child updateConnectionStatus shows for status 1.
        networkFlipper.setDisplayedChild(2);
        ImageView ivNetworkIndicator = (ImageView) view.findViewById(R.id.iv_network_indicator);
        // Long-pressing the network indicator, like the create button, sends product logs through
        // onLongClick.
        if (ivNetworkIndicator != null) {
            ivNetworkIndicator.setOnLongClickListener(this);
        }

        createConversationButton = (ImageButton) view.findViewById(R.id.create_conversation_button);
        createConversationButton.setOnLongClickListener(this);
        createConversationButton.setOnClickListener(this);
        globalSearchButton = (ImageButton) view.findViewById(R.id.global_search_button);
        // Search is hidden in two-pane mode and shown otherwise.
        globalSearchButton.setVisibility(AndroidUtils.isTwoPaneMode(getContext()) ? View.GONE : View.VISIBLE);
        globalSearchButton.setOnClickListener(this);

        binderFilter = (TextView) view.findViewById(R.id.binder_filter);
        CalligraphyUtils.applyFontToTextView(getActivity(), binderFilter, "fonts/ProximaNova-Bold.otf");
        binderFilter.setOnClickListener(this);
        // The adapter survives view recreation, so its current filter type picks the label; under
        // the categories filter the default category shows a fixed string and others their name,
        // while a null category leaves the label as laid out.
        if (adapter != null) {
            switch (adapter.getFilterType()) {
                case TimelineListAdapter.FILTER_TYPE_ALL_BINDERS:
                    binderFilter.setText(R.string.All);
                    break;
                case TimelineListAdapter.FILTER_TYPE_FAVORITES:
                    binderFilter.setText(R.string.Favorites);
                    break;
                case TimelineListAdapter.FILTER_TYPE_UNREAD:
                    binderFilter.setText(R.string.Unread);
                    break;
                case TimelineListAdapter.FILTER_TYPE_CATEGORIES:
                    if (currentCategory != null) {
                        if (currentCategory.isDefault())
                            binderFilter.setText(R.string.Default_Category);
                        else
                            binderFilter.setText(currentCategory.getName());
                    }
                    break;
            }
        }
        dropdownView = (ImageView) view.findViewById(R.id.iv_binder_dropdown);
        dropdownView.setOnClickListener(this);
        // View.animate() returns the view's single animator, so this listener also fires after the
        // arrow animations started in updateDropdownArrow and by the overlay tap.
        dropdownView.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Does nothing once the overlay view is gone or the fragment is not visible.
                if (filterLayout == null || !isVisible()) return;

                boolean bExpanded = filterLayout.getVisibility() == View.VISIBLE;
                // The label shrinks to text_size_14 while the filter overlay is open and returns
                // to h1 once it is closed.
                if (binderFilter != null)
                    binderFilter.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            bExpanded ? (float) ApplicationDelegate.getDimen(R.dimen.text_size_14) : ApplicationDelegate.getDimen(R.dimen.h1));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        filterList = (ListView) view.findViewById(R.id.filter_list);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFilterItemSelected(parent, view, position, id);
            }
        });

        filterLayout = (ViewGroup) view.findViewById(R.id.filter_layout);
        // Tapping the overlay background closes it, detaches the filter adapter and turns the
        // arrow back by 180 degrees.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.setVisibility(View.GONE);
                filterList.setAdapter(null);
                if (dropdownView != null)
                    dropdownView.animate().rotationBy(-180).start();
            }
        });

        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = view.findViewById(R.id.empty);
        // A long press on a row builds the menu in onCreateContextMenu below.
        listView.setOnCreateContextMenuListener(this);
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
            }
        });
        listView.setSelector(R.drawable.time_line_list_selector);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                lastScrollState = scrollState;
                // While the list moves the adapter is told it is scrolling; on reaching idle the
                // flag is cleared and the data set is re-notified so the visible rows are rebound.
                if (lastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    adapter.setScrolling(false);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setScrolling(true);
                }


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setAdapter(adapter);

        if (AndroidUtils.isTablet(getActivity())) {
        }

        // The presenter's callbacks into this view use the widgets bound above, so registration
        // comes after all of them.
        if (mPresenter != null)
            mPresenter.onViewCreate(TimelineListFragment.this);

        // Syncs the header with whatever the adapter already holds from before the view was
        // recreated.
        updateFilterState();

        // On tablets the binder id restored by Icepick is handed back to the adapter so the
        // selected row stays highlighted.
        if (AndroidUtils.isTablet(getActivity()) && mSelectedBinderId != null) {
            adapter.setSelectedBinderId(mSelectedBinderId);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Without a list or adapter the default menu is used.
        if (listView == null || adapter == null) {
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        UserBinder binder = adapter.getItem(position);

        // Meets, pending invitations and missing rows get no custom items.
        if (binder == null || binder.isMeet() || binder.getStatus() == Constants.BinderMemberStatus.BOARD_INVITED) {
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }

        menu.setHeaderTitle(BinderUtil.getDisplayTitle(binder));

        // All items use group 16, the group onContextItemSelected sends to handleContextMenuItem.
        // Mark as read appears only with unread feeds, and the favorite and notification items
        // offer the opposite of the current state.
        if (binder.getUnreadFeedCount() > 0) {
            menu.add(16, 3, 0, R.string.Mark_As_Read);
        }
        menu.add(16, 5, 0, binder.isFavorite() ?
                R.string.Unfavorite : R.string.Favorite);
        menu.add(16, 6, 0, binder.isNotificationOff() ?
                R.string.notification_on : R.string.notification_off);
        menu.add(16, 4, 0, R.string.Settings);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 16 items are handled here; the result of super is returned in every case.
        if (item.getGroupId() == 16) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("onResume");
    }

    @Override
    public void setListItems(List<UserBinder> items) {
        // Filter counts are taken from the full incoming list before the adapter applies its
        // filter.
        if (filterAdapter != null)
            filterAdapter.updateTotalNumbers(items);

        if (adapter != null) {
            // Content is replaced with notify-on-change off, and filter() then applies the current
            // filter to the new items.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(items);
            adapter.filter();
        }

        // The empty view is attached only once a list has been delivered, so it is not shown
        // before the first data arrives.
        listView.setEmptyView(emptyView);
    }

    @Override
    public void notifyItemsAdded(List<UserBinder> items) {
        // Null or empty batches are ignored.
        if (adapter != null &&
                items != null && !items.isEmpty()) {
            adapter.setNotifyOnChange(false);
            adapter.addAll(items);
            adapter.filter();
        }
    }

    @Override
    public void notifyItemsUpdated(List<UserBinder> items) {
        if (adapter != null) {
            if (items != null && !items.isEmpty()) {
                adapter.setNotifyOnChange(false);
                // Each updated binder is removed before the batch is re-added, so it is not listed
                // twice; this depends on remove matching entries by equality.
                for (UserBinder item: items) {
                    adapter.remove(item);
                }
                adapter.addAll(items);
            }
            // filter() runs even for a null or empty batch, so such an update still refreshes the
            // list.
            adapter.filter();
        }
    }

    @Override
    public void notifyItemsDeleted(List<UserBinder> items) {
        if (adapter != null && items != null && !items.isEmpty()) {
            adapter.setNotifyOnChange(false);
            for (UserBinder item: items) {
                adapter.remove(item);
            }
            // Unlike the other callbacks, deletions notify the adapter directly instead of calling
            // filter().
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            UserBinder userBinder = adapter.getItem(position);
            // On tablets a tap on the binder already selected is ignored; on phones every tap goes
            // to the presenter.
            if (AndroidUtils.isTablet(getActivity()) && TextUtils.equals(userBinder.getBinderId(), mSelectedBinderId))
                return;
            if (mPresenter != null)
                mPresenter.onItemClick(userBinder);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.create_conversation_button) {
            showAddMenu(v);
        } else if (id == R.id.binder_filter || id == R.id.iv_binder_dropdown) {
            // An open overlay is closed here; otherwise the request goes to the presenter, and
            // showFilters is what opens the overlay.
            if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE) {
                filterLayout.setVisibility(View.GONE);
                updateFilterState();
            } else {
                mPresenter.onFilterButtonClick();
            }
        } else if (id == R.id.global_search_button) {
            Navigator.navigateToGlobalSearch(getActivity());
        } else if (id == R.id.item_add_group_conversation) {
            // Each popup choice dismisses the popup first, which restores the window alpha through
            // its dismiss listener.
            addMenuPopup.dismiss();
            openGroupInvite();

        } else if (id == R.id.item_add_direct_message) {
            addMenuPopup.dismiss();
            openDirectMessage();
        } else if (id == R.id.item_meet_now) {
            addMenuPopup.dismiss();
            openMeetNow();
        }

    }

    @Override
    public void update(Observable observable, Object data) {

    }


    @Override
    public boolean onLongClick(View v) {
        boolean ret = false;
        int id = v.getId();
        // A long press on the create button or the network indicator sends logs and consumes the
        // event; other views return false.
        if (id == R.id.create_conversation_button || id == R.id.iv_network_indicator) {
            sendProductLogs();
            ret = true;
        }
        return ret;
    }

    @Override
    public void openBinder(UserBinder userBinder) {
        // Opening is handed to the registered open-chat listener with target view 0 and a
        // Parceler-wrapped UserBinderVO copy; with no listener or a null binder nothing happens.
        if (MXUICustomizer.getOpenChatEventListener() != null && userBinder != null) {
            Bundle args = new Bundle();
            args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
            UserBinderVO vo = new UserBinderVO();
            vo.copyFrom(userBinder);
            args.putParcelable("UserBinderVO", Parcels.wrap(vo));
            MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(userBinder.getBinderId(), args);
        }
    }

    @Override
    public void openMeetInfo(UserBinder meet) {
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(meet);
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        // The meet is copied into a UserBinderVO and wrapped with Parceler so it can travel in the
        // Bundle.
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), MeetInfoFragment.class.getName(), args, "meet_info_fragment");
    }

    @Override
    public void showBinderSettings(UserBinder userBinder) {
        Bundle args = AbsBinderSettingsFragment.getStartArgumentsForTimeline(userBinder);
        // Conversations open the conversation settings screen and other binders the binder
        // settings screen, both with the timeline start arguments.
        if (userBinder.isConversation()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ConversationSettingsFragment.class.getName(), args, "conversation_settings");
        } else {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), BinderSettingsFragment.class.getName(), args, "binder_settings");
        }
    }

    @Override
    public void showAddType() {
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), AddTypeFragment.class.getName(), null, AddTypeFragment.TAG);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        dialog.getTag();
    }

    @Override
    public void updateConnectionStatus(int connectionStatus) {
        // Statuses 1, 2 and 3 show children 2, 1 and 0; any other value keeps the current child.
        switch (connectionStatus) {
            case 1:
                networkFlipper.setDisplayedChild(2);
                break;
            case 2:
                networkFlipper.setDisplayedChild(1);
                break;
            case 3:
                networkFlipper.setDisplayedChild(0);
                break;
        }
    }

    private void handleContextMenuItem(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Ids 0 and 1 share the delete-or-leave confirmation, and ids 3 to 6 match the items
            // added in onCreateContextMenu. Each case reads the row position from the menu info
            // and fetches that binder from the adapter.
            case 1:
            case 0: {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    UserBinder binder = adapter.getItem(info.position);
                    confirmDeleteOrLeave(binder);
                }
                break;
            }
            case 3: {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    UserBinder binder = adapter.getItem(info.position);
                    if (mPresenter != null)
                        mPresenter.markAsRead(binder);
                }
                break;
            }
            case 4://settings
            {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    UserBinder binder = adapter.getItem(info.position);
                    if (mPresenter != null)
                        mPresenter.onMenuSettings(binder);
                }
                break;
            }
            case 5://favorite
            {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    UserBinder binder = adapter.getItem(info.position);
                    // Passes the negated favorite state, so the item toggles it.
                    if (mPresenter != null)
                        mPresenter.markAsFavorite(binder, !binder.isFavorite());
                }
                break;
            }
            case 6://mute
            {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    UserBinder binder = adapter.getItem(info.position);
                    // Passes the negated notification-off state, so the item toggles notifications
                    // in the same way.
                    if (mPresenter != null)
                        mPresenter.mute(binder, !binder.isNotificationOff());
                }
                break;
            }
        }
    }

    private void confirmDeleteOrLeave(UserBinder binder) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String message = null;
        int positiveBtnResId = 0;
        // Owners are asked to delete the chat for all members, and other members are asked to
        // leave it. The positive button calls back onClickPositive on this fragment.
        if (binder.isOwner()) {
            message = ApplicationDelegate.getString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue);
            positiveBtnResId = R.string.Delete;
        } else {
            message = ApplicationDelegate.getString(R.string.Do_you_want_to_leave_chat);
            positiveBtnResId = R.string.Leave;
        }
        builder.setMessage(message);
        builder.setPositiveButton(positiveBtnResId, this);
        AlertDialogFragment dlg = builder.create();
        dlg.show(getFragmentManager(), "delete_confirm_dlg");
    }

    @Override
    public void showFilters(List<UserCategory> categories) {
        // Logged and ignored when the adapter has been released.
        if (adapter == null) {
            logger.error("binderFilterPressed(), adapter is null");
            return;
        }

        // Binder filter menu
        if (filterLayout != null) {
            // Opening from hidden uses the adapter's original values for the counts when it has
            // them, falling back to its current items, then checks the current category and
            // attaches the list before showing it. Opening from visible just hides the overlay.
            if (filterLayout.getVisibility() == View.GONE) {
                if (filterAdapter != null) {
                    if (adapter.getOriginalValues() != null)
                        filterAdapter.updateTotalNumbers(adapter.getOriginalValues());
                    else
                        filterAdapter.updateTotalNumbers(adapter.getItems());
                    filterAdapter.setCheckedCategory(currentCategory);
                    filterAdapter.addAll(categories);
                }
                filterList.setAdapter(filterAdapter);

                filterLayout.setVisibility(View.VISIBLE);
            } else {
                filterLayout.setVisibility(View.GONE);
            }
        }

        // Re-runs the header sync so the arrow rotates to match the new overlay state.
        updateFilterState();
    }

    private void onFilterItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (filterLayout != null)
            filterLayout.setVisibility(View.GONE);
        // The row's view type, not its position, picks the filter; the clicked row is stored as
        // currentCategory even for the All, Favorites and Unread rows.
        UserCategory category = (UserCategory) parent.getItemAtPosition(position);
        currentCategory = category;
        int itemViewType = parent.getAdapter().getItemViewType(position);
        switch (itemViewType) {
            case FilterListAdapter.ALL_BINDER:
                binderFilter.setText(R.string.All);
                adapter.setFilterType(TimelineListAdapter.FILTER_TYPE_ALL_BINDERS);
                break;
            case FilterListAdapter.IMPORTANT_BINDER:
                binderFilter.setText(R.string.Favorites);
                adapter.setFilterType(TimelineListAdapter.FILTER_TYPE_FAVORITES);
                break;
            case FilterListAdapter.UNREAD_BINDER:
                binderFilter.setText(R.string.Unread);
                adapter.setFilterType(TimelineListAdapter.FILTER_TYPE_UNREAD);
                break;
            // Business, team and plain category rows all filter by category and show the
            // category's name. For example, picking a category row sets currentCategory, passes it
            // to the adapter and switches the filter type to categories.
            case FilterListAdapter.BUSINESS_BINDER:
            case FilterListAdapter.TEAM:
            case FilterListAdapter.CATEGORY:
                setCurrentCategory(category);
                binderFilter.setText(category.getName());
                adapter.setFilterType(TimelineListAdapter.FILTER_TYPE_CATEGORIES);
                break;
            // The default category filters the same way but shows a fixed label instead of its
            // name.
            case FilterListAdapter.DEFAULT_CATEGORY: {
                // default category
                setCurrentCategory(category);
                binderFilter.setText(R.string.Default_Category);
                adapter.setFilterType(TimelineListAdapter.FILTER_TYPE_CATEGORIES);
                break;
            }
        }
        updateFilterState();
    }

    /**
     * Keeps the fragment and the adapter in agreement on the selected category.
     */
    private void setCurrentCategory(UserCategory category) {
        currentCategory = category;
        adapter.setSelectedCategory(category);
    }

    /**
     * With a non-empty adapter the dropdown is shown and the label made clickable, and filter type
     * 0 resets the label to All. With an empty adapter and filter type 0 the label is cleared and
     * the gray logo shown. For example, an empty list under any other filter type keeps its label,
     * shows no logo and hides the dropdown.
     */
    private void updateFilterState() {
        int type = adapter.getFilterType();
        boolean bShowLogo = false;
        boolean bShowDropdown = false;
        if (adapter != null && !adapter.isEmpty()) {
            bShowDropdown = true;
            if (type == 0)
                binderFilter.setText(R.string.All);
        } else if (type == 0) {
            binderFilter.setText("");
            bShowLogo = true;
        }
        binderFilter.setClickable(bShowDropdown);

        if (bShowLogo) {
            binderFilter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_belrazo_logo_gray, 0, 0, 0);
        } else {
            binderFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        dropdownView.setVisibility(!bShowDropdown ? View.GONE : View.GONE == View.VISIBLE ? View.VISIBLE : View.VISIBLE);

        // The arrow is updated only when the dropdown is shown.
        if (bShowDropdown)
            updateDropdownArrow();
    }

    /**
     * An open overlay turns the arrow to 180 degrees at full scale, and a closed one turns it back
     * to 0 at 0.8 scale. All three animations go through the view's shared animator, whose end
     * listener resizes the label.
     */
    private void updateDropdownArrow() {
        boolean bExpanded = false;
        if (filterLayout != null) {
            bExpanded = filterLayout.getVisibility() == View.VISIBLE;
        }
        if (dropdownView != null) {
            dropdownView.setVisibility(View.VISIBLE);
            dropdownView.animate().rotation(bExpanded ? 180 : 0).start();
            dropdownView.animate().scaleX(bExpanded ? 1.0f : 0.8f).start();
            dropdownView.animate().scaleY(bExpanded ? 1.0f : 0.8f).start();
        }
    }

    /**
     * Sends the logs with a timestamped subject and a body listing the app name, version, build
     * number, device model and OS release.
     */
    private void sendProductLogs() {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS");
        L.sendLogs(getActivity(), "Acme Production Logs At: " + formatter.format(System.currentTimeMillis()),
                String.format("Product Name: [%s]\n", ApplicationDelegate.getString(R.string.belrazo_app_name))
                + String.format("Product Version: [%s]\n", "3.2.2")
                + String.format("Product Build Number: [%s]\n", Integer.valueOf(160815))
                + String.format("Device: [%s]\n", Build.MODEL)
                + String.format("OS Version: [%s]\n", Build.VERSION.RELEASE));
    }

    /**
     * Returns null once the adapter has been released.
     */
    public UserBinder getFirstBinderOrChat() {
        return adapter != null && adapter.getFirstBinder() != null ?
                adapter.getFirstBinder() : null;
    }

    public void setSelectedBinder(String boardId) {
        // Only tablets track a selection; phones return at once.
        if(!AndroidUtils.isTablet(getActivity()))
            return;

        if (adapter != null) {
            UserBinder board = adapter.getUserBoardByBoardId(boardId);
            // The position is looked up before the null check, but the row is highlighted only
            // when the board id is found.
            final int pos = adapter.getPosition(board);
            if (board != null) {
                // Posted to the list so it runs on a later message-loop turn; a row already on
                // screen is checked in place, and an off-screen row is scrolled to with
                // setSelection.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            if (pos >= listView.getFirstVisiblePosition() &&
                                    pos <= listView.getLastVisiblePosition())
                                listView.setItemChecked(pos, true);
                            else
                                listView.setSelection(pos);
                        }
                    }
                });

                // Stored so Icepick saves it and onItemClick ignores a repeat tap on this row.
                this.mSelectedBinderId = boardId;
                adapter.setSelectedBinderId(boardId);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDeclineBinderSuccess(InviteesVO inviteesVO) {
        // After a successful decline, the main activity's dialog offers to leave a message for the
        // host.
        String message = getActivity().getString(R.string.do_you_want_to_leave_a_message_for_the_host);
        MainActivity.showLeaveMessageDialog(getActivity(), message, inviteesVO);
    }

    @Override
    public void startRing(UserBinder meet) {
        // The ring manager is given the meet before it is asked to show the ring.
        RingManager.getInstance().setMeetBoard(meet);
        RingManager.getInstance().showRing(getContext());
    }

    @Override
    public void onStartMeet(UserBinder meet) {
        // The progress HUD shown below is dismissed on success, after navigating to the meet
        // screen, and also on failure.
        LiveMeetManager.getInst().startScheduledMeet(meet, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                Bundle args = new Bundle();
                Navigator.navigateToMeet(getContext(), args);
                MXProgressHUD.dismiss();
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                MXProgressHUD.dismiss();
            }
        });

        MXProgressHUD.show(getContext());
    }

    @Override
    public void onJoinMeet(UserBinder meet) {
        Bundle args = new Bundle();
        // Joins with meet type 2, a read-only id field and the meet's session key as the id.
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
        args.putBoolean(MeetJoinFragment.ARG_MEET_ID_EDIT_ENALBE, false);
        args.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, meet.getSessionKey());
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), MeetJoinFragment.class.getName(), args, MeetJoinFragment.TAG);
    }

    @Override
    public void onReturnMeet(UserBinder meet) {
        // Returning to a running meet switches its floating view to full screen.
        MeetFloatingViewMgr.getInstance().switchToFullScreen();
    }

    private void showAddMenu(View anchor) {
        // The popup and its click bindings are created once, and item clicks come back to onClick.
        // The true flag makes the popup focusable, and it is given a transparent background.
        if (addMenuPopup == null) {

            View popWindowView = getActivity().getLayoutInflater().inflate(R.layout.layout_time_line_add_menu, null);
            addMenuPopup = new PopupWindow(popWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            addMenuPopup.setBackgroundDrawable(new ColorDrawable(0));

            popWindowView.findViewById(R.id.item_add_group_conversation).setOnClickListener(this);
            popWindowView.findViewById(R.id.item_add_direct_message).setOnClickListener(this);
            popWindowView.findViewById(R.id.item_meet_now).setOnClickListener(this);
            addMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1f);
                }
            });
        }
        // The window is dimmed to half while the popup shows, and the dismiss listener sets it
        // back to 1.
        setWindowAlpha(0.5f);
        addMenuPopup.showAsDropDown(anchor);
    }

    private void setWindowAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window, not just this fragment.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    private void openGroupInvite() {
        Bundle args = new Bundle();
        // Group chats start in the invite activity with invite_type 1.
        args.putInt("invite_type", 1);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
    }

    private void openMeetNow() {
        Bundle args = new Bundle();
        // Meet now opens the join screen with meet type 1.
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 1);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), MeetJoinFragment.class.getName(), args, MeetJoinFragment.TAG);
    }

    private void openDirectMessage() {
        Bundle args = new Bundle();
        // Direct messages open with start_direct_message set to true.
        args.putBoolean("start_direct_message", true);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), DirectMessageFragment.class.getName(), args);
    }
}
