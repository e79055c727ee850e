package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.hardware.Camera;

import com.alritro.nest.AppDriver;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.mxvideo.MXAVProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * On a phone, the meet's camera button opens an action sheet of the cameras; the first Front Camera asks for the camera, and
 * once allowed (its answer comes before the screen resumes, as on a phone) turns it on.
 */
public class MeetCameraSheetTest extends MeetTesting {
    @Test
    public void cameraButtonOffersTheCameraInASheet() throws Exception {
        com.alritro.park.start.Phone.camera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        LiveMeetActivity screen = startMeet();

        screen.findViewById(R.id.btn_video).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(Arrays.asList("Front Camera", "Cancel"), AppDriver.texts(sheet.getWindow().getDecorView()));

        ChatJobs.tap(sheet.getWindow().getDecorView(), "Front Camera");
        idle();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), allow(screen));
        assertTrue(MXAVProvider.getInst().isMyVideoStarted());
        assertTrue(LiveMeetManager.getInst().getMyRoster().isInVideoChannel());
        assertFalse(sheet.isShowing());
    }
}
