package com.belrazo.binder.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alritro.park.MXPushIntentService;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.CorePhone;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk.MXNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;
import java.util.UUID;

/**
 * A meeting-invite notice (MIA): arriving, another user's meet rings, and its accept joins it; tapped, the
 * user's own meet, started on the user's other phone, is joined at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetInviteNoticeTest {

    @Test
    public void inviteRingsAndJoinsOwnMeetJoinsAtOnce() throws Exception {
        // Robolectric's MediaPlayer needs media info for every source. This gives any source a
        // 1000 ms length and no preparing delay, so playing a sound does not fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String me = ChatJobs.link("Li Si");
        // The random suffix gives the host a new unique id on each run.
        CorePhone host = new CorePhone("wangwu-" + UUID.randomUUID());
        // The ringing screen must show this name as the caller.
        host.send("UPDATE_ME", null, "first_name", "Wang", "last_name", "Wu");
        JsonResponse started = host.send("START_MEET", null, "topic", "Standup");
        String key = started.getDatas().stringValueWithKey("meet_key");
        // The invite is sent to the meet's board and addressed to the linked user's unique id.
        host.send("MEET_INVITE_IN_MEET", started.getDatas().stringValueWithKey("board_id"),
                "unique_ids", Collections.singletonList(me));

        // the notice as the notice service hands it to the app's push service
        Intent push = new Intent(MXPushBaseIntentService.ACTION_RECEIVE).putExtra("belrazo", "")
                .putExtra(MXNotificationHandler.ACTION_LOC_KEY, "MIA").putExtra("session_key", key);
        // startCommand(0, 1) passes no flags and start id 1, delivering the push as one service
        // start.
        Robolectric.buildIntentService(MXPushIntentService.class, push).create().startCommand(0, 1);
        ChatJobs.idle();
        Activity ring = ChatJobs.started();
        // Another user's meet rings; it is not joined directly.
        assertTrue(ring instanceof MeetRingActivity);
        assertEquals("Wang Wu", ((TextView) ring.findViewById(R.id.tv_caller_name)).getText().toString());
        ring.findViewById(R.id.btn_accept).performClick();
        ChatJobs.idle();
        assertTrue(ChatJobs.startedFrom(ring) instanceof LiveMeetActivity);
        assertEquals(key, LiveMeetManager.getInst().getMeetId());
        // The user joins but does not host, because the meet belongs to the other phone.
        assertTrue(!LiveMeetManager.getInst().isHost());
        // Leaving here means the manager holds no meet when the user's own meet is tapped below.
        LiveMeetManager.leaveOrEndMeet();
        ChatJobs.idle();

        // The same unique id starts a meet from a second phone. Tapping its notice must join it
        // with no ring, as its host.
        String mine = new CorePhone(me).send("START_MEET", null, "topic", "Review").getDatas().stringValueWithKey("meet_key");
        tap(mine);
        assertTrue(ChatJobs.started() instanceof LiveMeetActivity);
        assertEquals(mine, LiveMeetManager.getInst().getMeetId());
        assertTrue(LiveMeetManager.getInst().isHost());
        LiveMeetManager.leaveOrEndMeet();
        ChatJobs.idle();
    }

    /** The notice for the meet, tapped: its intent opens the trampoline. */
    private static void tap(String sessionKey) {
        Application app = RuntimeEnvironment.getApplication();
        Intent notice = new Intent().putExtra(MXNotificationHandler.ACTION_LOC_KEY, "MIA").putExtra("session_key", sessionKey);
        Intent open = shadowOf(MXNotificationManager.getMXNotificationIntent(app, notice, 1)).getSavedIntent();
        // The trampoline finishes itself right after acting on the notice.
        assertTrue(Robolectric.buildActivity(MXRemoteNotificationActivity.class, open).setup().get().isFinishing());
        ChatJobs.idle();
    }
}
