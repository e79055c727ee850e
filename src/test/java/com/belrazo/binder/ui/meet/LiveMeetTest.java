package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alritro.nest.AppDriver;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.Navigator;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.UUID;

/** Start a meet from the Message tab: its screen shows the participant grid, whose Invite Attendees tile opens the invite to the meet (no button on its bar's right before a pick), its More offers the participants list, and the host ends it. */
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
        ChatJobs.tapItem(screen.getWindow().getDecorView(), "Invite Attendees");
        Intent invite = shadowOf(screen).getNextStartedActivity();
        assertEquals(Navigator.getActivity(3).getName(), invite.getComponent().getClassName());
        assertEquals(5, invite.getBundleExtra("primary_fragment_args").getInt("invite_type"));
        // before anyone is picked, the invite's bar shows no button on its right
        Activity invitation = open(invite, Navigator.getActivity(3).asSubclass(Activity.class));
        assertFalse(AppDriver.seen(invitation.findViewById(R.id.btn_right_text)));

        // no tag hides the participants list, so More offers it
        List<String> items = moreOptions(screen);
        assertTrue(items.toString(), items.contains("Participants"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        exit(screen, "End");
        assertFalse(LiveMeetManager.isMeetInProgress());
        assertTrue(screen.isFinishing());
        // the core has ended it: no one joins any more
        assertFalse(new Phone().send("JOIN_MEET", null, "meet_key", meet.getMeetId()).isRequestSuccess());
    }
}
