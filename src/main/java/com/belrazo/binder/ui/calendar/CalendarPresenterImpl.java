package com.belrazo.binder.ui.calendar;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.CalendarListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the user's meets grouped by day for the calendar, and starts, joins, accepts or declines
 * a meet.
 */
public class CalendarPresenterImpl extends MvpPresenterBase<CalendarView, Void>
        implements CalendarPresenter, CalendarProvider, UserMeetsInteractor.OnUserMeetCallback {
    private static final Logger logger = LoggerFactory.getLogger(CalendarPresenterImpl.class);
    /** Days shown before and after today. */
    private static final int DAYS_BEFORE = 30;
    private static final int DAYS_AFTER = 90;
    private static final long REFRESH_MS = 60 * 1000;

    private final SimpleDateFormat dayKey = new SimpleDateFormat("yyyy-MM-dd");
    private final Map<String, UserBinder> meets = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (mView != null) {
                mView.refreshMeetList(byDay());
            }
            handler.postDelayed(this, REFRESH_MS);
        }
    };
    private UserMeetsInteractor interactor;

    @Override
    public void initialize(Void data) {
        interactor = new UserMeetsInteractorImpl();
        interactor.setOnUserMeetCallback(this);
    }

    @Override
    public void onViewCreate(CalendarView view) {
        super.onViewCreate(view);
        showProgress();
        interactor.retrieveMeets(new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> response) {
                hideProgress();
                for (UserBinder meet : response) {
                    meets.put(meet.getBinderId(), meet);
                }
                if (mView != null) {
                    Date date = mView.getCurrentDate();
                    mView.setListItems(days(), date);
                    mView.setMeetListData(byDay(), date);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void cleanup() {
        super.cleanup();
        stopTimer();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    private static long startOf(UserBinder meet) {
        return meet.getScheduledStartTime() != 0 ? meet.getScheduledStartTime() : meet.getMeetStartTime();
    }

    private Map<String, List<UserBinder>> byDay() {
        Map<String, List<UserBinder>> map = new HashMap<>();
        for (UserBinder meet : meets.values()) {
            String key = dayKey.format(new Date(startOf(meet)));
            List<UserBinder> list = map.get(key);
            if (list == null) {
                list = new ArrayList<>();
                map.put(key, list);
            }
            list.add(meet);
        }
        return map;
    }

    private ArrayList<CalendarListItem> days() {
        Map<String, List<UserBinder>> map = byDay();
        ArrayList<CalendarListItem> days = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -DAYS_BEFORE);
        for (int i = 0; i <= DAYS_BEFORE + DAYS_AFTER; i++) {
            Date day = c.getTime();
            days.add(new CalendarListItem(day, map.containsKey(dayKey.format(day))));
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return days;
    }

    @Override
    public void onDateSelect(Date date, Date currentDate) {
        if (mView != null) {
            mView.setMeetListData(byDay(), date);
        }
    }

    @Override
    public void startTimer() {
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, REFRESH_MS);
    }

    @Override
    public void stopTimer() {
        handler.removeCallbacks(refresh);
    }

    private OpenMeetCallback startCallback() {
        return new OpenMeetCallback() {
            @Override
            protected View view() {
                return mView;
            }

            @Override
            public void onMeetStartFailed(int errorCode, String message) {
                hideProgress();
                if (mView != null) {
                    mView.showScheduleError(errorCode);
                }
            }
        };
    }

    @Override
    public void startAdhocMeet() {
        showProgress();
        LiveMeetManager.getInst().startMeet(null, null, startCallback());
    }

    @Override
    public void startScheduledMeet(UserBinder meet) {
        showProgress();
        LiveMeetManager.getInst().startScheduledMeet(meet, startCallback());
    }

    @Override
    public void joinMeet(UserBinder meet) {
        showProgress();
        LiveMeetManager.joinCall(meet.getSessionKey(), startCallback());
    }

    @Override
    public void acceptMeet(UserBinder meet) {
        showProgress();
        interactor.acceptMeet(meet, getCallbackWithHideProgressOnly(UserBinder.class, logger));
    }

    @Override
    public void declineMeet(UserBinder meet, final InviteesVO invitees) {
        showProgress();
        interactor.declineMeet(meet, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder response) {
                hideProgress();
                if (mView != null) {
                    mView.onDeclineMeetSuccess(invitees);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void onMeetsCreated(List<UserBinder> list) {
        for (UserBinder meet : list) {
            meets.put(meet.getBinderId(), meet);
        }
        changed();
    }

    @Override
    public void onMeetsUpdated(List<UserBinder> list) {
        onMeetsCreated(list);
    }

    @Override
    public void onMeetsDeleted(List<UserBinder> list) {
        for (UserBinder meet : list) {
            meets.remove(meet.getBinderId());
        }
        if (mView != null) {
            mView.notifyItemsDeleted(list);
        }
        changed();
    }

    private void changed() {
        if (mView != null) {
            mView.setListItems(days(), mView.getCurrentDate());
            mView.refreshMeetList(byDay());
        }
    }

    @Override
    public String getUserName(BinderObject meet) {
        BinderMember host = meet != null ? meet.getOwner() : null;
        return host != null ? UserNameUtil.getDisplayName(host) : "";
    }
}
