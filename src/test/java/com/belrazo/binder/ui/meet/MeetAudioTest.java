package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Join the meet's audio, mute and unmute. */
public class MeetAudioTest extends MeetTesting {
    @Test
    public void joinsAudioMutesAndUnmutes() throws Exception {
        LiveMeetPresenter presenter = presenter(startMeet());
        presenter.joinAudioConf(false);
        idle();
        assertTrue(LiveMeetManager.getInst().getMyRoster().isInVoipChannel());
        presenter.muteMyself();
        idle();
        assertTrue(LiveMeetManager.getInst().getMyRoster().isVoipMuted());
        presenter.unmuteMyself();
        idle();
        assertFalse(LiveMeetManager.getInst().getMyRoster().isVoipMuted());
    }
}
