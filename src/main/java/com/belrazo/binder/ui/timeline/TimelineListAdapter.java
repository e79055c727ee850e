package com.belrazo.binder.ui.timeline;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UserCategoryUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binder, chat and meet rows in one list, filtered by type or search key and sorted by status then
 * recency. Click actions are forwarded to the presenter or the meet listener.
 */
public class TimelineListAdapter extends FilterableArrayAdapter<UserBinder> implements View.OnClickListener {
    public static final int FILTER_TYPE_ALL_BINDERS = 0;
    public static final int FILTER_TYPE_FAVORITES = 1;

    public static final int FILTER_TYPE_UNREAD = 2;
    public static final int FILTER_TYPE_CATEGORIES = 3; // Select one binder category
    private static final Logger LOG = LoggerFactory.getLogger(TimelineListAdapter.class);
    private TimelinePresenter presenter;
    private TimelineProvider provider;
    private boolean scrolling = false;
    private int filterType = FILTER_TYPE_ALL_BINDERS;
    private TimeLineMeetListener meetListener = null;
    private UserCategory selectedCategory; // used in FILTER_TYPE_CATEGORIES
    private String selectedBinderId;

    public TimelineListAdapter(Context context, TimelineProvider provider,
            TimelinePresenter presenter) {
        super(context);
        this.provider = provider;
        this.presenter = presenter;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void setTimeLineMeetListener(TimeLineMeetListener listener) {
        this.meetListener = listener;
    }

    /**
     * Timestamp used for ordering. Meets use their start time once started, otherwise their
     * creation time. Other binders use the last feed time and fall back to the inner binder's
     * update time when that is zero or negative.
     */
    private long getSortTimestamp(UserBinder boardInfo) {
        long time = 0;
        if (boardInfo.isMeet()) {
            if (boardInfo.isMeetStarted()) {
                time = boardInfo.getMeetStartTime();
            } else {
                time = boardInfo.getCreatedTime();
            }
        } else {
            time = boardInfo.getLastFeedTimestamp();
            if (time <= 0) {
                time = boardInfo.getInnerBinder().getUpdatedTime();
            }
        }
        return time;
    }

    private Comparator<UserBinder> comparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder o1, UserBinder o2) {
            return compareBinders(o1, o2);
        }

