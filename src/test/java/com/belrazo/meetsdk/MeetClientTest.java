package com.belrazo.meetsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alritro.stubs.StandIns;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.internal.MxClientImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The meet SDK as the app drives it: the signed-in chat SDK handed to the meet client, a meet
 * started by joining a session without an id, and a chat message sent in it, down to the native
 * core stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetClientTest {

    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        StandIns.startAll();
    }

    @After
    public void tearDown() {
        MeetClient.getClient().disconnect(null);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> ApiCallback<T> collect() {
        return new ApiCallback<T>() {
            @Override
            public void onCompleted(T result) {
                results.add(result == null ? "done" : result);
            }

            @Override
            public void onFailed(SessionError error) {
                results.add("error " + error.getErrorCode());
            }
        };
    }

    private final SessionProvider.OnSessionEventListener sessionEvents = new SessionProvider.OnSessionEventListener() {
        public void onSessionUpToDate(SessionProvider provider) { }
        public void onSessionTimeElapsed(SessionProvider provider, long timeInSeconds) { }
        public void onSessionExpired(SessionProvider provider) { }
        public void onSessionDisconnected(SessionProvider provider) { }
        public void onSessionReconnected(SessionProvider provider) { }
        public void onSessionRecordStatusChanged(RecordingProvider.RecordingStatus status) { }
        public void onScreenShareStarted(SessionProvider provider) { }
        public void onFileShareStarted(SessionProvider provider) { }
        public void onSessionEnded(SessionProvider provider) { }
    };

    private final SessionProvider.OnRosterEventsListener rosterEvents = new SessionProvider.OnRosterEventsListener() {
        public void onRosterEnter(Participant participant) { }
        public void onRosterUpdate(Participant participant) { }
        public void onRosterLeft(Participant participant) { }
    };

    @Test
    public void connectStartAMeetAndChatInIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the chat SDK signed in as the app does, then handed to the meet client as LiveMeetManager does
        File cache = new File(app.getExternalFilesDir(null), "binder.data");
        cache.mkdirs();
        BinderSdkConfig sdkConfig = new BinderSdkConfig();
        sdkConfig.appPackageName = app.getPackageName();
        sdkConfig.cachePath = cache.getAbsolutePath();
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        sdk.init(sdkConfig);
        new LoginInteractorImpl().loginWithOrgId("park-android", "park-android-secret", null,
                "host-" + UUID.randomUUID(), new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                });
        idle();
        assertTrue(sdk.isLoggedIn());

        MeetClient client = MeetClient.getClient();
        ((MxClientImpl) client).connectWithBinderSdk(app, sdk, this.<Boolean>collect());
        idle();
        assertTrue(client.isConnected());

        SessionProvider.SessionConfig config = new SessionProvider.SessionConfig();
        config.topic = "Weekly";
        client.joinSession(config, sessionEvents, rosterEvents, this.<Void>collect());
        idle();
        assertEquals("[done]", results.toString());
        SessionProvider session = client.getSessionProvider();
        assertNotNull(session.getSessionId());
        assertNotNull(session.getMyRoster());

        session.getChatProvider().sendChat("hello all", this.<Boolean>collect());
        idle();
        assertEquals(true, results.get(1));
    }
}
