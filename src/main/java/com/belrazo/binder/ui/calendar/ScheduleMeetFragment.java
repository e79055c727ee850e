/*
 * Screen for scheduling a meeting: it collects a topic, start and end times, an agenda,
 * add-to-calendar and auto-record switches and a list of attendees, then hands a MeetInfo and the
 * invitees to a ScheduleMeetPresenter. onCreate reads the arguments, creates the presenter and
 * fills the attendee adapter with invitees passed in. onViewCreated binds the containers and gives
 * the presenter this view; updateUI then builds the cells and fills them either from defaults or
 * from the mMeetInfo that Icepick restored. Attendees live in mAdapter and are mirrored one-to-one
 * as child views of mAttendeesGroup. addToCalendar may wait on a WRITE_CALENDAR permission
 * request, holding the meet in pendingMeet until onRequestPermissionsResult retries it.
 */
package com.belrazo.binder.ui.calendar;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.share.MXSchemeHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BizGroupMemberVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.UserContactVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.FlowLayout;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UIDateTimeTableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UIEditTableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UISwitchTableCellView;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleMeetFragment extends MXFragment implements View.OnClickListener,
        SimpleBarConfigurationFactory, ScheduleMeetView, OnCellClickListener,
        Observer {
    /**
     * With SCHEDULE_FROM_EXISTING_BOARD, invitees are seeded from the arguments and the original
     * binder id goes to the presenter; the default SCHEDULE_FROM_NONE does neither.
     */
    public static final int SCHEDULE_FROM_NONE = 0;
    public static final int SCHEDULE_FROM_EXISTING_BOARD = 1;
    /**
     * Start time in epoch milliseconds; a missing key or 0 means the current time.
     */
    public static final String ARG_SCHEDULE_TIME = "schedule_time";
    public static final String ARG_SCHEDULE_TYPE = "schedule_type";
    public static final String ARG_INPUT_TOPIC = "input_topic";
    public static final String ARG_INVITATION_FEATURE_ENABLED = "invitation_feature_enabled";
    public static final String ARG_ORIGINAL_BINDER_ID = "original_binder_id";
    public static final String ARG_INVITEES = "invitees";
    public static final String ARG_LOCAL_INVITEES = "local_invitees";
    public static final String ARG_GOOGLE_INVITEES = "google_invitees";
    private static final Logger log = LoggerFactory.getLogger(ScheduleMeetFragment.class);
    protected LinearLayout mTopContainer;
    protected LinearLayout mTopContainer2;
    protected LinearLayout mBottomContainer;
    /**
     * Snapshot of the form kept across recreation. It is null on a fresh start, and applyMeetInfo
     * uses that null to choose between defaults and restored values. It has package access because
     * the Icepick injector in this package reads and writes it directly.
     */
    @State
    MeetInfo mMeetInfo;
    protected UISwitchTableCellView mAutoRecordingCell;
    protected UISwitchTableCellView mAddToCalendarCell;
    protected FlowLayout mAttendeesGroup;
    protected AttendeeListAdapter mAdapter;
    protected UIEditTableCellView topicCell;
    protected UIDateTimeTableCellView startTimeCell;
    protected UIDateTimeTableCellView endTimeCell;
    protected EditText etAgenda;
    private ScheduleMeetPresenter presenter;
    /**
     * Meet waiting for the WRITE_CALENDAR permission result; it is set by addToCalendar and
     * cleared in onDestroy.
     */
    private UserBinder pendingMeet;
    /**
     * Shared by every attendee view that addAttendeeView creates, so all of their clicks go to
     * onItemClick.
     */
    private View.OnClickListener attendeeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClick(v);
        }
    };
    private int scheduleType = SCHEDULE_FROM_NONE;
    /** The user's first name, for the default topic that an emptied topic takes. */
    private String userFirstName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInt returns 0 for a missing key, which is SCHEDULE_FROM_NONE.
        if (super.getArguments() != null) {
            scheduleType = super.getArguments().getInt(ARG_SCHEDULE_TYPE);
        }
        long time = 0L; // set default is zero.
        if (getArguments() != null && getArguments().containsKey(ARG_SCHEDULE_TIME)) {
            time = getArguments().getLong(ARG_SCHEDULE_TIME);
        }

        // Zero is treated as unset. A caller that passes no time, or 0, gets a meeting starting
        // now.
        if (time == 0L) {
            time = new Date().getTime();
        }
        presenter = new ScheduleMeetPresenterImpl();
        presenter.initialize(time);

        // Restoring here, before any view exists, makes mMeetInfo available when updateUI later
        // runs applyMeetInfo.
        Icepick.restoreInstanceState(this, savedInstanceState);
        // The adapter is rebuilt on every creation and is not part of the saved state, so after
        // recreation it holds only the invitees seeded from the arguments.
        mAdapter = new AttendeeListAdapter(ApplicationDelegate.getContext());
        if (scheduleType == SCHEDULE_FROM_EXISTING_BOARD) {
            List<ContactInfo<?>> initialInviteeList = new ArrayList<>();
            // Each value object becomes a bare entity with only its object id and item id, wrapped
            // in a ContactInfo. Entries of any other type are skipped without notice.
            ArrayList<Object> invitees = Parcels.unwrap(super.getArguments().getParcelable(ARG_INVITEES));
            if (invitees != null) {
                for (Object invitee : invitees) {
                    if (invitee instanceof UserContactVO) {
                        UserContact userContact = new UserContact();
                        userContact.setObjectId(((UserContactVO) invitee).getObjectId());
                        userContact.setId(((UserContactVO) invitee).getItemId());
                        initialInviteeList.add(new ContactInfo(userContact));
                    } else if (invitee instanceof BinderMemberVO) {
                        BinderMember binderMember = new BinderMember();
                        binderMember.setObjectId(((BinderMemberVO) invitee).getObjectId());
                        binderMember.setId(((BinderMemberVO) invitee).getItemId());
                        initialInviteeList.add(new ContactInfo(binderMember));
                    } else if (invitee instanceof UserTeamVO) {
                        UserTeam userTeam = new UserTeam();
                        userTeam.setObjectId(((UserTeamVO) invitee).getObjectId());
                        userTeam.setId(((UserTeamVO) invitee).getItemId());
                        initialInviteeList.add(new ContactInfo(userTeam));
                    } else if (invitee instanceof BizGroupMemberVO) {
                        BizGroupMember bizGroupMember = new BizGroupMember();
                        bizGroupMember.setObjectId(((BizGroupMemberVO) invitee).getObjectId());
                        bizGroupMember.setId(((BizGroupMemberVO) invitee).getItemId());
                        initialInviteeList.add(new ContactInfo(bizGroupMember));
                    }
                }
            }

            // Local and Google contacts are wrapped as they are, without any conversion. Entries
            // of other types are skipped.
            ArrayList<Object> localInvitees = Parcels.unwrap(super.getArguments().getParcelable(ARG_LOCAL_INVITEES));
            if (localInvitees != null) {
                for (Object invitee : localInvitees) {
                    if (invitee instanceof LocalContact) {
                        LocalContact localContact = (LocalContact) invitee;
                        initialInviteeList.add(new ContactInfo(localContact));
                    }
                }
            }

            ArrayList<Object> googleInvitees = Parcels.unwrap(super.getArguments().getParcelable(ARG_GOOGLE_INVITEES));
            if (googleInvitees != null) {
                for (Object invitee : googleInvitees) {
                    if (invitee instanceof GoogleContact) {
                        GoogleContact localContact = (GoogleContact) invitee;
                        initialInviteeList.add(new ContactInfo(localContact));
                    }
                }
            }

            // The list is sorted once after all three sources are merged, before any attendee view
            // is created.
            if (initialInviteeList != null && !initialInviteeList.isEmpty()) {
                mAdapter.addAll(initialInviteeList);
                mAdapter.sort();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current cell values are copied into mMeetInfo before Icepick writes it. Without this
        // copy the Bundle would hold the values from the last restore, or the defaults. Each cell
        // is checked for null because the cells exist only after updateUI has run.
        if (mMeetInfo == null)
            mMeetInfo = new MeetInfo();
        if (startTimeCell != null)
            mMeetInfo.setStartDate(startTimeCell.getDate());
        if (endTimeCell != null)
            mMeetInfo.setEndDate(endTimeCell.getDate());
        if (topicCell != null)
            mMeetInfo.setTopic(topicCell.getSubtitle());
        if (etAgenda != null)
            mMeetInfo.setAgenda(etAgenda.getText().toString());
        if (mAddToCalendarCell != null)
            mMeetInfo.setAddToCalendarEnabled(mAddToCalendarCell.isStateOn());
        if (mAutoRecordingCell != null)
            mMeetInfo.setAutoRecordingEnabled(mAutoRecordingCell.isStateOn());
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Returns null when there are no arguments or the key is absent.
     */
    private String getInputTopic() {
        return (super.getArguments() != null ? super.getArguments()
                .getString(ARG_INPUT_TOPIC, null) : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_schedule_meet, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopContainer = (LinearLayout) view.findViewById(R.id.top);
        mTopContainer2 = (LinearLayout) view.findViewById(R.id.top2);
        mBottomContainer = (LinearLayout) view.findViewById(R.id.bottom);
        mAttendeesGroup = (FlowLayout) view.findViewById(R.id.attendees_group);
        mAttendeesGroup.setVisibility(View.VISIBLE);
        etAgenda = (EditText) view.findViewById(R.id.tv_agenda);
        // This fills the freshly inflated, empty group with views for the invitees already seeded
        // in onCreate.
        refreshAttendeeList();
        // The presenter receives this fragment as its ScheduleMeetView. The cells are built later,
        // when updateUI is called.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached from the view before the views are torn down. Its cleanup is
        // separate and runs in onDestroy.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
        pendingMeet = null;
    }

    /**
     * Appends one view per adapter position in order. It assumes the group is empty; the notify
     * methods remove all views first so no view is duplicated.
     */
    protected void refreshAttendeeList() {
        if (mAdapter == null)
            return;

        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            addAttendeeView(i);
        }
    }

    protected void addAttendeeView(int i) {
        if (mAdapter == null)
            return;

        int count = mAdapter.getCount();
        // An index outside 0..count-1 is ignored instead of throwing.
        if (i < 0 || i >= count) {
            return;
        }

        // A new view is created each time because no convertView is passed. Inserting it at index
        // i keeps the view order equal to the adapter order.
        View child = mAdapter.getView(i, null, mAttendeesGroup);
        child.setOnClickListener(attendeeClickListener);
        mAttendeesGroup.addView(child, i);
    }

    protected void createGroup1(int rowCount) {
        IndexPath path0 = new IndexPath(0, 0, 0, 2, rowCount);
        topicCell = new UIEditTableCellView(getActivity(), path0);
        topicCell.setTitle(R.string.Meet_Topic);
        mTopContainer.addView(topicCell);
    }

    protected void createGroup2() {
        IndexPath path1 = new IndexPath(0, 2, 0, 3, 2);
        startTimeCell = new UIDateTimeTableCellView(getActivity(), path1);
        // A new start date moves the end to one hour after the start. For example, a start at
        // 10:00 on the chosen day puts the end at 11:00 that day. The onStartDateChanged hook then
        // runs.
        startTimeCell.setOnDateSetListener(new UIDateTimeTableCellView.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                c.setTime(startTimeCell.getDate());
                c.add(Calendar.HOUR_OF_DAY, 1);
                setScheduledEndTime(c.getTimeInMillis());
                onStartDateChanged();
            }
        });
        // A new start time applies the same one-hour shift to the end but does not call
        // onStartDateChanged.
        startTimeCell.setOnTimeSetListener(new UIDateTimeTableCellView.OnTimeSetListener() {
            @Override
            public void onTimeSet(int hourOfDay, int minute) {
                // add 1 hour to the time.
                Calendar c = Calendar.getInstance();
                c.setTime(startTimeCell.getDate());
                c.add(Calendar.HOUR_OF_DAY, 1);
                setScheduledEndTime(c.getTimeInMillis());
            }
        });

        startTimeCell.setTitle(R.string.Starts);
        mTopContainer2.addView(startTimeCell);

        IndexPath path2 = new IndexPath(0, 2, 1, 3, 2);
        endTimeCell = new UIDateTimeTableCellView(getActivity(), path2);
        // A new end date pulls the start back to one hour before the end. For example, an end at
        // 15:00 puts the start at 14:00. Changing only the end time leaves the start as it is, so
        // the end can fall before the start; scheduleMeet checks for that.
        endTimeCell.setOnDateSetListener(new UIDateTimeTableCellView.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                // subtract 1 hour to the time.
                Calendar c = Calendar.getInstance();
                c.setTime(endTimeCell.getDate());
                c.add(Calendar.HOUR_OF_DAY, -1);
                setScheduledStartTime(c.getTimeInMillis());
            }
        });

        endTimeCell.setOnTimeSetListener(new UIDateTimeTableCellView.OnTimeSetListener() {

            @Override
            public void onTimeSet(int hourOfDay, int minute) {
                // do nothing
            }
        });

        endTimeCell.setTitle(ApplicationDelegate.getString(R.string.Ends));
        mTopContainer2.addView(endTimeCell);
    }

    /**
     * Empty hook that runs after the start date changes, for subclasses to override.
     */
    protected void onStartDateChanged() {
    }

    /**
     * Builds the topic cell and then the two time cells. The setters do nothing until these cells
     * exist.
     */
    public void createTopContainer() {
        createGroup1(1);
        createGroup2();
    }

    @Override
    public void updateUI(UserBinder currentBoard, MeetInfo meetInfo, String userFirstName) {
        this.userFirstName = userFirstName;
        createTopContainer();
        createBottomContainer();
        applyMeetInfo(currentBoard, meetInfo, userFirstName);
    }

    private void applyMeetInfo(UserBinder currentBoard, MeetInfo meetInfo, String userFirstName) {
        // On a fresh start the topic comes from the arguments or the board, the times come from
        // the presenter's meetInfo, and add-to-calendar is on. When state was restored, the saved
        // agenda and auto-record state are reapplied, and the presenter's times are ignored in
        // favour of the saved ones.
        if (mMeetInfo == null) {
            mMeetInfo = new MeetInfo();
            mMeetInfo.setTopic(getTopic(currentBoard, userFirstName));
            mMeetInfo.setStartDate(meetInfo.getStartDate());
            mMeetInfo.setEndDate(meetInfo.getEndDate());
            mMeetInfo.setAddToCalendarEnabled(true);
        } else {
            setAgenda(mMeetInfo.getAgenda());
            setAutoRecordingState(mMeetInfo.isAutoRecordingEnabled());
        }
        // Both branches end here, so the switch, topic and times always show what mMeetInfo holds.
        setAddToCalendarState(mMeetInfo.isAddToCalendarEnabled());
        setTopic(mMeetInfo.getTopic());
        setScheduledStartTime(mMeetInfo.getStartDate().getTime());
        setScheduledEndTime(mMeetInfo.getEndDate().getTime());
    }

    public void createBottomContainer() {
        // Add to calendar starts on and auto-record starts off. applyMeetInfo may change either
        // one afterwards.
        IndexPath path0 = new IndexPath(0, 1, 0, 2, 2);
        mAddToCalendarCell = new UISwitchTableCellView(getActivity(), path0);
        mAddToCalendarCell.setStateOn(true);
        mAddToCalendarCell.setTitle(R.string.Add_to_calendar);

        IndexPath path1 = new IndexPath(1, 1, 1, 2, 2);
        mAutoRecordingCell = new UISwitchTableCellView(getActivity(), path1);
        mAutoRecordingCell.setStateOn(false);
        mAutoRecordingCell.setTitle(R.string.Auto_Record_Meet);

        mBottomContainer.addView(mAddToCalendarCell);
        mBottomContainer.addView(mAutoRecordingCell);
        mBottomContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A non-empty topic passed in the arguments always wins over the default built from the board.
     */
    public String getTopic(UserBinder currentBoard, String userFirstName) {
        String topic = getInputTopic();
        if (TextUtils.isEmpty(topic)) {
            topic = buildDefaultTopic(currentBoard, userFirstName);
        }
        return topic;
    }

    /**
     * Uses the board name, unless the name is empty or the board is a conversation; in those cases
     * it falls back to R.string._Meet formatted with the first name. For example, a board named
     * "Sales" gives "Sales", while a conversation or a null board gives the formatted string.
     */
    private String buildDefaultTopic(UserBinder currentBoard, String userFirstName) {
        String topic = null;
        if (currentBoard != null) {
            topic = currentBoard.getName();
        }

        if (TextUtils.isEmpty(topic) || (currentBoard != null && currentBoard.isConversation())) {
            topic = ApplicationDelegate.getString(R.string._Meet, userFirstName);
        }
        return topic;
    }

    public void setTopic(String topic) {
        if (topicCell != null)
            topicCell.setSubtitle(topic);
    }

    public void setAgenda(String agenda) {
        // An empty agenda is ignored, so it never clears text already typed in the field.
        if (etAgenda != null && !TextUtils.isEmpty(agenda)) {
            etAgenda.setText(agenda);
        }
    }

    public void setScheduledStartTime(long millis) {
        if (startTimeCell != null)
            startTimeCell.setTimeInMillis(millis, true);
    }

    public void setScheduledEndTime(long millis) {
        if (endTimeCell != null)
            endTimeCell.setTimeInMillis(millis, true);
    }

    public void setAddToCalendarState(boolean on) {
        if (mAddToCalendarCell != null)
            mAddToCalendarCell.setStateOn(on);
    }

    public void setAutoRecordingState(boolean on) {
        if (mAutoRecordingCell != null)
            mAutoRecordingCell.setStateOn(on);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean useCloseButton) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // onClick handles the bar buttons by id: R.id.btn_left_text cancels and
                // R.id.btn_right_text schedules.
                actionbar.setTitle(R.string.Meet);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.showRightButtonAsBold(R.string.Schedule);
            }
        };
    }

    protected void onItemClick(View view) {
        if (mAttendeesGroup == null)
            return;

        AttendeeListAdapter.ViewHolder holder = (AttendeeListAdapter.ViewHolder) view.getTag();
        if (holder != null) {
            // The invite placeholder is recognised by reference equality with
            // AttendeeListAdapter.mock_invite. Tapping it opens the invite screen, and tapping any
            // other attendee opens the remove menu.
            if (holder.userTag == AttendeeListAdapter.mock_invite) {
                inviteButtonPressed();
            } else {
                popupMenuForMemberItemClicked(view);
            }
        }
    }

    protected void preparePopMenu(Menu menu, ContactInfo<?> c) {
        // Item id 0 is the id that menuItemPressed treats as "remove".
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.Remove);
    }

    protected void popupMenuForMemberItemClicked(final View view) {
        if (view == null) {
            return;
        }

        AttendeeListAdapter.ViewHolder holder = (AttendeeListAdapter.ViewHolder) view.getTag();
        if (holder == null) {
            return;
        }

        final ContactInfo<?> c = holder.userTag;
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        preparePopMenu(popupMenu.getMenu(), c);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning false means the click is not reported as consumed.
                menuItemPressed(item, view, c);
                return false;
            }
        });
        popupMenu.show();
    }

    protected void menuItemPressed(MenuItem item, View view, ContactInfo<?> c) {
        int id = item.getItemId();
        switch (id) {

            default:
                break;
            // Removes the contact from the adapter and only its own view from the group, instead
            // of rebuilding the whole group.
            case 0:
                if (c != null) {
                    if (mAdapter != null) {
                        mAdapter.remove(c);
                    }
                    mAttendeesGroup.removeView(view);
                }
                break;
        }
    }

    protected void inviteButtonPressed() {

        Bundle args = new Bundle();
        args.putInt("invite_type", 7);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            onCancel();
        } else if (R.id.btn_right_text == id) {
            scheduleMeet();
        }
    }

    protected void onCancel() {
        onClose();
    }

    @Override
    public void onClose() {
        // The keyboard is hidden while the activity and topic cell still exist, before the
        // adaptive UI is destroyed.
        AndroidUtils.hideSoftKeyboard(getActivity(), topicCell);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 112 is the request code sent by addToCalendar. Only a grant retries with
            // pendingMeet; a denial does nothing.
            case 112:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // if user grant the permission, we continue adding to calendar.
                    addToCalendar(pendingMeet);
                }
                break;

        }
    }

    private void scheduleMeet() {
        Date now = new Date();
        // Validate if start date and end date.
        Date startDate = startTimeCell.getDate();
        Date endDate = endTimeCell.getDate();
        // Each failed check only logs a warning and schedules nothing. For example, a start at
        // 09:00 with an end at 08:30 is rejected. An end equal to the start passes, because
        // before() is strict.
        if (startDate.before(now)) {
            log.warn("Schedule meet start date is before now.");
        } else if (endDate.before(startDate)) {
            log.warn("Schedule meet end date is before start date.");
        } else {
            if (presenter != null) {
                MeetInfo meetInfo = new MeetInfo();
                // an emptied topic takes the default one, as the calendar's screen shows it
                String topic = topicCell.getSubtitle();
                // buildDefaultTopic with a null board always returns the R.string._Meet text
                // formatted with the first name.
                meetInfo.setTopic(TextUtils.isEmpty(topic) ? buildDefaultTopic(null, userFirstName) : topic);
                meetInfo.setAgenda(etAgenda.getText().toString());
                meetInfo.setStartDate(startDate);
                meetInfo.setEndDate(endTimeCell.getDate());
                meetInfo.setAddToCalendarEnabled(mAddToCalendarCell.isStateOn());
                List<ContactInfo<?>> invitees = null;
                if (mAdapter != null) {
                    // The invitees stay null when there is no adapter, and the presenter receives
                    // that null as it is.
                    invitees = mAdapter.getInvitees();
                }
                meetInfo.setAutoRecordingEnabled(mAutoRecordingCell.isStateOn());
                // schedule meeting with existing board.
                if (scheduleType == SCHEDULE_FROM_EXISTING_BOARD) {
                    // For an existing board, the original binder id from the arguments is passed
                    // along; it may still be null if the argument is absent.
                    presenter.schedule(meetInfo, invitees, getOriginalBinderId());
                } else {
                    presenter.schedule(meetInfo, invitees, null);
                }
            }
        }
    }


    @Override
    public void update(Observable observable, final Object data) {
    }

    @Override
    public void notifyAttendeeItemsAdded(List<ContactInfo<?>> invitees) {
        if (invitees == null)
            return;
        // An empty list changes nothing. Otherwise only contacts that the adapter does not already
        // contain are added.
        if (!invitees.isEmpty() && mAdapter != null) {
            List<ContactInfo<?>> newInviteeList = new ArrayList<ContactInfo<?>>();
            for (ContactInfo<?> c : invitees) {
                if (mAdapter != null && !mAdapter.exist(c)) {
                    newInviteeList.add(c);
                }
            }

            mAdapter.addAll(newInviteeList);
            // Sorting can reorder existing entries, so the whole group is cleared and rebuilt
            // rather than only the new views being appended.
            mAdapter.sort();
            // refresh UI - delete and then add.
            mAttendeesGroup.removeAllViews();
            refreshAttendeeList();
            // inviteMembers receives the full incoming list, including contacts that were already
            // present.
            inviteMembers(invitees);
        }
    }

    @Override
    public void notifyAttendeeItemsDeleted(List<ContactInfo<?>> invitees) {
        if (invitees == null)
            return;
        if (!invitees.isEmpty() && mAdapter != null) {
            // Each contact is removed from the adapter, then the group is sorted and rebuilt so
            // the views match the remaining entries.
            for (ContactInfo<?> c : invitees) {
                if (mAdapter != null) {
                    mAdapter.remove(c);
                }
            }
            mAdapter.sort();
            // refresh UI - delete and then add.
            mAttendeesGroup.removeAllViews();
            refreshAttendeeList();
        }
    }

    /**
     * Empty hook that receives the newly added invitees, for subclasses to override.
     */
    public void inviteMembers(List<ContactInfo<?>> invitees) {
    }

    @Override
    public void onCellClick(View v, IndexPath indexPath) {

    }

    private String getOriginalBinderId() {
        return (getArguments() != null ? getArguments().getString(ARG_ORIGINAL_BINDER_ID, null) : null);
    }

    @Override
    public void addToCalendar(UserBinder meet) {
        // A null meet is rejected before pendingMeet is touched.
        if (meet == null) {
            log.warn("addToCalendar(), <meet> cannot be null!");
            return;
        }
        // The meet is stored before the permission check so that onRequestPermissionsResult can
        // retry it after a grant.
        this.pendingMeet = meet;
        if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.WRITE_CALENDAR)) {
            // When a rationale should be shown, this only logs. No request is sent, so the event
            // is not added.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_CALENDAR)) {
                log.info("Request <WRITE_CALENDAR> permission");
            } else {
                super.requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR},
                        112);
            }
        } else {
            long startMillis = meet.getScheduledStartTime();
            long endMillis = meet.getScheduledEndTime();
            // The event location is this app's scheme with a meet-list action and the board id,
            // which leads back to the board's meetings.
            String location = String.format("%s://?action=meetlist&boardid=%s",
                    MXSchemeHelper.scheme, meet.getBinderId());
            CalendarUtils.updateEvent(ApplicationDelegate.getContext(), startMillis, endMillis,
                    meet.getName(), meet.getAgenda(), location);
        }
    }
}
