package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.hardware.Camera;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.mxvideo.MXAVProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** On a phone, the meet's camera button opens an action sheet of the cameras; Front Camera turns it on. */
public class MeetCameraSheetTest extends MeetTesting {
    @Test
    public void cameraButtonOffersTheCameraInASheet() throws Exception {
        // a phone with one camera, facing the user, which the user lets the app use
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LiveMeetActivity screen = startMeet();

        screen.findViewById(R.id.btn_video).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(Arrays.asList("Front Camera", "Cancel"), ChatJobs.texts(sheet.getWindow().getDecorView()));

        ChatJobs.tap(sheet.getWindow().getDecorView(), "Front Camera");
        idle();
        assertTrue(MXAVProvider.getInst().isMyVideoStarted());
        assertTrue(LiveMeetManager.getInst().getMyRoster().isInVideoChannel());
        assertFalse(sheet.isShowing());
    }
}
