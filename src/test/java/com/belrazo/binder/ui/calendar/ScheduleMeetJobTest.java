package com.belrazo.binder.ui.calendar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Meet tab's Schedule: the meet scheduled with its topic emptied takes the default one and shows in the calendar's day. */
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
        calendar.getView().findViewById(R.id.btn_schedule).performClick();
        FragmentActivity schedule = ChatJobs.startedFrom(home);
        // the meet starts on the next whole hour: the day of an hour from now
        java.util.Date day = new java.util.Date(System.currentTimeMillis() + 60 * 60 * 1000);
        // the topic emptied: the meet takes the default one
        ((android.widget.EditText) schedule.findViewById(R.id.subtitle)).setText("");
        schedule.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();
        calendar.onDateSelect(day);
        ChatJobs.idle();
        List<String> rows = ChatJobs.rows((ListView) calendar.getView().findViewById(android.R.id.list));
        assertTrue(rows.toString(), rows.contains("Meet alice"));
        // the row's subtitle counts the meet's participants: the host alone
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.endsWith("\u2022  1 Participant")));
    }
}
