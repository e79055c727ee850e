package com.belrazo.mxvideo;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Joining the video conference through the AV provider and its native engine: the sink hears
 * joining then joined, and the own camera's start, as MxVideoProviderImp expects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MXAVProviderTest {

    private final List<String> events = new ArrayList<>();

    private final IAVProviderSink sink = new IAVProviderSink() {
        public void onAVStatusNotification(IMXAVConfig.MXAVVideoStatus status, boolean broadcast) { events.add("status " + status); }
        public void onAVStatusErrorNotification(int code, int codeType) { events.add("error " + code); }
        public void onAVVideoBroadcasted(boolean broadcasted, String rosterID) { events.add("broadcast " + broadcasted + " " + rosterID); }
        public void onAVVideoBlockedStatus(boolean isBlocked, String rosterID) { }
        public void onAVVideoSizeChanged(int width, int height, String rosterID) { }
        public void onAVVideoActiveSpeakerChanged(String rosterID) { }
        public void onAVVideoSpotlightChanged(String rosterID) { events.add("spotlight " + rosterID); }
        public void onAVVideoSelfVideoEnabled(boolean enabled) { events.add("self " + enabled); }
    };

    @After
    public void tearDown() {
        MXAVProvider.releaseInst();
    }

    @Test
    public void joinStartCameraAndRequestAVideo() throws Exception {
        assertTrue(MXAVProvider.createInst(RuntimeEnvironment.getApplication(), sink));
        MXAVProvider provider = MXAVProvider.getInst();

        IMXAVConfig.MXAVVideoConfConfig cfg = new IMXAVConfig.MXAVVideoConfConfig();
        cfg.serverAddr = "127.0.0.1";
        cfg.rosterId = "R1";
        assertTrue(provider.joinVideo(cfg, new IMXAVConfig.MXNetworkProxy()));
        ShadowLooper.idleMainLooper();
        assertEquals(IMXAVConfig.MXAVVideoStatus.kAVVideoStatusJoined, provider.getVideoStatus());

        assertTrue(provider.startMyVideo(1));
        ShadowLooper.idleMainLooper();
        assertTrue(provider.isMyVideoStarted());

        FrameLayout view = new FrameLayout(RuntimeEnvironment.getApplication());
        assertTrue(provider.requestVideo("R2", IMXAVConfig.MXAVMeetVideoQuality.Standard, view));
        assertTrue(provider.unRequestVideo("R2", view));
        assertFalse(provider.unRequestVideo("R2", view));

        assertEquals("[status kAVVideoStatusJoining, status kAVVideoStatusJoined, self true, broadcast true R1]",
                events.toString());
    }
}
