package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.alritro.nest.AppDriver;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.mxvideo.MXAVProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** On a phone, the meet's camera button opens an action sheet of the cameras; Front Camera turns it on. */
public class MeetCameraSheetTest extends MeetTesting {
    @Test
    public void cameraButtonOffersTheCameraInASheet() throws Exception {
        frontCamera();
        LiveMeetActivity screen = startMeet();

        screen.findViewById(R.id.btn_video).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(Arrays.asList("Front Camera", "Cancel"), AppDriver.texts(sheet.getWindow().getDecorView()));

        ChatJobs.tap(sheet.getWindow().getDecorView(), "Front Camera");
        idle();
        assertTrue(MXAVProvider.getInst().isMyVideoStarted());
        assertTrue(LiveMeetManager.getInst().getMyRoster().isInVideoChannel());
        assertFalse(sheet.isShowing());
    }
}
