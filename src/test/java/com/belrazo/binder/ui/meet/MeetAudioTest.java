package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.meetsdk.internal.MxSessionProviderImpl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * Join the meet's audio from the voice button's menu (Call using Internet Audio: the microphone's prompt is answered to the
 * meet's screen, which asked, and the phone state is asked then), mute and unmute.
 */
public class MeetAudioTest extends MeetTesting {
    @Test
    public void joinsAudioMutesAndUnmutes() throws Exception {
        LiveMeetActivity screen = startMeet();
        screen.findViewById(R.id.btn_voice).performClick();
        idle();
        open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), MXAlertDialog.class);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Call using Internet Audio", shadowOf(menu).getItems()[0].toString());
        shadowOf(menu).clickOnItem(0);
        idle();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), allow(screen));
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), allow(screen));
        // the plan allows a meet's voice: its button shows
        assertTrue(screen.findViewById(R.id.btn_voice).isShown());
        assertTrue(LiveMeetManager.getInst().getMyRoster().isInVoipChannel());
        screen.findViewById(R.id.btn_voice).performClick();
        idle();
        assertTrue(LiveMeetManager.getInst().getMyRoster().isVoipMuted());
        screen.findViewById(R.id.btn_voice).performClick();
        idle();
        assertFalse(LiveMeetManager.getInst().getMyRoster().isVoipMuted());

        // the meet's audio joined muted (as the meet set to join muted does), then the connection drops and comes back: the
        // audio is joined again, still muted
        LiveMeetManager.getInst().leaveAudio();
        idle();
        presenter(screen).joinAudioConf(true);
        idle();
        assertTrue(LiveMeetManager.getInst().getMyRoster().isInVoipChannel());
        assertTrue(LiveMeetManager.getInst().getMyRoster().isVoipMuted());
        MxSessionProviderImpl session = (MxSessionProviderImpl) LiveMeetManager.getInst().getSessionProvider();
        session.onSessionDisconnected();
        idle();
        session.onSessionReconnected();
        idle();
        assertTrue(LiveMeetManager.getInst().getMyRoster().isInVoipChannel());
        assertTrue(LiveMeetManager.getInst().getMyRoster().isVoipMuted());
    }
}
