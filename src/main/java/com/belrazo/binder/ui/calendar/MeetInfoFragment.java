/*
 * Shows and edits an existing meet: its link, recording, attendees, calendar and auto-record
 * switches, delete row and a start button, on top of the scheduling screen it extends. A presenter
 * built in onCreate from the "UserBinderVO" argument loads the meet and calls back into updateUI,
 * showAttendeeList and the other view methods, while this fragment forwards taps and dialog
 * answers to it. userBinder and mMeetInfo are shared state: updateUI replaces userBinder and
 * rebuilds the cells, setValues fills them, and the Done button copies the edited cell values back
 * into mMeetInfo for the presenter. Calendar reads and writes first ask for READ_CALENDAR (code
 * 113) or WRITE_CALENDAR (code 112), and onRequestPermissionsResult repeats the blocked step once
 * access is granted.
 */
package com.belrazo.binder.ui.calendar;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.Space;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBottomBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBottomBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.profile.BinderMemberProfileFragment;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.share.MXSchemeHelper;
import com.belrazo.binder.ui.share.ShareMenuHelper;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UIHorizontalTextTableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UISwitchTableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITextTableCellView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetInfoFragment extends ScheduleMeetFragment implements SimpleBottomBarConfigurationFactory, MeetInfoView {

    public static final String TAG = "meet_info_fragment";
    private static Logger logger = LoggerFactory.getLogger(MeetInfoFragment.class);

    /**
     * Holds only ids from the arguments until updateUI swaps in the presenter's loaded meet; most
     * checks below read this field rather than their own argument.
     */
    private UserBinder userBinder = null;
    private UIHorizontalTextTableCellView recordCell;
    private UITextTableCellView meetLinkCell;
    private UITextTableCellView deleteMeetCell;

    private View bottomBarView;
    private ViewStub bottomBarStub;

    /**
     * Set in onCellClick when the record cell is registered for a context menu, so onDestroy
     * unregisters it only in that case.
     */
    private boolean contextMenuRegistered;
    /**
     * Last public link the presenter returned for the recording; kept after the share text is
     * built.
     */
    private String publicViewUrl;

    /**
     * Whether a calendar event with this meet's location string was found; updateEvent uses it to
     * skip rewriting an event that already exists.
     */
    private boolean addedToCalendar;

    private MeetInfoPresenter meetInfoPresenter;
    /**
     * Remembered from the last updateEvent call so a permission grant can repeat that call with
     * the same flag.
     */
    private boolean needUpdateCalendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserBinderVO binderVO = null;
        if (super.getArguments() != null) {
            // The same parcel is read again in onContextItemSelected and passed on to the
            // copy-record screen.
            Parcelable binderVOParcel = super.getArguments().getParcelable("UserBinderVO");
            binderVO = Parcels.unwrap(binderVOParcel);

            userBinder = new UserBinder();
            userBinder.setId(binderVO.getItemId());
            userBinder.setObjectId(binderVO.getObjectId());
        }

        meetInfoPresenter = new MeetInfoPresenterImpl();
        // The presenter is initialized before any view exists; it only gets the view in
        // onViewCreated and loses it in onDestroyView.
        meetInfoPresenter.initialize(binderVO);

        // Attendee rows in this screen show each member's role.
        mAdapter.setMemberRoleVisible(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (meetInfoPresenter != null) {
            // Attaching here, after super has built the layout, lets the presenter call updateUI
            // and showAttendeeList against views that already exist.
            meetInfoPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (meetInfoPresenter != null) {
            meetInfoPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each code matches a requestPermissions call in this class: 112 comes from updateEvent
        // (WRITE_CALENDAR) and 113 from updateViews (READ_CALENDAR). A denial does nothing,
        // leaving the switch or event as it was.
        switch (requestCode) {
            case 112: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateEvent(mMeetInfo, needUpdateCalendar);
                }
                break;
            }
            case 113: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateAddToCalendarState(userBinder);
                }
                break;
            }
        }
    }

    @Override
    public void showAttendeeList(List<BinderMember> members) {

        // The adapter and the attendee group are cleared first so each call rebuilds the list from
        // scratch instead of appending to the previous one.
        if (mAdapter != null) {
            mAdapter.clear();
            if (mAttendeesGroup != null)
                mAttendeesGroup.removeAllViews();
            List<ContactInfo<BinderMember>> convertedMembers = new ArrayList<>();
            if (members != null) {
                for (BinderMember m : members) {
                    // Each member is wrapped in a ContactInfo because the adapter holds
                    // ContactInfo items.
                    convertedMembers.add(new ContactInfo<>(m));
                }
                mAdapter.addAll((Collection) convertedMembers);
            }
            if (userBinder != null) {
                boolean isMeetEnded = userBinder.isMeetEnded();
                if (startTimeCell.getDate().after(new Date())) {
                    // A meet whose start time is still ahead is treated as not ended
                    isMeetEnded = false;
                }
                // The invite placeholder row is kept only while the owner can still add people:
                // before the meet starts and while it is not ended. In every other case it is
                // taken out, so repeated calls never add it twice.
                if (userBinder.isOwner() && !userBinder.isMeetStarted() && !isMeetEnded) {
                    if (!mAdapter.contains(AttendeeListAdapter.mock_invite))
                        mAdapter.add(AttendeeListAdapter.mock_invite);
                } else if (mAdapter.contains(AttendeeListAdapter.mock_invite)) {
                    mAdapter.remove(AttendeeListAdapter.mock_invite);
                }
            }
            // Sorting runs after the placeholder is added or removed so its place is set by the
            // same order as the members.
            mAdapter.sort();
            int count = mAdapter.getCount();
            if (mAttendeesGroup != null)
                mAttendeesGroup.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            super.refreshAttendeeList();
        }
    }

    @Override
    public void inviteMembers(List<ContactInfo<?>> invitees) {
        if (invitees != null && !invitees.isEmpty()) {
            if (meetInfoPresenter != null) {
                meetInfoPresenter.inviteMembers(invitees);
            }
        }
    }

    @Override
    public void updateUI(UserBinder userBinder, MeetInfo meetInfo, String userFirstName) {
        // A null binder leaves the screen unchanged. The order matters: both containers must exist
        // before setValues and updateViews, which write into meetLinkCell, recordCell and
        // mAddToCalendarCell.
        if (userBinder != null) {
            this.userBinder = userBinder;
            createTopContainer(userBinder);
            createBottomContainer(userBinder);
            updateBottomBar(userBinder);
            updateViews(userBinder);
            setValues(userBinder, meetInfo);
        }
    }

    public void createTopContainer(UserBinder userBinder) {
        mTopContainer.removeAllViews();
        mTopContainer2.removeAllViews();

        // Two base rows plus one when a recording exists. Example: with a recording rowCount is 3,
        // the link cell gets position 1 and the record cell position 2; without one, rowCount is 2
        // and only the link cell is added.
        int rowCount = 2;

        BinderResource rec = userBinder.getMeetRecordResource();
        if (rec != null) rowCount += 1;

        super.createGroup1(rowCount);


        int position = 0;
        // The last argument, 0 here and 1 for the record cell, is the value onCellClick reads back
        // with getId() to tell the two apart.
        IndexPath path4 = new IndexPath(0, 0, ++position, 2, rowCount, 0);
        meetLinkCell = new UITextTableCellView(this.getActivity(), path4);
        meetLinkCell.setTitleTextColor(ApplicationDelegate.getColor(R.color.mxBlue));
        meetLinkCell.setSubtitle(R.string.Meet_Link);
        meetLinkCell.setOnCellClickListener(this);
        mTopContainer.addView(meetLinkCell);

        if (rec != null) {
            IndexPath path5 = new IndexPath(0, 0, ++position, 2, rowCount, 1);
            recordCell = new UIHorizontalTextTableCellView(this.getActivity(), path5);
            recordCell.setOnCellClickListener(this);
            mTopContainer.addView(recordCell);
        }

        super.createGroup2();
    }

    public void createBottomContainer(UserBinder userBinder) {
        mBottomContainer.removeAllViews();

        // rows stays 0 for users who cannot edit, so neither switch is built and
        // mAddToCalendarCell and mAutoRecordingCell keep whatever they held before.
        int rows = 0;

        boolean canEditMeet = BinderUtil.canEditMeet(userBinder);
        if (canEditMeet)
            rows += 2;

        boolean canDeleteMeet = BinderUtil.canDeleteMeet(userBinder);

        int row = 0;
        if (canEditMeet) {
            IndexPath path0 = new IndexPath(0, 1, row++, 2, rows);
            mAddToCalendarCell = new UISwitchTableCellView(this.getActivity(), path0);
            // Both switches start on here; updateViews and setValues then set them to the meet's
            // stored state.
            mAddToCalendarCell.setStateOn(true);
            mAddToCalendarCell.setTitle(R.string.Add_to_calendar);
            mBottomContainer.addView(mAddToCalendarCell);

            IndexPath path1 = new IndexPath(0, 1, row++, 2, rows);
            mAutoRecordingCell = new UISwitchTableCellView(this.getActivity(), path1);
            mAutoRecordingCell.setStateOn(true);
            mAutoRecordingCell.setTitle(R.string.Auto_Record_Meet);
            mBottomContainer.addView(mAutoRecordingCell);
        }

        if (canDeleteMeet) {
            Space spacer = new Space(getActivity());
            spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIDevice.dip2px(getActivity(), 10.0F)));
            mBottomContainer.addView(spacer);

            // The delete cell sits alone in group 2, row 0, which is the only group 2 row that
            // onCellClick handles itself.
            IndexPath path1 = new IndexPath(0, 2, 0, 3, 1);
            deleteMeetCell = new UITextTableCellView(this.getActivity(), path1);
            deleteMeetCell.setOnCellClickListener(this);
            deleteMeetCell.setTitle(R.string.Delete_Meet);
            deleteMeetCell.setTitleTextColor(Color.RED);
            deleteMeetCell.setSubtitle(0);
            mBottomContainer.addView(deleteMeetCell);

            // disable delete button if the meet is running
            if (userBinder != null && userBinder.isMeetStarted()) {
                deleteMeetCell.setEnabled(false);
                deleteMeetCell.setClickable(false);
                deleteMeetCell.setTitleTextColor(Color.GRAY);
            }
        }
        mBottomContainer.setVisibility(View.VISIBLE);
    }

    protected void setValues(UserBinder userBinder, MeetInfo meetInfo) {
        if (userBinder != null) {
            // Only the first call builds mMeetInfo from the binder; later calls keep the user's
            // pending edits and just restore the add-to-calendar switch from them.
            if (mMeetInfo == null) {
                mMeetInfo = new MeetInfo();

                // A zero scheduled time falls back to the meet's actual time. Example: scheduled
                // start 0 and meet start 1700 gives a start date of 1700 ms.
                long startMeetDate = userBinder.getScheduledStartTime() != 0 ? userBinder.getScheduledStartTime() : userBinder.getMeetStartTime();
                long endMeetDate = userBinder.getScheduledEndTime() != 0 ? userBinder.getScheduledEndTime() : userBinder.getMeetEndTime();

                mMeetInfo.setTopic(userBinder.getName());
                mMeetInfo.setStartDate(new Date(startMeetDate));
                mMeetInfo.setEndDate(new Date(endMeetDate));
                mMeetInfo.setAgenda(userBinder.getAgenda());
                // With no presenter MeetInfo, auto recording stays at the MeetInfo default.
                if (meetInfo != null)
                    mMeetInfo.setAutoRecordingEnabled(meetInfo.isAutoRecordingEnabled());
            } else {
                setAddToCalendarState(mMeetInfo.isAddToCalendarEnabled());
            }

            setTopic(mMeetInfo.getTopic());
            setScheduledStartTime(mMeetInfo.getStartDate().getTime());
            setScheduledEndTime(mMeetInfo.getEndDate().getTime());
            setAutoRecordingState(mMeetInfo.isAutoRecordingEnabled());

            setMeetAgenda(mMeetInfo.getAgenda(), userBinder.isOwner(), userBinder.isMeetStarted());
            // Record and link values go into the cells created by createTopContainer, so that
            // method must have run first.
            updateRecordCell(userBinder);
            setMeetLink(userBinder.getMeetUrl());
        }
    }

    public void updateViews(UserBinder userBinder) {
        // One permission check drives every edit control, so a user who cannot edit sees the time,
        // agenda and auto-record fields all disabled.
        boolean editable = BinderUtil.canEditMeet(userBinder);

        startTimeCell.setEnabled(editable);
        endTimeCell.setEnabled(editable);

        etAgenda.setEnabled(editable);

        // Once the calendar can be read, the switch is updated directly.
        if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.READ_CALENDAR)) {
            // The request is made only when no rationale is due; when one is, it is just logged
            // and the switch keeps the state createBottomContainer gave it.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CALENDAR)) {
                super.requestPermissions(new String[]{Manifest.permission.READ_CALENDAR}, 113);
            } else {
                logger.info("Request <READ_CALENDAR> permission");
            }
        } else {
            updateAddToCalendarState(userBinder);
        }
        if (mAutoRecordingCell != null) {
            mAutoRecordingCell.setEnabled(editable);
        }
    }

    private void updateAddToCalendarState(UserBinder meet) {
        if (meet != null) {
            // Uses the same zero fallback as setValues, taking the actual start when no scheduled
            // start is stored.
            long startMeetDate = meet.getScheduledStartTime() != 0 ? meet.getScheduledStartTime() : meet.getMeetStartTime();
            Date scheduledStartTime = new Date(startMeetDate);
            if (mAddToCalendarCell != null) {
                // The switch can only be changed for a meet starting in the future; for a past or
                // current start it is shown but disabled.
                mAddToCalendarCell.setEnabled(scheduledStartTime.compareTo(new Date()) > 0);
                // This location string is the key for the calendar event; updateEvent builds the
                // identical string, so lookup, update and delete all refer to the same event.
                String location = String.format("%s://?action=meetlist&boardid=%s", MXSchemeHelper.scheme, meet.getBinderId());
                // An event id of -1 means no event with that location was found.
                addedToCalendar = CalendarUtils.getEventIDByLocation(ApplicationDelegate.getContext(), location) != -1;
                mAddToCalendarCell.setStateOn(addedToCalendar);
            }
        } else {
            if (mAddToCalendarCell != null) {
                mAddToCalendarCell.setEnabled(false);
                mAddToCalendarCell.setStateOn(false);
            }
        }
    }

    private void updateRecordCell(UserBinder userBinder) {
        BinderResource rec = findRecordResource(userBinder);
        // Both checks are needed: the cell only exists when createTopContainer saw a recording,
        // and the binder may have lost it since.
        if (rec != null && recordCell != null) {
            recordCell.setTitle(R.string.Record);
            recordCell.setSubtitle(rec.getName());
            recordCell.setSubtitleTextColor(ApplicationDelegate.getColor(R.color.mxBlue));
        }
    }


    private BinderResource findRecordResource(UserBinder userBinder) {
        BinderResource rec = null;
        if (userBinder != null) {
            rec = userBinder.getMeetRecordResource();
        }
        return rec;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter is cleaned up and dropped here, so every later callback path checks it for
        // null before use.
        if (meetInfoPresenter != null) {
            meetInfoPresenter.cleanup();
            meetInfoPresenter = null;
        }

        if (contextMenuRegistered) {
            super.unregisterForContextMenu(recordCell);
            contextMenuRegistered = false;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the record cell gets these items; all of them use group 11, which
        // onContextItemSelected filters on.
        if (v == recordCell) {
            menu.add(11, 0, 0, R.string.Play);
            // Share is offered only to users who can write to the binder; Play and Copy are shown
            // to all.
            if (userBinder != null && userBinder.canWrite()) {
                menu.add(11, 1, 0, R.string.Share);
            }
            menu.add(11, 2, 0, R.string.Copy_to);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 11) {
            int id = item.getItemId();
            switch (id) {
                case 0:
                    if (meetInfoPresenter != null) meetInfoPresenter.playRecord();
                    break;
                case 1:
                    if (meetInfoPresenter != null) meetInfoPresenter.shareRecordUrl();
                    break;
                case 2:
                    Bundle args = new Bundle();
                    // The copy screen receives the same binder parcel this fragment was opened
                    // with.
                    args.putInt("action_id", 107);
                    //copy record to binder
                    args.putBoolean("show_current_binder", false);
                    Parcelable binderVOParcel = super.getArguments().getParcelable("UserBinderVO");
                    args.putParcelable("UserBinderVO", binderVOParcel);
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), CopyRecordToBinderFragment.class.getName(), args, "copy_record_to_binder_fragment");
                    break;
            }
        }
        // The super result is returned even for items handled above.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Meet_Info);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.showRightButtonAsNormal(R.string.Done);
            }
        };
    }

    @Override
    public SimpleBottomBarConfiguration getBottomBarConfiguration(boolean isRootView) {
        return new SimpleBottomBarConfiguration() {
            @Override
            public void configure(ViewStub viewStub) {
                // The stub is kept so updateBottomBar can inflate it later; updateUI also calls
                // updateBottomBar, so whichever of the two runs once both stub and a startable
                // meet are present does the inflating.
                if (viewStub != null) {
                    bottomBarStub = viewStub;
                    updateBottomBar(userBinder);
                }
            }
        };
    }

    public void updateBottomBar(UserBinder userBinder) {
        boolean canStartMeet = BinderUtil.canStartMeet(userBinder);
        // A ViewStub can be inflated only once, so bottomBarView == null guards against a second
        // inflate; after that, only visibility follows canStartMeet.
        if (bottomBarStub != null && bottomBarView == null && (canStartMeet)) {
            bottomBarStub.setLayoutResource(R.layout.meet_info_bottom_bar);
            bottomBarView = bottomBarStub.inflate();
            View btnStart = bottomBarView.findViewById(R.id.btn_start_meet);
            if (btnStart != null) {
                btnStart.setOnClickListener(this);
            }
        }

        if (bottomBarView != null)
            bottomBarView.setVisibility(canStartMeet ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStartDateChanged() {
        // will do nothing here
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            // The Done button copies the edited fields into mMeetInfo and hands them to the
            // presenter.
            getInputTopic();
        } else if (id == R.id.btn_start_meet) {
            scheduleMeet();
        } else {
            super.onClick(v);
        }
    }

    private void getInputTopic() {
        // mMeetInfo is only created in setValues, so Done pressed before the meet has loaded is
        // logged and ignored.
        if (mMeetInfo == null) {
            logger.warn("doneButtonPressed(), <mMeetInfo> cannot be null!");
        } else {
            if (meetInfoPresenter != null) {
                mMeetInfo.setTopic(topicCell.getSubtitle());
                mMeetInfo.setStartDate(startTimeCell.getDate());
                mMeetInfo.setEndDate(endTimeCell.getDate());
                mMeetInfo.setAgenda(etAgenda.getText().toString());
                // A switch that was never built, because the user cannot edit, counts as off.
                mMeetInfo.setAddToCalendarEnabled((mAddToCalendarCell != null && mAddToCalendarCell.isStateOn()));
                mMeetInfo.setAutoRecordingEnabled(mAutoRecordingCell != null && mAutoRecordingCell.isStateOn());
                meetInfoPresenter.updateMeetInfo(mMeetInfo);
            }
        }
    }

    private void scheduleMeet() {
        if (meetInfoPresenter != null) {
            meetInfoPresenter.startScheduledMeet(userBinder);
        }
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        boolean handled = false;

        int group = indexPath.getGroup();
        switch (group) {
            case 0: {
                // Group 0 is matched by getId(), not getRow(): id 0 shares the meet link text, id
                // 1 opens the recording's context menu.
                int row = indexPath.getId();
                switch (row) {
                    case 0:
                        handled = true;
                        if (meetLinkCell != null)
                            shareMeetLink(meetLinkCell.getTitle());
                        break;
                    case 1:
                        handled = true;
                        contextMenuRegistered = true;
                        // Registering on each tap and then showing the menu directly lets the
                        // record cell open its menu on a click instead of a long press.
                        super.registerForContextMenu(view);
                        view.showContextMenu();
                        break;
                }
                break;
            }
            // Only the delete cell's group reaches this row check; rows other than 0 fall back to
            // the parent handler.
            case 2: {
                int row = indexPath.getRow();
                switch (row) {
                    case 0:
                        handled = true;
                        getOriginalBinderId();
                        break;
                }
                break;
            }
        }

        if (!handled) {
            super.onCellClick(view, indexPath);
        }
    }

    /**
     * An empty or null link opens no share menu.
     */
    public void shareMeetLink(String url) {
        if (!TextUtils.isEmpty(url))
            ShareMenuHelper.sharePlainText(url);
    }

    @Override
    protected void preparePopMenu(Menu menu, ContactInfo<?> contactInfo) {
        // Profile is offered for anyone not a team, and for yourself even if the entry is a team.
        // Example: another plain member gets Profile and Remove, another team only Remove, and you
        // as a team get Team Profile and Remove.
        if (!isTeamMember(contactInfo) || isMyself(contactInfo)) {
            menu.add(0, 1, 0, isTeamMember(contactInfo) ? R.string.Team_Profile : R.string.Profile);
        }
        menu.add(0, 0, 0, R.string.Remove);
    }

    /**
     * True only for BinderMember entries that are teams; contacts of other types are never teams
     * here.
     */
    private boolean isTeamMember(ContactInfo<?> contactInfo) {
        if (contactInfo.getUserObject() instanceof BinderMember &&
                ((BinderMember) contactInfo.getUserObject()).isTeam())
            return true;
        return false;
    }

    private boolean isMyself(ContactInfo<?> contactInfo) {
        if (contactInfo.getUserObject() instanceof BinderMember) {
            BinderMember user = (BinderMember) contactInfo.getUserObject();
            if (user.isMyself())
                return true;
        }
        return false;
    }

    @Override
    protected void popupMenuForMemberItemClicked(View view) {
        // The row's ViewHolder tag carries the ContactInfo that the tapped row shows.
        AttendeeListAdapter.ViewHolder holder = (AttendeeListAdapter.ViewHolder) view.getTag();
        ContactInfo<?> contactInfo = null;
        if (holder != null) {
            contactInfo = holder.userTag;
            Object user = contactInfo.getUserObject();
            if (user instanceof BinderMember) {
                BinderMember u = (BinderMember) user;
                // Your own non-team entry always goes straight to your profile, never to the edit
                // menu.
                if (u.isMyself() && !u.isTeam()) {
                    showMemberProfile(contactInfo);
                    return;
                }
            }
            // Editors get the edit popup from the parent; everyone else can only view the tapped
            // member's profile.
            if (BinderUtil.canEditMeet(userBinder)) {
                super.popupMenuForMemberItemClicked(view);
            } else {
                showMemberProfile(contactInfo);
            }
        }
    }

    @Override
    protected void menuItemPressed(MenuItem menuItem, View view, ContactInfo<?> contactInfo) {
        int id = menuItem.getItemId();
        switch (id) {
            // Item 0 is Remove and item 1 Profile, matching the ids added in preparePopMenu.
            case 0: {
                if (contactInfo != null) {
                    Object userObj = contactInfo.getUserObject();
                    if (userObj instanceof UserObject) {
                        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                        String message = ApplicationDelegate.getString(R.string.Do_you_want_to_remove_from_Meet, contactInfo.getDisplayName());
                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.Remove, this);
                        builder.setNegativeButton(R.string.Cancel, this);

                        // Only the ids travel with the dialog in its extras; onClickPositive
                        // rebuilds a BinderMember from them when the removal is confirmed.
                        Bundle bundle = new Bundle();
                        EntityVO entity = new EntityVO();
                        entity.setItemId(((UserObject) userObj).getId());
                        entity.setObjectId(((UserObject) userObj).getObjectId());
                        Parcelable entityParcelable = Parcels.wrap(entity);
                        bundle.putParcelable("entity", entityParcelable);
                        builder.setExtras(bundle);

                        super.showDialog(builder.create(), "remove_attendee_confirm_dlg");
                    }
                }
                break;
            }
            case 1: {
                showMemberProfile(contactInfo);
                break;
            }
        }
    }

    private void showMemberProfile(ContactInfo<?> contactInfo) {
        if (contactInfo != null) {
            Object userObj = contactInfo.getUserObject();
            // Plain contacts, team entries and other meet members each open a different profile
            // screen, built from the ids of the matching object.
            if (userObj instanceof UserContact) {
                UserObject user = contactInfo.toUserObject();
                if (user != null) {
                    Bundle args = new Bundle();
                    EntityVO entity = new EntityVO();
                    entity.setObjectId(user.getObjectId());
                    entity.setItemId(user.getId());
                    args.putParcelable("vo", Parcels.wrap(entity));
                    args.putBoolean("show_remove_from_contacts", false);
                    UIDevice.showAdaptiveUI(
                            getActivity(),
                            Navigator.getActivity(Navigator.STACK_ACTIVITY),
                            ContactProfileFragment.class.getName(),
                            args);
                }
            } else if (userObj instanceof BinderMember) {
                // A team entry with no team object opens nothing.
                if (((BinderMember) userObj).isTeam()) {
                    BinderMember binderMember = (BinderMember) contactInfo.getUserObject();
                    UserTeam team = binderMember.getTeam();
                    if (team != null) {
                        EntityVO entityVO = new EntityVO();
                        entityVO.setObjectId(team.getObjectId());
                        entityVO.setItemId(team.getId());

                        Bundle args = new Bundle();
                        Parcelable ub = Parcels.wrap(entityVO);
                        args.putParcelable("vo", ub);
                        args.putBoolean("is_team_owner", team.isOwner());
                        args.putString("team_name", team.getName());
                        args.putBoolean("read_only", false);

                        UIDevice.showAdaptiveUI(getActivity(),
                                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                                TeamProfileFragment.class.getName(),
                                args,
                                "team_profile_fragment",
                                false);
                    }
                } else {
                    UserObject user = contactInfo.toUserObject();
                    if (user != null) {
                        Bundle args = new Bundle();
                        EntityVO entity = new EntityVO();
                        entity.setObjectId(user.getObjectId());
                        entity.setItemId(user.getId());
                        args.putParcelable("vo", Parcels.wrap(entity));
                        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), BinderMemberProfileFragment.class.getName(), args);
                    }
                }
            }
        }
    }

    /**
     * A tap on the delete cell only notifies the presenter; the deletion itself waits for the
     * confirmed "delete_confirm_dlg" dialog in onClickPositive.
     */
    private void getOriginalBinderId() {
        if (meetInfoPresenter != null) {
            meetInfoPresenter.clickCancelMeet();
        }
    }

    @Override
    public void showMeetInProgressToast() {
        UIDevice.showToastMessage(getActivity(), getString(R.string.Meet_In_Progress));
    }

    @Override
    public void showDeleteMeetAlertDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String message = ApplicationDelegate.getString(R.string.Do_you_want_to_delete_this_scheduled_meeting_);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "delete_confirm_dlg");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // The tags are the ones given to showDialog in showDeleteMeetAlertDialog and
        // menuItemPressed; dialogs with any other tag are ignored here.
        String tag = dialog.getTag();
        if ("delete_confirm_dlg".equals(tag)) {
            if (meetInfoPresenter != null) {
                meetInfoPresenter.deleteMeet();
            }
        } else if ("remove_attendee_confirm_dlg".equals(tag)) {
            if (meetInfoPresenter != null) {
                Bundle args = dialog.getArguments();
                if (args != null) {
                    Parcelable entitySetVOParcelable = args.getParcelable("entity");
                    Object entityVO = Parcels.unwrap(entitySetVOParcelable);
                    if (entityVO instanceof EntityVO) {
                        // The member sent for removal carries only object id and item id, the two
                        // values saved in the dialog extras.
                        BinderMember userObject = new BinderMember();
                        userObject.setObjectId(((EntityVO) entityVO).getObjectId());
                        userObject.setId(((EntityVO) entityVO).getItemId());
                        meetInfoPresenter.removeMember(userObject);
                    }
                }
            }
        }
    }

    public void setMeetTopic(String topic) {
        setTopic(topic);
    }

    public void setMeetAgenda(String agenda, boolean isOwner, boolean isMeetStarted) {
        // A non-null agenda is shown as text; a null agenda leaves the field empty and only the
        // hint is chosen.
        if (etAgenda != null && agenda != null) {
            etAgenda.setText(agenda);
        } else {
            // the owner of a meet that has not started is prompted for an agenda, everyone else for notes
            if (isOwner && !isMeetStarted) {
                etAgenda.setHint(R.string.Agenda);
            } else {
                etAgenda.setHint(R.string.Notes);
            }
        }
    }

    public void setMeetLink(String link) {
        // A null link leaves the cell's earlier title in place.
        if (meetLinkCell != null && link != null) {
            meetLinkCell.setTitle(link);
        }
    }

    @Override
    public void playRecord() {
        // A missing binder or recording falls through to the error log below; a recording with an
        // empty URL logs its own error and returns.
        if (userBinder != null) {
            BinderResource rec = userBinder.getMeetRecordResource();
            if (rec != null) {
                String url = rec.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    UIDevice.playVideo(ApplicationDelegate.getContext(), url);
                } else {
                    logger.error("url is null, cannot play this record.");
                }
                return;
            }
        }
        logger.error("binder object is null, cannot play this record.");
    }

    @Override
    public void showProgressWithMsg() {
        // Nothing is shown once the fragment is detached.
        if (isDetached())
            return;
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Copying));
    }

    @Override
    public void onCopyBoardResourceSuccess() {
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onCopyBoardResourceFailed(int error_code, String message) {
        // Error code 110 gets the page-limit message; every other code gets the generic failure
        // message.
        if (error_code == 110) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.You_have_reached_the_limit_on_the_number_of_pages_allowed_in_a_binder);
        } else {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed_to_forward);
        }
    }

    @Override
    public void onPublicViewUrlSuccess(String publicViewUrl) {
        // The progress HUD is dismissed on both outcomes of the public link request.
        MXProgressHUD.dismiss();

        this.publicViewUrl = publicViewUrl;
        String subject = ApplicationDelegate.getString(R.string.Meet_Record);
        String text = ApplicationDelegate.getString(R.string.I_would_like_to_share_a_Meet_Record_with_you, publicViewUrl);

        UIDevice.shareText(ApplicationDelegate.getContext(), subject, text);
    }

    @Override
    public void onPublicViewUrlFailed() {
        MXProgressHUD.dismiss();

        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Public_share_link_is_not_ready_yet_please_try_later);
    }

    @Override
    public void updateAutoRecordingState(boolean autoRecording) {
        setAutoRecordingState(autoRecording);
    }

    @Override
    public void updateEvent(MeetInfo meetInfo, boolean needUpdateCalendar) {
        // Without a loaded binder there is no board id to build the event location from, so
        // nothing is done.
        if (userBinder == null) {
            logger.warn("updateEvent(), <mUserBinder> cannot be null!");
            return;
        }
        this.needUpdateCalendar = needUpdateCalendar;
        if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.WRITE_CALENDAR)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_CALENDAR)) {
                logger.info("Request <WRITE_CALENDAR> permission");
            }
            // The request is made whether or not a rationale is due; the rationale case only adds
            // a log line first. A grant comes back as code 112 and calls this method again with
            // mMeetInfo and the saved flag.
            super.requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 112);
        } else {
            String location = String.format("%s://?action=meetlist&boardid=%s", MXSchemeHelper.scheme, userBinder.getBinderId());
            // Three cases: switch off deletes the event; switch on with a forced update or no
            // existing event writes it; switch on, already added and no update needed leaves it
            // unchanged. Example: on, addedToCalendar true, needUpdateCalendar false does nothing.
            if (!meetInfo.isAddToCalendarEnabled()) {
                logger.debug("updateEvent(), delete this event.");
                CalendarUtils.deleteEventByLocation(ApplicationDelegate.getContext(), location);
            } else if (meetInfo.isAddToCalendarEnabled() && (needUpdateCalendar || !addedToCalendar)) {
                logger.debug("updateEvent(), update this event.");
                CalendarUtils.updateEvent(ApplicationDelegate.getContext(),
                        meetInfo.getStartDate().getTime(),
                        meetInfo.getEndDate().getTime(),
                        meetInfo.getTopic(),
                        meetInfo.getAgenda(),
                        location);
            }
        }
    }

    @Override
    public void navigateToMeet(String sessionKey) {
        // This screen is closed first, then the meet is opened through Navigator with an empty
        // bundle.
        onClose();
        Bundle args = new Bundle();
        Navigator.navigateToMeet(getContext(), args);
    }
}
