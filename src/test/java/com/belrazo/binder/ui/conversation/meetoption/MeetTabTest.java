package com.belrazo.binder.ui.conversation.meetoption;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.alritro.nest.AppDriver;
import com.alritro.nest.message.im.ImUtils;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.meet.LiveMeetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * A chat's Meet tab: Start starts a meet with the chat's members, whose start (its Join Now
 * opening the join screen with the meet's id) and end the chat then shows, and Schedule
 * schedules one; once the user's caps are known (a meet's start fetches them), a chat with more
 * members than the user's plan allows in a meet (the free individual plan: 5, the user included)
 * starts none.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetTabTest {
    @Test
    public void startAndScheduleUnlessTheChatHasMoreMembersThanThePlanAllows() throws Exception {
        // Five others plus alice make six members, one more than the free plan's five.
        String[] others = {ChatJobs.link("bob"), ChatJobs.link("carol"), ChatJobs.link("dave"),
                ChatJobs.link("erin"), ChatJobs.link("frank")};
        ChatJobs.link("alice");
        // This first chat has only bob and alice, within the plan.
        FragmentActivity chat = meetTab(others[0]);
        assertTrue(started(chat));
        // the chat's row of the meet under way: Join Now opens the join screen with the meet's id
        chat.findViewById(R.id.btn_chat).performClick();
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_content_list);
        ChatJobs.idle();
        // Scrolls to the last row so the newest meet message has a view to tap.
        list.setSelection(list.getCount() - 1);
        ChatJobs.idle();
        ChatJobs.tap(list, "Join Now");
        FragmentActivity join = ChatJobs.startedFrom(chat);
        // The join screen must show the id of the meet now under way.
        assertTrue(AppDriver.texts(join.getWindow().getDecorView()).contains(LiveMeetManager.getInst().getMeetId()));
        // Ends the meet, so the chat gets its end message and the last start below is not read as
        // true from this meet.
        LiveMeetManager.leaveOrEndMeet();
        ChatJobs.idle();
        // the chat tells of the meet's start and end, under its topic
        list.setSelection(list.getCount() - 1);
        ChatJobs.idle();
        List<String> rows = ChatJobs.rows(list);
        // "Plans" is the chat's topic, given to createChat.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Started a Meet", "Ended Meet", "Plans")));
        chat.findViewById(R.id.btn_meet).performClick();
        ChatJobs.idle();

        chat.findViewById(R.id.btn_schedule_meet).performClick();
        FragmentActivity schedule = ChatJobs.startedFrom(chat);
        // Saves the schedule as it stands; success finishes the screen and shows no toast.
        schedule.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();
        assertTrue(schedule.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Relies on the caps the first start fetched.
        assertFalse(started(meetTab(others)));
    }

    /** Alice's chat with the users, as the portal makes it, on its Meet tab. */
    private static FragmentActivity meetTab(String... nids) throws Exception {
        // Drains the intents started before, so the screen taken after createChat is the new
        // chat's.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens opened before
        }
        ImUtils.getInstance().createChat("Plans", Arrays.asList(nids), new ImUtils.OptionListener() {
            @Override
            public void onSuccess(String... info) {
            }

            @Override
            public void onFailure(String... info) {
                throw new AssertionError("no chat: " + info[0]);
            }
        });
        ChatJobs.idle();
        FragmentActivity chat = ChatJobs.started();
        chat.findViewById(R.id.btn_meet).performClick();
        ChatJobs.idle();
        return chat;
    }

    /** Whether the Meet tab's Start starts a meet. */
    private static boolean started(FragmentActivity chat) {
        // True whenever a meet is in progress after the tap, including one left running from
        // before.
        chat.findViewById(R.id.btn_start_meet).performClick();
        ChatJobs.idle();
        return LiveMeetManager.isMeetInProgress();
    }
}
