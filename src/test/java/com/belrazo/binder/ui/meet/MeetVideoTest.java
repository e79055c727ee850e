package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.mxvideo.MXAVProvider;

import org.junit.Test;

/** The camera on and off, through the video engine stand-in. */
public class MeetVideoTest extends MeetTesting {
    @Test
    public void turnsTheCameraOnAndOff() throws Exception {
        LiveMeetPresenter presenter = presenter(startMeet());
        presenter.turnOnCamera(0);
        idle();
        assertTrue(MXAVProvider.getInst().isMyVideoStarted());
        assertTrue(LiveMeetManager.getInst().getMyRoster().isInVideoChannel());
        presenter.turnoffCamera();
        idle();
        assertFalse(LiveMeetManager.getInst().isVideoSessionJoined());
        assertFalse(LiveMeetManager.getInst().getMyRoster().isInVideoChannel());
    }
}
