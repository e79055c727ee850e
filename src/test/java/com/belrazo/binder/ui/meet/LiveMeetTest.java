package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.UUID;

/** Start a meet from the Message tab: its screen shows the participant grid, and the host ends it. */
public class LiveMeetTest extends MeetTesting {
    @Test
    public void startsAMeetFromTheMessageTabShowsItsGridAndEndsIt() throws Exception {
        LiveMeetActivity screen = startMeet("guest-" + UUID.randomUUID());
        LiveMeetManager meet = LiveMeetManager.getInst();
        assertTrue(LiveMeetManager.isMeetInProgress());
        assertTrue(meet.isHost());
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Host |(Host, Me)|"));
        // the host's own tile has joined
        assertFalse(shown, shown.contains("Waiting to join"));
        assertTrue(shown, shown.contains(meet.getMeetId().substring(0, 3) + " "));

        exit(screen, "End");
        assertFalse(LiveMeetManager.isMeetInProgress());
        assertTrue(screen.isFinishing());
        // the core has ended it: no one joins any more
        assertFalse(new Phone().send("JOIN_MEET", null, "meet_key", meet.getMeetId()).isRequestSuccess());
    }
}
