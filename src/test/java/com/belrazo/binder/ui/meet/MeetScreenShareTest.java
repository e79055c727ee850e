package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Share the screen in the meet and stop. */
public class MeetScreenShareTest extends MeetTesting {
    @Test
    public void sharesTheScreenAndStops() throws Exception {
        // The presenter is read by reflection from the meet screen's fragment.
        LiveMeetPresenter presenter = presenter(startMeet());
        // the share menu's Share Screen
        presenter.startScreenSharing();
        // Idling after each call lets the share state settle before it is read.
        idle();
        assertTrue(LiveMeetManager.getInst().isScreenSharingStarted());
        presenter.stopSharing(true);
        idle();
        assertFalse(LiveMeetManager.getInst().isScreenSharingStarted());
    }
}
