package com.belrazo.binder.ui.calendar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.LazyFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.CalendarListItem;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXCalendar;

import icepick.Icepick;
import icepick.State;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Meetings calendar screen. It shows a date strip and the list of meetings for the selected day,
 * and forwards user actions to CalendarPresenter.
 */
public class CalendarFragment extends LazyFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, CalendarView, MXCalendar.IMXAgendaEvent {

    private static Logger logger = LoggerFactory.getLogger(CalendarFragment.class);
    private DayOfMeetsAdapter adapter;

    private MXCalendar calendar;

    private ListView listView;

    private ActionBarView actionBar;

    private CalendarPresenter presenter;

    /**
     * Saved and restored by Icepick so the selected day survives recreation of the fragment.
     */
    @State
    Date mCurrentDate;

    /**
     * Produces the keys of the per-day maps passed to setMeetListData and refreshMeetList, e.g.
     * "2024-03-05". The pattern must match the presenter's keys, or the lookups return null.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static CalendarFragment newInstance() {
        Bundle args = new Bundle();
        // Asks LazyFragment to defer view creation; the views are built in onCreateViewLazy.
        args.putBoolean("intent_boolean_lazyLoad", true);
        CalendarFragment f = new CalendarFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CalendarPresenterImpl();
        // State is restored after the presenter is created. Both happen before the lazy view
        // creation that calls presenter.onViewCreate.
        presenter.initialize(null);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        super.setContentView(R.layout.fragment_meet_list);

        initViews();
    }

    private void initViews() {
        calendar = new MXCalendar(getContext(), this);
        listView = (ListView) super.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        View buttonsPanel = super.findViewById(R.id.buttons_panel);
        buttonsPanel.setBackgroundColor(ApplicationDelegate.getColor(R.color.mxCommon8));
        actionBar = (ActionBarView) super.findViewById(R.id.navigation_bar);
        actionBar.hideLeftButton();
        actionBar.hideRightButton();

        listView.setEmptyView(super.findViewById(android.R.id.empty));
        Button btnStart = (Button) super.findViewById(R.id.btn_start);
        btnStart.setOnClickListener(this);
        btnStart.setVisibility(
                Branding.getInstance().hasMeetNow() ? View.VISIBLE : View.GONE);

        View divider1 = super.findViewById(R.id.divider1);
        if (divider1 != null) {
            divider1.setBackgroundColor(ApplicationDelegate.getColor(R.color.mxCommon5));
            // The divider follows the Start button's visibility, so it is hidden along with the
            // button.
            divider1.setVisibility(btnStart.getVisibility());
        }

        Button btnJoin = (Button) super.findViewById(R.id.btn_join);
        btnJoin.setOnClickListener(this);

        Button btnSchedule = (Button) super.findViewById(R.id.btn_schedule);
        btnSchedule.setOnClickListener(this);
        btnSchedule.setVisibility(
                Branding.getInstance().hasMeetSchedule() ? View.VISIBLE : View.GONE);

        View divider2 = super.findViewById(R.id.divider2);
        if (divider2 != null) {
            divider2.setBackgroundColor(ApplicationDelegate.getColor(R.color.mxCommon5));
            divider2.setVisibility(btnSchedule.getVisibility());
        }

        // Assumes the presenter also implements CalendarProvider. If it does not, this cast throws
        // ClassCastException.
        adapter = new DayOfMeetsAdapter(getActivity(), (CalendarProvider) presenter, this);
        listView.setAdapter(adapter);

        calendar.initCalendarView(getContentView());
        // initialize the data
        if (presenter != null) {
            // Called last, after the adapter and calendar exist, because the presenter may push
            // data back through the view callbacks straight away.
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // The timer runs only while the fragment is resumed and is stopped in onPause.
            presenter.startTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.stopTimer();
        }
    }

    // Implement CalendarView
    @Override
    public void showScheduleError(int errorCode) {

    }

    public void setHeaderText(Date date) {
        actionBar.setTitle(DateFormatUtil.formatDateHeader(date));
    }

    @Override
    public void setMeetListData(Map<String, List<UserBinder>> meetsMap, Date date) {
        if (adapter == null || meetsMap == null) {
            return;
        }

        // A missing date, or one outside the calendar's range, falls back to the current selected
        // day.
        if (date == null || (calendar != null && !calendar.isDayExistInAdapter(date))) {
            date = getCurrentDate();
        }

        List<UserBinder> meetList = meetsMap.get(dateFormat.format(date));
        adapter.clear();

        if (meetList != null) {
            adapter.addAll(meetList);
            adapter.sort();
        }
        adapter.notifyDataSetChanged();
        // The selection is recorded only after the list has been filled, so the header and the
        // saved state follow what is shown.
        mCurrentDate = date;

        setHeaderText(date);
    }

    @Override
    public void refreshMeetList(Map<String, List<UserBinder>> meetsMap) {
        if (adapter == null || meetsMap == null) {
            return;
        }
        Date today = new Date();
        Date currentDate = getCurrentDate();
        // Only refresh current day and future day data
        if (currentDate != null
                && (DateUtils.isSameDay(currentDate, today) || currentDate.after(today))) {
            List<UserBinder> meetList = meetsMap.get(dateFormat.format(currentDate));
            adapter.clear();

            if (meetList != null) {
                adapter.addAll(meetList);
                adapter.sort();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsAdded(List<UserBinder> items) {

    }

    @Override
    public void notifyItemsUpdated(List<UserBinder> items) {

    }

    @Override
    public void notifyItemsDeleted(List<UserBinder> items) {
        if (adapter == null || items == null) {
            return;
        }
        for (UserBinder meet : items) {
            adapter.remove(meet);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setListItems(ArrayList<CalendarListItem> listDays, Date date) {
        if (calendar == null || listDays == null) {
            return;
        }

        calendar.setListDays(listDays);
        calendar.updateList();

        Date centerDate;
        if (date != null && calendar.isDayExistInAdapter(date)) {
            centerDate = date;
        } else {
            centerDate = getCurrentDate();
        }
        if (calendar != null) {
            calendar.centerToDate(centerDate);
        }
    }

    // Implement View.OnClickListener
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_start == id) {
            showStartMeet();
        } else if (R.id.btn_join == id) {
            showJoinMeet();
        } else if (R.id.btn_schedule == id) {
            showScheduleMeet();
        } else if (R.id.btn_action == id) {
            handleAction((DayOfMeetsAdapter.Action) v.getTag());
        } else if (R.id.btn_reject == id) {
            UserBinder meet = (UserBinder) v.getTag();
            InviteesVO invitees = new InviteesVO();
            // A decline notifies the owner by email when one is present, otherwise by user id.
            // With no owner, the invitees object is left empty.
            BinderMember host = meet.getInnerBinder().getOwner();
            if (host != null) {
                if (!TextUtils.isEmpty(host.getEmail())) {
                    List<String> emails = new ArrayList<>();
                    String email = host.getEmail();
                    emails.add(email);
                    invitees.setEmails(emails);
                } else {
                    List<String> userIds = new ArrayList<>();
                    userIds.add(host.getUserId());
                    invitees.setUserIds(userIds);
                }
            }
            if (presenter != null) {
                presenter.declineMeet(meet, invitees);
            }
        }
    }

    // Implement AdapterView.OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserBinder meet = (UserBinder) parent.getItemAtPosition(position);
        if (meet != null) {
            UserBinderVO value = new UserBinderVO();
            value.copyFrom(meet);
            Bundle args = new Bundle();
            args.putParcelable("UserBinderVO", Parcels.wrap(value));
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    MeetInfoFragment.class.getName(), args,
                    "meet_info_fragment");
        }
    }

    @Override
    public void onDateSelect(Date date) {
        if (presenter != null) {
            presenter.onDateSelect(date, getCurrentDate());
        }
    }

    @Override
    public void onListScroll(Date date) {

    }

    private void showJoinMeet() {
        Bundle args = new Bundle();
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);

        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                MeetJoinFragment.class.getName(), args, MeetJoinFragment.TAG);
    }

    private void showScheduleMeet() {
        Bundle args = new Bundle();
        // getCurrentDate never returns null, so the schedule screen always receives a time.
        args.putLong("schedule_time", getCurrentDate().getTime());
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                ScheduleMeetFragment.class.getName(), args);
    }

    private void showStartMeet() {
        Bundle args = new Bundle();
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 1);

        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                MeetJoinFragment.class.getName(), args, MeetJoinFragment.TAG);
    }

    /**
     * actionId values: 0 starts the scheduled meeting, 1 opens the join screen with the meeting id
     * filled in and not editable, 2 accepts, 3 plays the recording, and 4 brings the floating
     * meeting to full screen. Any other id does nothing.
     */
    private void handleAction(DayOfMeetsAdapter.Action tag) {
        if (tag == null) {
            return;
        }
        switch (tag.actionId) {
            case DayOfMeetsAdapter.ACTION_START:
                if (presenter != null) {
                    presenter.startScheduledMeet(tag.meet);
                }
                break;
            case DayOfMeetsAdapter.ACTION_JOIN: {
                Bundle args = new Bundle();
                args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
                args.putBoolean(MeetJoinFragment.ARG_MEET_ID_EDIT_ENALBE, false);
                args.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, tag.meet.getSessionKey());

                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        MeetJoinFragment.class.getName(), args, MeetJoinFragment.TAG);
                break;
            }
            case DayOfMeetsAdapter.ACTION_ACCEPT:
                if (presenter != null) {
                    presenter.acceptMeet(tag.meet);
                }
                break;
            case DayOfMeetsAdapter.ACTION_PLAY_REC:
                if (tag != null && tag.meet != null) {
                    // Plays the recording only when the meeting has a recording resource with a
                    // non-empty URL.
                    BinderResource rec = tag.meet.getMeetRecordResource();
                    if (rec != null) {
                        String uri = rec.getUrl();
                        if (!TextUtils.isEmpty(uri)) {
                            UIDevice.playVideo(ApplicationDelegate.getContext(), uri);
                        }
                    }
                }
                break;
            case DayOfMeetsAdapter.ACTION_RETURN:
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
                break;
            default:
                break;
        }
    }

    // Implement CalendarView
    @Override
    public Date getCurrentDate() {
        // Defaults lazily to now. Once set, the value persists until it is changed by
        // setMeetListData or restored from saved state.
        if (mCurrentDate == null) {
            mCurrentDate = new Date();
        }
        return mCurrentDate;
    }

    @Override
    public void navigateToMeet(String sessionKey) {
        // The Bundle stays empty; sessionKey is not passed on.
        Bundle args = new Bundle();
        Navigator.navigateToMeet(getContext(), args);
    }

    @Override
    public void onDeclineMeetSuccess(InviteesVO invitees) {
        String message = getActivity()
                .getString(R.string.do_you_want_to_leave_a_message_for_the_host);
        MainActivity.showLeaveMessageDialog(getActivity(),
                message, invitees);
    }

}
