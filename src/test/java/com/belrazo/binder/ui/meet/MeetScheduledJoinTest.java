package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.calendar.CalendarFragment;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.isdk.protocol.JsonResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;

/** A meet that another user scheduled, started and invited this user to shows Join in the Meet tab's calendar; Join takes the user into it. */
public class MeetScheduledJoinTest extends MeetTesting {
    @Test
    public void joinsTheScheduledMeetFromTheCalendar() throws Exception {
        Phone host = new Phone();
        // Start is an hour ahead, 60 * 60 * 1000 = 3,600,000 ms. The end is 30 * 60 * 1000 =
        // 1,800,000 ms after that.
        long start = System.currentTimeMillis() + 60 * 60 * 1000;
        String meet = host.send("SCHEDULE_MEET", null, "topic", "Review", "scheduled_start_time", start,
                "scheduled_end_time", start + 30 * 60 * 1000).getDatas().stringValueWithKey("id");
        // Starting with the scheduled meet's board_id, read from the host SDK, starts that
        // scheduled meet rather than a new one.
        JsonResponse started = host.send("START_MEET", null, "board_id",
                host.sdk.getPropertyStringValue(host.sdk.getUserId(), meet, "board_id"));
        String key = started.getDatas().stringValueWithKey("meet_key");
        // The invite makes this user see the meet, with Join, in the calendar.
        host.send("MEET_INVITE_IN_MEET", started.getDatas().stringValueWithKey("board_id"),
                "unique_ids", Collections.singletonList(me));

        // The host finishes every request before this user's home screen opens.
        MainActivity home = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        home.findViewById(R.id.btn_meet).performClick();
        idle();
        CalendarFragment calendar = ChatJobs.find(home.getSupportFragmentManager(), CalendarFragment.class);
        // Selecting the start's date lists that day's meets. Row 0 is expected to be this one.
        calendar.onDateSelect(new Date(start));
        ListView list = (ListView) calendar.getView().findViewById(android.R.id.list);
        // A null convertView makes the adapter build a fresh row.
        Button join = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_action);
        assertEquals("Join", join.getText().toString());
        join.performClick();
        // The row's Join opens a join screen first. Its own Join then starts the meet.
        FragmentActivity joinScreen = ChatJobs.startedFrom(home);
        ChatJobs.tap(joinScreen, "Join");
        idle();
        // The meet screen is started through the application, so its intent is taken from the
        // application's shadow.
        open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), LiveMeetActivity.class);
        assertTrue(LiveMeetManager.isMeetInProgress());
        assertEquals(key, LiveMeetManager.getInst().getMeetId());
        assertFalse(LiveMeetManager.getInst().isHost());
    }

    /** The Meet tab's Join takes a meet's ID: a wrong one shows the join's failure, the meet's own joins it as a guest. */
    @Test
    public void joinsAMeetByItsId() throws Exception {
        // Another user's started meet supplies a real key for the second attempt.
        String key = new Phone().send("START_MEET", null, "topic", "Standup").getDatas().stringValueWithKey("meet_key");
        MainActivity home = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        home.findViewById(R.id.btn_meet).performClick();
        idle();
        home.findViewById(R.id.btn_join).performClick();
        FragmentActivity joinScreen = ChatJobs.startedFrom(home);
        EditText id = (EditText) joinScreen.findViewById(R.id.et_meet_id);
        // An ID that no started meet has: the join fails with a toast and no meet starts.
        id.setText("123456789");
        ChatJobs.tap(joinScreen, "Join");
        idle();
        assertEquals("no such meet", ShadowToast.getTextOfLatestToast());
        assertFalse(LiveMeetManager.isMeetInProgress());
        // The join screen stays open after the failure, so the same field is reused.
        id.setText(key);
        ChatJobs.tap(joinScreen, "Join");
        idle();
        open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), LiveMeetActivity.class);
        assertEquals(key, LiveMeetManager.getInst().getMeetId());
        assertFalse(LiveMeetManager.getInst().isHost());
    }
}
