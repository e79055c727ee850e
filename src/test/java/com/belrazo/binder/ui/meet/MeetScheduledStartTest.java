package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.calendar.CalendarFragment;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/**
 * The Meet tab's calendar: the host schedules a meet with Auto Record on, and its row's Start starts that meet and opens its
 * screen, the meet recording from its start (More offers Stop Record).
 */
public class MeetScheduledStartTest extends MeetTesting {
    @Test
    public void startsTheScheduledMeetFromTheCalendar() throws Exception {
        // the user lets the app write the meet into the phone's calendar
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        MainActivity home = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        home.findViewById(R.id.btn_meet).performClick();
        idle();
        CalendarFragment calendar = ChatJobs.find(home.getSupportFragmentManager(), CalendarFragment.class);
        calendar.getView().findViewById(R.id.btn_schedule).performClick();
        FragmentActivity schedule = ChatJobs.startedFrom(home);
        // with Auto Record on
        ((ViewGroup) schedule.findViewById(R.id.bottom)).getChildAt(1).findViewById(R.id.switch_button).performClick();
        schedule.findViewById(R.id.btn_right_text).performClick();
        idle();
        // the meet starts on the next whole hour
        calendar.onDateSelect(new Date(System.currentTimeMillis() + 60 * 60 * 1000));
        ListView list = (ListView) calendar.getView().findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        Button start = (Button) row.findViewById(R.id.btn_action);
        assertEquals("Start", start.getText().toString());

        start.performClick();
        idle();
        LiveMeetActivity screen = open(shadowOf(home).getNextStartedActivity(), LiveMeetActivity.class);
        assertTrue(LiveMeetManager.isMeetInProgress());
        assertTrue(LiveMeetManager.getInst().isHost());
        assertEquals(((TextView) row.findViewById(R.id.text2)).getText().toString(),
                LiveMeetManager.getInst().getSessionProvider().getLiveSessionInteractor().getSessionTopic());
        // it records from its start: More offers Stop Record
        List<String> items = moreOptions(screen);
        assertTrue(items.toString(), items.contains("Stop Record") && !items.contains("Start Record"));
    }
}
