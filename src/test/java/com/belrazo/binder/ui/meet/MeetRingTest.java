package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MeetStatusInteractorImpl;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.binder.ui.meet.ring.MeetRingPresenterImpl;
import com.belrazo.isdk.protocol.JsonResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An invitation to another user's started meet rings on the Binders tab; accepting joins the meet (and the ring leaves no ringing notice), which is then left. */
public class MeetRingTest extends MeetTesting {
    @Test
    public void anInvitationRingsIsAcceptedIntoTheMeetAndLeft() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        Phone host = new Phone();
        JsonResponse started = host.send("START_MEET", null, "topic", "Standup");
        String key = started.getDatas().stringValueWithKey("meet_key");
        host.send("MEET_INVITE_IN_MEET", started.getDatas().stringValueWithKey("board_id"),
                "unique_ids", Collections.singletonList(me));
        idle();
        MeetRingActivity ring = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
                MeetRingActivity.class);
        ring.findViewById(R.id.btn_accept).performClick();
        idle();
        // the accepted ring pauses as the meet screen comes up: it posts no ringing notice
        for (ActivityController<?> each : opened) {
            if (each.get() == ring) {
                each.pause();
            }
        }
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notices).getNotification(16 * 257));
        LiveMeetActivity screen = open(shadowOf(ring).getNextStartedActivity(), LiveMeetActivity.class);
        assertTrue(LiveMeetManager.isMeetInProgress());
        assertEquals(key, LiveMeetManager.getInst().getMeetId());
        assertFalse(LiveMeetManager.getInst().isHost());
        assertEquals(2, LiveMeetManager.getInst().getAllParticipants().size());

        exit(screen, "Leave");
        assertFalse(LiveMeetManager.isMeetInProgress());
        // leaving ends it for no one else: the meet goes on
        assertTrue(new Phone().send("JOIN_MEET", null, "meet_key", key).isRequestSuccess());

        // a status subscription that the server refuses (no such meet) is told as failed
        final List<Integer> failed = new ArrayList<>();
        MeetStatusInteractorImpl status = new MeetStatusInteractorImpl();
        status.init(new UserBinder() {
            @Override
            public String getSessionKey() {
                return "no-such-meet";
            }
        }, new MeetRingPresenterImpl() {
            @Override
            public void onSubscribeMeetFailed(int code, String message) {
                failed.add(code);
            }
        });
        status.subscribe();
        idle();
        status.unsubscribe();
        assertEquals(1, failed.size());
    }
}
