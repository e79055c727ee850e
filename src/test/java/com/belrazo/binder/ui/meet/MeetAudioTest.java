package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.R;

import org.junit.Test;

/** Join the meet's audio, mute and unmute. */
public class MeetAudioTest extends MeetTesting {
    @Test
    public void joinsAudioMutesAndUnmutes() throws Exception {
        LiveMeetActivity screen = startMeet();
        LiveMeetPresenter presenter = presenter(screen);
        presenter.joinAudioConf(false);
        idle();
        // the plan allows a meet's voice: its button shows
        assertTrue(screen.findViewById(R.id.btn_voice).isShown());
        assertTrue(LiveMeetManager.getInst().getMyRoster().isInVoipChannel());
        presenter.muteMyself();
        idle();
        assertTrue(LiveMeetManager.getInst().getMyRoster().isVoipMuted());
        presenter.unmuteMyself();
        idle();
        assertFalse(LiveMeetManager.getInst().getMyRoster().isVoipMuted());
    }
}
