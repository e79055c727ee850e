package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.meet.participant.ParticipantPresenterImpl;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The host hands on presenter and host, reclaims the host, mutes a participant and invites more. */
public class MeetRolesTest extends MeetTesting {
    @Test
    public void theHostHandsOnRolesReclaimsTheHostMutesAndInvites() throws Exception {
        // This user starts the meet, so it holds the roles that the later steps hand on.
        startMeet();
        Phone guest = new Phone();
        guest.join(LiveMeetManager.getInst().getMeetId());
        // The roster is read from this client's participants, so the guest's join must already
        // have reached it.
        SessionRoster other = roster(guest.uniqueId);
        assertNotNull(other);
        ParticipantPresenterImpl participants = new ParticipantPresenterImpl();

        participants.setPresenterTo(other);
        idle();
        assertFalse(LiveMeetManager.getInst().isPresenter());
        assertTrue(other.isPresenter());
        participants.setHostTo(other);
        idle();
        assertFalse(LiveMeetManager.getInst().isHost());
        // Taking the host role back follows the handoff. The assert checks that this user holds it
        // again.
        participants.reclaimHost();
        idle();
        assertTrue(LiveMeetManager.getInst().isHost());

        // The host joins audio before muting. The mute shows up in the guest's board events, which
        // Phone.join subscribes to.
        LiveMeetManager.getInst().joinAudio(false);
        idle();
        participants.mute(other);
        idle();
        // The guest's events are the failure message, so a missing push shows what did arrive.
        assertTrue(guest.events.toString(), guest.events.toString().contains("MEET_AUDIO_MUTED_BY_HOST"));

        InviteesVO invitees = new InviteesVO();
        // A random ID, so each run invites a user who is not already in the meet.
        invitees.setUniqueIds(Collections.singletonList("late-" + UUID.randomUUID()));
        // A list because the anonymous callback cannot assign a local. "[ok]" means exactly one
        // completion and no error.
        final List<String> invited = new ArrayList<>();
        LiveMeetManager.getInst().invite(invitees, null, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                invited.add("ok");
            }

            @Override
            public void onError(int errorCode, String message) {
                invited.add("failed " + message);
            }
        });
        idle();
        assertEquals("[ok]", invited.toString());
    }
}
