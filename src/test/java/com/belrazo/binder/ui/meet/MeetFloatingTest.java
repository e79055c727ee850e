package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertTrue;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;

import org.junit.Test;

/** The meet screen goes into its floating window. */
public class MeetFloatingTest extends MeetTesting {
    @Test
    public void theMeetGoesIntoItsFloatingWindow() throws Exception {
        LiveMeetActivity screen = startMeet();
        screen.findViewById(R.id.btn_switch_to_floating).performClick();
        assertTrue(screen.isFinishing());
        // the finishing screen pauses, and the meet floats over the app
        opened.get(0).pause();
        idle();
        assertTrue(MeetFloatingViewMgr.getInstance().isFloatMode());
        assertTrue(LiveMeetManager.isMeetInProgress());
    }
}
