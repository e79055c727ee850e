package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Share the screen in the meet and stop. */
public class MeetScreenShareTest extends MeetTesting {
    @Test
    public void sharesTheScreenAndStops() throws Exception {
        LiveMeetPresenter presenter = presenter(startMeet());
        final List<String> started = new ArrayList<>();
        // as the presenter's startScreenSharing, with its answer
        LiveMeetManager.getInst().startScreenShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                started.add("ok");
            }

            @Override
            public void onFailed(SessionError error) {
                started.add(error.getErrorCode() + " " + error.getErrorMessage());
            }
        });
        idle();
        assertEquals("[ok]", started.toString());
        assertTrue(LiveMeetManager.getInst().isScreenSharingStarted());
        presenter.stopSharing(true);
        idle();
        assertFalse(LiveMeetManager.getInst().isScreenSharingStarted());
    }
}
