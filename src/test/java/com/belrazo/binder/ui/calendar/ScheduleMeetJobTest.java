package com.belrazo.binder.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.text.format.DateUtils;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.park.start.AppSession;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.widget.uitableview.view.UIDateTimeTableCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Meet tab: its labelled buttons and days strip, a day a week ahead picked in it; its Schedule: each row shows on a phone's screen; the meet scheduled with its topic emptied takes the default one and shows when its day is picked, its info with the agenda and Auto Record set. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMeetJobTest {

    @Test
    public void scheduledMeetListedInTheCalendar() throws Exception {
        ChatJobs.link("alice");
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        home.findViewById(R.id.btn_meet).performClick();
        ChatJobs.idle();
        CalendarFragment calendar = ChatJobs.find(home.getSupportFragmentManager(), CalendarFragment.class);
        assertNotNull(calendar);
        // on a phone's screen the Meet tab's buttons are labelled; a day a week ahead is picked in its days strip, each picked day centred
        onPhone(home);
        for (int id : new int[]{R.id.btn_start, R.id.btn_join, R.id.btn_schedule}) {
            Button button = (Button) calendar.getView().findViewById(id);
            assertTrue(button.getText().length() > 0 && button.getGlobalVisibleRect(new Rect()));
        }
        long now = System.currentTimeMillis();
        for (int ahead : new int[]{3, 6, 7}) {
            pick(home, new java.util.Date(now + ahead * 24L * 60 * 60 * 1000));
        }
        java.util.Date week = new java.util.Date(now + 7 * 24L * 60 * 60 * 1000);
        assertEquals(DateFormatUtil.formatDateHeader(week), ((TextView) calendar.getView()
                .findViewById(R.id.navigation_bar).findViewById(R.id.tv_title)).getText().toString());
        calendar.getView().findViewById(R.id.btn_schedule).performClick();
        FragmentActivity schedule = ChatJobs.startedFrom(home);
        // the meet starts on the picked day's next whole hour: the day of an hour later
        java.util.Date day = new java.util.Date(week.getTime() + 60 * 60 * 1000);
        // on a phone's 320x470 screen each row shows, scrolled to: the end's time, the agenda, Auto Record's switch
        ViewGroup ends = (ViewGroup) schedule.findViewById(R.id.top2);
        ViewGroup switches = (ViewGroup) schedule.findViewById(R.id.bottom);
        for (View row : new View[]{ends.getChildAt(1).findViewById(R.id.btn_time),
                schedule.findViewById(R.id.tv_agenda), switches.getChildAt(1).findViewById(R.id.switch_button)}) {
            onPhone(schedule);
            row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
            onPhone(schedule);
            Rect shown = new Rect();
            assertTrue(row.toString(), row.getGlobalVisibleRect(shown) && shown.width() > 0 && shown.bottom <= 470);
        }
        // with an agenda and Auto Record on; the topic emptied: the meet takes the default one
        ((android.widget.EditText) schedule.findViewById(R.id.tv_agenda)).setText("Plan the sprint");
        switches.getChildAt(1).findViewById(R.id.switch_button).performClick();
        ((android.widget.EditText) schedule.findViewById(R.id.subtitle)).setText("");
        schedule.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();
        // picking its day in the strip lists it
        pick(home, day);
        List<String> rows = ChatJobs.rows((ListView) calendar.getView().findViewById(android.R.id.list));
        assertTrue(rows.toString(), rows.contains("Meet alice"));
        // the row's subtitle counts the meet's participants: the host alone
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.endsWith("\u2022  1 Participant")));
        // its info shows the agenda and Auto Record on
        ChatJobs.tapItem(calendar.getView(), "Meet alice");
        FragmentActivity info = ChatJobs.startedFrom(home);
        assertEquals("Plan the sprint", ((android.widget.EditText) info.findViewById(R.id.tv_agenda)).getText().toString());
        ViewGroup infoSwitches = (ViewGroup) info.findViewById(R.id.bottom);
        assertTrue(((android.widget.CompoundButton) infoSwitches.getChildAt(1).findViewById(R.id.switch_button)).isChecked());
    }

    @Test
    public void startPickedJustBeforeMidnightShowsTheDayItRoundsTo() throws Exception {
        ChatJobs.link("alice");
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        home.findViewById(R.id.btn_meet).performClick();
        ChatJobs.idle();
        home.findViewById(R.id.btn_schedule).performClick();
        FragmentActivity schedule = ChatJobs.startedFrom(home);
        // 23:58 rounds up to 0:00 of the next day, which the start's date shows
        UIDateTimeTableCellView start = (UIDateTimeTableCellView) ((ViewGroup) schedule.findViewById(R.id.top2)).getChildAt(0);
        start.findViewById(R.id.btn_time).performClick();
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateTime(23, 58);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ChatJobs.idle();
        assertEquals(DateUtils.formatDateTime(schedule, start.getDate().getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY),
                ((TextView) start.findViewById(R.id.btn_date)).getText().toString());
    }

    /** Picks the day in the Meet tab's days strip: a finger's tap on its shown cell, which the strip brings to its centre, as the start taps. */
    private static void pick(Activity home, java.util.Date date) throws InterruptedException {
        onPhone(home);
        AdapterView<?> strip = (AdapterView<?>) home.findViewById(R.id.calendar_view);
        String day = String.format("%td", date);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View cell = strip.getChildAt(i);
            if (day.equals(((TextView) cell.findViewById(R.id.dayNumber)).getText().toString())
                    && cell.getGlobalVisibleRect(new Rect())) {
                AppSession.tapOn(cell);
                AppSession.runLooper(1000);
                return;
            }
        }
        throw new AssertionError("the strip shows no day " + day);
    }

    private static void onPhone(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 470);
        ChatJobs.idle();
    }
}
