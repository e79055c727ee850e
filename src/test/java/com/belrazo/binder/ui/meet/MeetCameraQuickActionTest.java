package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.alritro.nest.AppDriver;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.mxvideo.MXAVProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** With action sheets switched off, the meet's camera button opens a QuickAction popup on the button: Front Camera turns the camera on, Close Camera off. */
public class MeetCameraQuickActionTest extends MeetTesting {
    /**
     * This taps the button, idles, and returns the app's latest popup window, failing unless it
     * shows.
     */
    private static PopupWindow popupOf(View button) {
        button.performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void cameraButtonOffersTheCameraInAQuickAction() throws Exception {
        // The camera setup comes before the meet starts; the popup then lists Front Camera alone.
        frontCamera();
        LiveMeetActivity screen = startMeet();
        // The flag is switched off after the meet starts but before the first camera tap.
        Flaggr.getInstance().disable("enable_action_sheet");
        View button = screen.findViewById(R.id.btn_video);

        PopupWindow popup = popupOf(button);
        assertEquals(Arrays.asList("Front Camera"), AppDriver.texts(popup.getContentView()));
        ChatJobs.tap(popup.getContentView(), "Front Camera");
        idle();
        // Choosing an entry dismisses the popup, so each tap below opens a new one.
        assertFalse(popup.isShowing());
        assertTrue(MXAVProvider.getInst().isMyVideoStarted());

        popup = popupOf(button);
        assertEquals(Arrays.asList("Close Camera"), AppDriver.texts(popup.getContentView()));
        ChatJobs.tap(popup.getContentView(), "Close Camera");
        idle();
        // Close Camera is checked through the video session, not through the provider.
        assertFalse(LiveMeetManager.getInst().isVideoSessionJoined());
    }
}
