package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;

import com.alritro.nest.AppDriver;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.mxvideo.MXAVProvider;
import com.belrazo.mxvideo.util.MXCamerasUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * On the phone (its back and front cameras), the meet's camera button opens an action sheet of the cameras; the first Front
 * Camera asks for the camera, and once allowed (its answer comes before the screen resumes, as on a phone) turns the front
 * one on, and the sheet then offers the back one.
 */
public class MeetCameraSheetTest extends MeetTesting {
    @Test
    public void cameraButtonOffersTheCameraInASheet() throws Exception {
        // The cameras are set up before the meet starts; with both present the sheet lists Front,
        // Back and Cancel.
        com.alritro.park.start.Phone.cameras();
        LiveMeetActivity screen = startMeet();

        screen.findViewById(R.id.btn_video).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(Arrays.asList("Front Camera", "Back Camera", "Cancel"), AppDriver.texts(sheet.getWindow().getDecorView()));

        ChatJobs.tap(sheet.getWindow().getDecorView(), "Front Camera");
        idle();
        // The camera prompt is answered, and only the camera is expected to have been asked.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), allow(screen));
        assertTrue(MXAVProvider.getInst().isMyVideoStarted());
        // The active camera must be the front one, not only any started video.
        assertEquals(MXCamerasUtil.getFrontCameraId(), MXAVProvider.getInst().getCurrentCameraType());
        assertTrue(LiveMeetManager.getInst().getMyRoster().isInVideoChannel());
        assertFalse(sheet.isShowing());

        screen.findViewById(R.id.btn_video).performClick();
        idle();
        sheet = ShadowDialog.getLatestDialog();
        // With the front camera on, the sheet offers Back and Close Camera and no longer Front.
        assertEquals(Arrays.asList("Back Camera", "Close Camera", "Cancel"), AppDriver.texts(sheet.getWindow().getDecorView()));
    }
}
