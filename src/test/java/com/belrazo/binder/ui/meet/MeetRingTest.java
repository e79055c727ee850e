package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.isdk.protocol.JsonResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** An invitation to another user's meet rings; accepting joins the scheduled meet, which is then left. */
public class MeetRingTest extends MeetTesting {
    @Test
    public void anInvitationRingsIsAcceptedIntoTheMeetAndLeft() throws Exception {
        Phone host = new Phone();
        JsonResponse started = host.send("START_MEET", null, "topic", "Standup");
        String key = started.getDatas().stringValueWithKey("meet_key");
        host.send("MEET_INVITE_IN_MEET", started.getDatas().stringValueWithKey("board_id"),
                "unique_ids", Collections.singletonList(me));
        final UserBinder[] invited = new UserBinder[1];
        LiveMeetManager.getInst().retrieveMeetBinder(key, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                invited[0] = binder;
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        idle();
        RingManager.getInstance().setMeetBoard(invited[0]);
        RingManager.getInstance().showRing(RuntimeEnvironment.getApplication());
        MeetRingActivity ring = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
                MeetRingActivity.class);
        ring.findViewById(R.id.btn_accept).performClick();
        idle();
        LiveMeetActivity screen = open(shadowOf(ring).getNextStartedActivity(), LiveMeetActivity.class);
        assertTrue(LiveMeetManager.isMeetInProgress());
        assertEquals(key, LiveMeetManager.getInst().getMeetId());
        assertFalse(LiveMeetManager.getInst().isHost());
        assertEquals(2, LiveMeetManager.getInst().getAllParticipants().size());

        exit(screen, "Leave");
        assertFalse(LiveMeetManager.isMeetInProgress());
        // leaving ends it for no one else: the meet goes on
        assertTrue(new Phone().send("JOIN_MEET", null, "meet_key", key).isRequestSuccess());
    }
}
