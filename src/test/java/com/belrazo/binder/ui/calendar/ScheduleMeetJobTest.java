package com.belrazo.binder.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Meet tab's Schedule: each row shows on a phone's screen; the meet scheduled with its topic emptied takes the default one and shows in the calendar's day, its info with the agenda and Auto Record set. */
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
        calendar.onDateSelect(day);
        ChatJobs.idle();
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

    private static void onPhone(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 470);
        ChatJobs.idle();
    }
}
