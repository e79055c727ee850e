/*
 * Shows one list row per meet for a day, with a single action button and a reject button whose
 * labels depend on the meet's state. newView inflates a row, caches its child views in a
 * ViewHolder stored as the row's tag, and wires both buttons to the one listener given to the
 * constructor. bindView then fills that holder from the meet at the position. It also puts a tag
 * on each button so the shared listener can tell what was clicked. sort() orders the items by
 * start time, using the scheduled start and falling back to the actual meet start when the
 * scheduled value is zero.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DurationUtils;

import java.util.ArrayList;
import java.util.Comparator;

public class DayOfMeetsAdapter extends FilterableArrayAdapter<UserBinder> {
    /**
     * Values go into Action.actionId on the action button's tag and are read back by the click
     * listener, so each constant must stay distinct.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_JOIN = 1;
    public static final int ACTION_ACCEPT = 2;
    public static final int ACTION_PLAY_REC = 3;
    public static final int ACTION_RETURN = 4;

    /**
     * One listener is shared by the action and reject buttons of every row and is attached once
     * per inflated row in newView.
     */
    private final View.OnClickListener clickListener;

    private CalendarProvider calendarProvider;

    /**
     * Set as the row's tag in newView and read back in bindView, so recycled rows skip the
     * findViewById lookups.
     */
    private static class ViewHolder
    {
        public ImageView indicatorView;
        public TextView titleView;
        public TextView hostView;
        public TextView timeView;
        public TextView subtitleView;
        public BrandingStateButton actionButton;
        public ImageButton rejectButton;
    }

    /**
     * Tag placed on the action button during bind, so the listener receives both the chosen action
     * and the meet it applies to.
     */
    public static class Action
    {
        public int actionId;
        public UserBinder meet;
    }

    public DayOfMeetsAdapter(Context context, CalendarProvider calendarProvider, View.OnClickListener listener)
    {
        // Starts empty; items are added through the base adapter.
        super(context, new ArrayList<UserBinder>());
        this.calendarProvider = calendarProvider;
        this.clickListener = listener;
    }

    /**
     * Sorts the backing list in place; call it again after items change if start-time order is
     * needed.
     */
    public void sort() {
        super.sort(sortComparator);
    }

    private Comparator<UserBinder> sortComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder lhs, UserBinder rhs) {
            return compareByStartTime(lhs, rhs);
        }

        // A scheduled time of zero falls back to the actual meet start. Example: lhs scheduled 0
        // with meet start 1000, rhs scheduled 500, gives 1000 against 500, so 1 is returned and
        // lhs sorts after rhs.
        public int compareByStartTime(UserBinder lhs, UserBinder rhs) {
            long lStart0 = lhs.getScheduledStartTime();
            if (lStart0 == 0) {
                lStart0 = lhs.getMeetStartTime();
            }
            long lStart1 = rhs.getScheduledStartTime();
            if (lStart1 == 0) {
                lStart1 = rhs.getMeetStartTime();
            }
            // Compared as longs so large gaps keep the right sign.
            return (lStart0 < lStart1) ? -1 : ((lStart0 == lStart1) ? 0 : 1);
        }
    };

    @Override
    protected void bindView(View convertView, Context context, int position) {
        // Assumes the row came from newView, which is the only place the ViewHolder tag is set.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        UserBinder meet = super.getItem(position);
        // Only started or future meets are made transparent; any other meet keeps whatever
        // background the row already has.
        if (meet.isMeetStarted() || BinderUtil.isFutureMeet(meet)) {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.titleView.setText(meet.getName());
        holder.hostView.setText(ApplicationDelegate.getString(R.string.Host_, calendarProvider.getUserName(meet.getInnerBinder())));
        // Same fallback as the comparator, so the time shown matches the sort order.
        long lStart = meet.getScheduledStartTime();
        if (lStart == 0) {
            lStart = meet.getMeetStartTime();
        }
        holder.timeView.setText(DateUtils.formatDateTime(ApplicationDelegate.getContext(), lStart, DateUtils.FORMAT_SHOW_TIME));

        // Color and indicator are reset to the inactive state on every bind, so a recycled row
        // does not keep an earlier meet's look; live and future meets then switch to black and an
        // enabled indicator.
        int fontColor = ApplicationDelegate.getColor(R.color.clr_deactive_meet_text);
        holder.indicatorView.setImageResource(R.drawable.meetlist_indicator);
        holder.indicatorView.setEnabled(false);
        if (meet.isMeetStarted() || BinderUtil.isFutureMeet(meet)) {
            fontColor = Color.BLACK;
            holder.indicatorView.setEnabled(true);
        }
        holder.titleView.setTextColor(fontColor);
        holder.timeView.setTextColor(fontColor);
        holder.subtitleView.setText(buildSubtitle(meet));
        // Both buttons are hidden first and each branch below shows only what applies, so a meet
        // that matches no branch ends with no buttons.
        holder.actionButton.setVisibility(View.GONE);
        holder.actionButton.setBackgroundDrawable(null);
        holder.rejectButton.setVisibility(View.GONE);

        // The branch order sets priority: join, then start, then accept, then play. A meet that
        // can be both joined and started gets only Join or Return.
        if (BinderUtil.canJoinMeet(meet)) {
            holder.actionButton.activate();
            holder.actionButton.setVisibility(View.VISIBLE);
            Action command = new Action();
            command.meet = meet;
            holder.actionButton.setTag(command);
            // If this meet's session is already running in LiveMeetManager, the button offers
            // Return instead of Join.
            if (LiveMeetManager.isMeetRunning(meet.getSessionKey())) {
                command.actionId = ACTION_RETURN;
                holder.actionButton.setText(R.string.Return);
            } else {
                command.actionId = ACTION_JOIN;
                holder.actionButton.setText(R.string.Join);
            }
        } else if (BinderUtil.canStartMeet(meet)) {
            holder.actionButton.activate();
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(R.string.Start);
            Action command = new Action();
            command.actionId = ACTION_START;
            command.meet = meet;
            holder.actionButton.setTag(command);
        } else if (BinderUtil.canAcceptMeet(meet)) {
            holder.actionButton.activate();
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(R.string.Accept);
            Action command = new Action();
            command.actionId = ACTION_ACCEPT;
            command.meet = meet;
            holder.actionButton.setTag(command);
            // The reject button's tag is the meet itself rather than an Action, so the listener
            // can tell the two buttons apart by their tags.
            holder.rejectButton.setVisibility(View.VISIBLE);
            holder.rejectButton.setTag(meet);
        } else {
            // Last fallback: when a recording exists, a Play button is shown in the deactivated
            // state.
            BinderResource rec = meet.getMeetRecordResource();
            if (rec != null) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.Play);
                holder.actionButton.deactivate();
                Action command = new Action();
                command.actionId = ACTION_PLAY_REC;
                command.meet = meet;
                holder.actionButton.setTag(command);
            }
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        LayoutInflater minflater = LayoutInflater.from(context);
        View contentView = minflater.inflate(R.layout.row_meet_list, null);
        final ViewHolder holder = new ViewHolder();
        holder.indicatorView = (ImageView) contentView.findViewById(R.id.iv_indicator);
        holder.titleView = (TextView) contentView.findViewById(R.id.text2);
        holder.hostView = (TextView) contentView.findViewById(R.id.text);
        holder.timeView = (TextView) contentView.findViewById(R.id.time);
        holder.subtitleView = (TextView) contentView.findViewById(R.id.tv_subtitle);
        holder.actionButton = (BrandingStateButton) contentView.findViewById(R.id.btn_action);
        // Listeners are bound once here; bindView only swaps the tags.
        holder.actionButton.setOnClickListener(clickListener);
        holder.rejectButton = (ImageButton) contentView.findViewById(R.id.btn_reject);
        holder.rejectButton.setOnClickListener(clickListener);
        contentView.setTag(holder);
        return contentView;
    }

    /**
     * Builds "duration  •  participants". A started meet shows Now instead of a duration.
     * Otherwise the actual start and end replace the scheduled ones when either scheduled value is
     * zero or the meet has ended. Example: scheduled start 0, actual start 1000 and actual end
     * 3601000 give a duration of 3600000 ms for DurationUtils. A member count of 0 leaves the
     * participant part empty, so the string ends with the bullet.
     */
    private String buildSubtitle(UserBinder meet) {
        String subTitle = "";
        if (meet == null) {
            return subTitle;
        }

        if (meet.isMeetStarted()) {
            subTitle = ApplicationDelegate.getString(R.string.Now);
        } else {
            long lStartTime = meet.getScheduledStartTime();
            long lEndTime = meet.getScheduledEndTime();
            if (lStartTime == 0 || lEndTime == 0 || meet.isMeetEnded()) {
                lStartTime = meet.getMeetStartTime();
                lEndTime = meet.getMeetEndTime();
            }

            long duration = lEndTime - lStartTime;
            subTitle = DurationUtils.format(ApplicationDelegate.getContext(), duration);
        }

        int participantCount = meet.getMemberCount();
        String participant = "";
        if (participantCount > 1) {
            participant = ApplicationDelegate.getString(R.string.Percent_Participants, participantCount);
        } else if (participantCount == 1) {
            participant = ApplicationDelegate.getString(R.string.Percent_Participant, participantCount);
        }
        return String.format("%s  \u2022  %s", subTitle, participant);
    }
}