        // A higher status sorts first, and within equal status the newer timestamp sorts first.
        // Status is compared by subtraction, so for example statuses 10 and 0 give 10 - 0 = 10 and
        // the status-10 item comes first.
        public int compareBinders(UserBinder abiLeft, UserBinder abiRight) {
            int compared = 0;
            int status1 = abiLeft.getStatus();
            int status2 = abiRight.getStatus();
            if (status1 != status2) {
                compared = status2 - status1;
            } else {
                long ts1 = getSortTimestamp(abiLeft);
                long ts2 = getSortTimestamp(abiRight);
                // Sort descended.
                if (ts1 < ts2) {
                    compared = 1;
                } else if (ts1 > ts2) {
                    compared = -1;
                } else {
                    compared = 0;
                }
            }

            return compared;
        }
    };

    public void sort() {
        super.sort(comparator);
    }

    public int getFilterType() {
        return filterType;
    }

    /**
     * Changing the type re-runs the filter straight away, so the list shows the new subset without
     * another call.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
        super.filter();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final UserBinder binder = super.getItem(position);
        if (binder == null) {
            return;
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        int viewType = getItemViewType(position);
        String title = provider.getTitle(binder);
        if (TextUtils.isEmpty(title)) {
            holder.text2.setText("");
        } else {
            holder.text2.setText(title);
        }

        if (holder.time != null) {
            long displayTime = provider.getTimestamp(binder);
            String timeText = DateFormatUtil.format(displayTime);
            holder.time.setText(timeText);
        }

        switch (viewType) {
            case 1: // binder
                bindActionButtons(holder, binder);
                bindCover(holder, binder);
                bindUnreadBadge(holder, binder);
                break;
            case 2: // chat
                bindActionButtons(holder, binder);
                bindCover(holder, binder);
                bindUnreadBadge(holder, binder);
                break;
            // Meet rows have no badge or cover. Both buttons are first reset to hidden and then
            // re-shown based on the current binder's state.
            case 0: // meet
                if (TextUtils.isEmpty(title)) {
                    holder.text2.setText(provider.getDefaultMeetTopic(binder));
                }
                holder.btnAccept.setVisibility(View.GONE);
                // Re-activated here because a recycled button may have been left in another state
                // by an earlier row.
                holder.btnAccept.activate();
                holder.btnReject.setVisibility(View.GONE);
                holder.right_icon.setVisibility(View.GONE);
                // The checks are ordered: join/return wins over accept, and accept wins over
                // start. At most one action is offered.
                if (BinderUtil.canJoinMeet(binder)) {
                    holder.btnAccept.setVisibility(View.VISIBLE);
                    // If a meet is already running for this session key, the button returns to it
                    // instead of joining again.
                    if (LiveMeetManager.isMeetRunning(binder.getSessionKey())) {
                        holder.btnAccept.setText(R.string.Return);
                        holder.btnAccept.setTag(new ActionTag(ActionTag.RETURN, binder));
                    } else {
                        holder.btnAccept.setText(R.string.Join);
                        holder.btnAccept.setTag(new ActionTag(ActionTag.JOIN, binder));
                    }
                } else if (BinderUtil.canAcceptMeet(binder)) {
                    holder.btnAccept.setVisibility(View.VISIBLE);
                    holder.btnAccept.setTag(new ActionTag(ActionTag.ACCEPT, binder));
                    holder.btnAccept.setText(R.string.Accept);
                    holder.btnReject.setVisibility(View.VISIBLE);
                    holder.btnReject.setTag(new ActionTag(ActionTag.REJECT, binder));
                } else if (BinderUtil.canStartMeet(binder)) {
                    holder.btnAccept.setVisibility(View.VISIBLE);
                    holder.btnAccept.setText(R.string.Start);
                    holder.btnAccept.setTag(new ActionTag(ActionTag.START, binder));
                }

                holder.text.setVisibility(View.VISIBLE);

                BinderMember owner = binder.getInnerBinder().getOwner();
                if (owner != null) {
                    String host = UserNameUtil.getActorFirstName(owner);
                    holder.text.setText(ApplicationDelegate.getString(R.string.Host_, host));
                } else {
                    holder.text.setText("");
                }

                holder.info.setVisibility(View.VISIBLE);
                long lStart = binder.getScheduledStartTime();
                long lEnd = binder.getScheduledEndTime();
                if (binder.isMeetStarted()) {
                    holder.info.setText(ApplicationDelegate.getString(R.string.In_Progress));
                } else {
                    // Both scheduled times must be set before showing a date. An unscheduled meet
                    // shows empty info rather than the 1970 epoch.
                    if (lStart != 0 && lEnd != 0) {
                        Date startDate = new Date(lStart);
                        DateFormat dateFormat = DateFormat.getDateInstance(
                                DateFormat.SHORT);
                        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
                        holder.info.setText(String.format("%s %s",
                                dateFormat.format(startDate),
                                timeFormat.format(startDate)));
                    } else {
                        holder.info.setText("");
                    }
                }
                break;
        }

        applySelectionBackground(context, view, binder);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layout) {
        ViewHolder holder = new ViewHolder();
        View view = null;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1: // binder
                view = LayoutInflater.from(context)
                        .inflate(R.layout.timeline_item_binder, null);
                holder.badge = (TextView) view.findViewById(R.id.tv_badge);
                holder.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.text2 = (TextView) view.findViewById(R.id.text2);
                holder.text = (TextView) view.findViewById(R.id.text);
                holder.info = (TextView) view.findViewById(R.id.info);
                holder.right_icon = (ImageView) view.findViewById(R.id.right_icon);
                holder.right_icon.setOnClickListener(this);
                holder.btnAccept = (BrandingStateButton) view.findViewById(R.id.btn_accept);
                holder.btnAccept.setOnClickListener(this);
                holder.btnReject = (ImageButton) view.findViewById(R.id.btn_reject);
                holder.btnReject.setOnClickListener(this);
                holder.notification = (ImageView) view.findViewById(R.id.iv_notification_off);
                holder.todo_icon = (TextView) view.findViewById(R.id.iv_todo_indicator);
                break;
            case 2: // chat
                view = LayoutInflater.from(context)
                        .inflate(R.layout.timeline_item_chat, null);
                holder.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
                holder.badge = (TextView) view.findViewById(R.id.tv_badge);
                holder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.text2 = (TextView) view.findViewById(R.id.text2);
                holder.text = (TextView) view.findViewById(R.id.text);
                holder.info = (TextView) view.findViewById(R.id.info);
                holder.right_icon = (ImageView) view.findViewById(R.id.right_icon);
                holder.right_icon.setOnClickListener(this);
                holder.btnAccept = (BrandingStateButton) view.findViewById(R.id.btn_accept);
                holder.btnAccept.setOnClickListener(this);
                holder.btnReject = (ImageButton) view.findViewById(R.id.btn_reject);
                holder.btnReject.setOnClickListener(this);
                holder.notification = (ImageView) view.findViewById(R.id.iv_notification_off);
                holder.todo_icon = (TextView) view.findViewById(R.id.iv_todo_indicator);
                break;
            case 0: // meet
                view = LayoutInflater.from(context)
                        .inflate(R.layout.timeline_item_meet, null);
                holder.thumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.text2 = (TextView) view.findViewById(R.id.text2);
                holder.text = (TextView) view.findViewById(R.id.text);
                holder.info = (TextView) view.findViewById(R.id.info);
                // Unlike the binder and chat layouts, the meet row's right icon gets no click
                // listener.
                holder.right_icon = (ImageView) view.findViewById(R.id.right_icon);
                holder.btnAccept = (BrandingStateButton) view.findViewById(R.id.btn_accept);
                holder.btnAccept.setOnClickListener(this);
                holder.btnReject = (ImageButton) view.findViewById(R.id.btn_reject);
                holder.btnReject.setOnClickListener(this);
                break;
        }

        // The title is forced to a single ellipsized line in every layout.
        if (holder.text2 != null) {
            holder.text2.setEllipsize(TextUtils.TruncateAt.END);
            holder.text2.setHorizontallyScrolling(true);
            holder.text2.setLines(1);
        }

        if (view != null) {
            view.setTag(holder);
        }

        // Registers the row so the image recycler can track views created by this adapter.
        ImageRecycler.addAdapterView(this, view);
        return view;
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and reused. It snapshots the full list into mOriginalValues
        // on first use, and later filtering always starts from that snapshot.
        if (mFilter == null) {
            mFilter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence key) {
                    FilterResults results = new FilterResults();

                    // Once set, mOriginalValues holds the unfiltered data; mObjects only holds
                    // what is currently displayed.
                    if (mOriginalValues == null) {
                        synchronized (mLock) {
                            mOriginalValues = new ArrayList<UserBinder>(mObjects);
                        }
                    }

                    // An empty key filters by filterType. A non-empty key applies isMatched to
                    // every binder instead, ignoring the type.
                    if (key == null || key.length() == 0) { // No key term, filter by type
                        if (filterType == FILTER_TYPE_ALL_BINDERS) {
                            ArrayList<UserBinder> list;
                            // Each branch copies the source list under the lock, so iteration runs
                            // on a private copy while other threads may modify the original.
                            synchronized (mLock) {
                                list = new ArrayList<UserBinder>(mOriginalValues);
                            }
                            results.values = list;
                            results.count = list.size();
                        } else if (filterType == FILTER_TYPE_FAVORITES) {
                            ArrayList<UserBinder> values;
                            synchronized (mLock) {
                                values = new ArrayList<UserBinder>(mOriginalValues);
                            }
                            int count = values.size();
                            ArrayList<UserBinder> newValues = new ArrayList<UserBinder>();
                            for (int i = 0; i < count; i++) {
                                final UserBinder binder = values.get(i);
                                if (binder == null)
                                    continue;
                                if (binder.isFavorite()) {
                                    newValues.add(binder);
                                }
                            }
                            results.values = newValues;
                            results.count = newValues.size();
                        } else if (filterType == FILTER_TYPE_UNREAD) {
                            ArrayList<UserBinder> values;
                            synchronized (mLock) {
                                values = new ArrayList<UserBinder>(mOriginalValues);
                            }
                            int count = values.size();
                            ArrayList<UserBinder> newValues = new ArrayList<UserBinder>();
                            for (int i = 0; i < count; i++) {
                                final UserBinder binder = values.get(i);
                                if (binder == null)
                                    continue;
                                if (binder.getUnreadFeedCount() > 0) {
                                    newValues.add(binder);
                                }
                            }
                            results.values = newValues;
                            results.count = newValues.size();
                        } else if (filterType == FILTER_TYPE_CATEGORIES) {
                            ArrayList<UserBinder> values;
                            synchronized (mLock) {
                                values = new ArrayList<>(mOriginalValues);
                            }
                            ArrayList<UserBinder> newValues = new ArrayList<>();
                            // With no category selected, this filter yields an empty list.
                            if (selectedCategory != null) {
                                for (UserBinder binder : values) {
                                    if (binder == null)
                                        continue;
                                    // A binder matches if it has a member from the selected team,
                                    // or from the selected org (looked up by the same team id), or
                                    // if its own category equals the selected one.
                                    if (selectedCategory.isTeam()
                                            && BinderUtil.haveTeamMemberWithID(binder, selectedCategory.getTeamId())) {
                                        newValues.add(binder);
                                    } else if (selectedCategory.isOrg()
                                            && BinderUtil.haveOrgMemberWithID(binder, selectedCategory.getTeamId())) {
                                        newValues.add(binder);
                                    } else if (UserCategoryUtil.isSameCategory(binder.getCategory(),
                                            selectedCategory)) {
                                        newValues.add(binder);
                                    }
                                }
                            }

                            results.values = newValues;
                            results.count = newValues.size();
                        }
                    } else {
                        // do the match asynchronously
                        ArrayList<UserBinder> values;
                        synchronized (mLock) {
                            values = new ArrayList<UserBinder>(mOriginalValues);
                        }
                        int count = values.size();

                        ArrayList<UserBinder> newValues = new ArrayList<UserBinder>();

                        for (int i = 0; i < count; i++) {
                            final UserBinder binder = values.get(i);
                            if (isMatched(binder)) {
                                newValues.add(binder);
                            }
                        }

                        results.values = newValues;
                        results.count = newValues.size();
                    }

                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread. The filtered list replaces the displayed items and is
                    // sorted again because filtering keeps snapshot order.
                    mObjects = (List<UserBinder>) results.values;
                    // Re-sort the filtered list
                    sort();
                    // An empty result invalidates the data set rather than only reporting a
                    // change.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return mFilter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_accept) {
            // The tag is set during bind. A null tag means no action is currently offered, so the
            // click does nothing.
            ActionTag actTag = (ActionTag) v.getTag();
            if (actTag != null) {
                if (actTag.type == ActionTag.ACCEPT) {
                    presenter.acceptBinder(actTag.binder);
                } else if (actTag.type == ActionTag.JOIN) {
                    // Only one meet may be in progress: join and start are refused while one is
                    // running. Return is always allowed.
                    if (LiveMeetManager.isMeetInProgress()) {
                        LOG.warn("startScheduledMeet(), meet already started!");
                    } else if (meetListener != null) {
                        meetListener.onJoinMeet(actTag.binder);
                    }
                } else if (actTag.type == ActionTag.START) {
                    if (LiveMeetManager.isMeetInProgress()) {
                        LOG.warn("startScheduledMeet(), meet already started!");
                    } else if (meetListener != null) {
                        meetListener.onStartMeet(actTag.binder);
                    }
                } else if (actTag.type == ActionTag.RETURN) {
                    if (meetListener != null) {
                        meetListener.onReturnMeet(actTag.binder);
                    }
                }
            }
        } else if (id == R.id.btn_reject) {
            ActionTag actTag = (ActionTag) v.getTag();
            if (actTag != null) {
                if (actTag.type == ActionTag.REJECT) {
                    presenter.declineBinder(actTag.binder);
                }
            }
        } else if (id == R.id.right_icon) {
        }
    }

    @Override
    public int getViewTypeCount() {
        // Only types 0 to 2 are produced, but the count reserves 5 slots. Each returned type must
        // stay below this count.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        int itemType = 1; // binder
        UserBinder binder = super.getItem(position);
        if (binder != null) {
            if (binder.isMeet()) {
                itemType = 0; // meet
            } else if (binder.isConversation()) {
                itemType = 2; // chat
            }
        }

        return itemType;
    }

    @Override
    public boolean isEmpty() {
        if (mOriginalValues != null) {
            return mOriginalValues.isEmpty();
        }
        return super.isEmpty();
    }

    private void bindActionButtons(ViewHolder holder, UserBinder binder) {
        holder.text.setVisibility(View.GONE);
        holder.info.setText(provider.getLastContent(binder));
        if (holder.right_icon != null) {
            holder.right_icon.setTag(binder);
            // Show favorite indicator on the right side
            holder.right_icon.setVisibility(binder.isFavorite() ? View.VISIBLE : View.GONE);
        }

        // Status 10: offer accept and decline
        if (binder.getStatus() == Constants.BinderMemberStatus.BOARD_INVITED) {
            holder.btnAccept.setTag(new ActionTag(ActionTag.ACCEPT, binder));
            holder.btnReject.setTag(new ActionTag(ActionTag.REJECT, binder));
            holder.btnAccept.setVisibility(View.VISIBLE);
            holder.btnAccept.activate();
            holder.btnReject.setVisibility(View.VISIBLE);
        } else {
            holder.btnAccept.setTag(null);
            holder.btnReject.setTag(null);
            holder.btnAccept.setVisibility(View.GONE);
            holder.btnReject.setVisibility(View.GONE);
        }

        // Show notification-off icon and, indicator of unfinished todo if has
        bindNotificationAndTodo(holder, binder);
    }

    private void bindCover(ViewHolder holder, UserBinder binder) {
        if (binder != null && holder.cover != null) {
            holder.cover.showCover(binder);
            holder.cover.showRestrictedIndicator(binder.isRestricted());
        }
    }

    private void bindNotificationAndTodo(ViewHolder holder, UserBinder binder) {
        if (holder == null || binder == null) return;

        if (holder.notification != null) {
            // Show notification-off icon if notification is off
            holder.notification.setVisibility(
                    binder.isNotificationOff() ? View.VISIBLE : View.GONE);
        }

        if (holder.todo_icon != null) {
            // Show indicator of unfinished todo if has
            holder.todo_icon.setVisibility(
                    binder.getOpenedTodoCount() > 0 ? View.VISIBLE : View.GONE);
            holder.todo_icon.setText(String.valueOf(binder.getOpenedTodoCount()));
        }
    }

    private void bindUnreadBadge(ViewHolder holder, UserBinder binder) {
        int count = binder.getUnreadFeedCount();
        if (holder != null && holder.badge != null) {
            holder.badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            // Counts above 999 are shown as "..." to keep the badge short.
            if (count > 999) {
                holder.badge.setText("...");
            } else {
                holder.badge.setText(String.valueOf(count));
            }
        }

    }

    public static class ViewHolder {
        public TextView text;
        public TextView time;
        public ImageView right_icon;
        public ImageView background;
        public TextView text2;
        public TextView info;
        public TextView badge;
        public MXAvatarImageView[] avatars;
        public BrandingStateButton btnAccept;
        public ImageButton btnReject;
        public MXAvatarImageView avatar;
        public ImageView thumbnail;
        public BinderCoverContainer cover;
        public ImageView notification;
        public TextView todo_icon;
    }

    private static class ActionTag {
        static final int ACCEPT = 0;
        static final int JOIN = 1;
        static final int REJECT = 2;
        static final int START = 3;
        static final int RETURN = 4;

        UserBinder binder;
        int type;

        ActionTag(int type, UserBinder binder) {
            this.type = type;
            this.binder = binder;
        }
    }

    public interface TimeLineMeetListener {
        void onJoinMeet(UserBinder binder);

        void onStartMeet(UserBinder binder);

        void onReturnMeet(UserBinder binder);
    }

    public void setSelectedCategory(UserCategory userCategory) {
        this.selectedCategory = userCategory;
    }

    public List<UserBinder> getItems() {
        return mObjects;
    }

    public List<UserBinder> getOriginalValues() {
        return mOriginalValues;
    }

    /**
     * Returns the first non-meet item that is not pending. Status 0, or a business library, counts
     * as not pending. Returns null if there is none.
     */
    public UserBinder getFirstBinder() {
        for (int i = 0; i < getCount(); i++) {
            if (getItemViewType(i) != 0) {
                UserBinder binder = getItem(i);
                boolean isPending = binder.getStatus() != 0 && !binder.isBusinessLibrary();
                if (!isPending) {
                    return binder;
                }
            }
        }

        return null;
    }

    public UserBinder getUserBoardByBoardId(String boardId) {
        // Searches the unfiltered snapshot when one exists, so items hidden by the current filter
        // are still found.
        List<UserBinder> list = (mOriginalValues != null) ? mOriginalValues : mObjects;
        if (list != null) {
            for (UserBinder info : list) {
                if (info.getBinderId().equals(boardId)) {
                    return info;
                }
            }
        }
        return null;
    }

    public void setSelectedBinderId(String binderId) {
        this.selectedBinderId = binderId;
    }

    private void applySelectionBackground(final Context context,
                                          final View convertView, final UserBinder binder) {
        // The highlight is only applied in two-pane mode. In single-pane mode the row background
        // is left as is.
        if (AndroidUtils.isTwoPaneMode(context)) {
            if (binder.getBinderId().equals(this.selectedBinderId)) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.list_cell_selected));
            } else {
                convertView.setBackgroundResource(R.drawable.time_line_list_selector);
            }
        }
    }
}
