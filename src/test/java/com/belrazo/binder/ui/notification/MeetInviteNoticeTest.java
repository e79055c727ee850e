package com.belrazo.binder.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk.MXNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Collections;
import java.util.UUID;

/**
 * A meeting-invite notice (MIA) tapped: another user's meet rings, and its accept joins it; the
 * user's own meet, started on the user's other phone, is joined at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetInviteNoticeTest {

    @Test
    public void inviteRingsAndJoinsOwnMeetJoinsAtOnce() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String me = ChatJobs.link("Li Si");
        MxBinderSdk host = phone("wangwu-" + UUID.randomUUID());
        send(host, "UPDATE_ME", "first_name", "Wang", "last_name", "Wu");
        JsonResponse started = send(host, "START_MEET", "topic", "Standup");
        String key = started.getDatas().stringValueWithKey("meet_key");
        JsonRequest invite = request("MEET_INVITE_IN_MEET", "unique_ids", Collections.singletonList(me));
        invite.setObjectId(started.getDatas().stringValueWithKey("board_id"));
        send(host, invite);

        tap(key);
        Activity ring = ChatJobs.started();
        assertTrue(ring instanceof MeetRingActivity);
        assertEquals("Wang Wu", ((TextView) ring.findViewById(R.id.tv_caller_name)).getText().toString());
        ring.findViewById(R.id.btn_accept).performClick();
        ChatJobs.idle();
        assertTrue(ChatJobs.startedFrom(ring) instanceof LiveMeetActivity);
        assertEquals(key, LiveMeetManager.getInst().getMeetId());
        assertTrue(!LiveMeetManager.getInst().isHost());
        LiveMeetManager.leaveOrEndMeet();
        ChatJobs.idle();

        String mine = send(phone(me), "START_MEET", "topic", "Review").getDatas().stringValueWithKey("meet_key");
        tap(mine);
        assertTrue(ChatJobs.started() instanceof LiveMeetActivity);
        assertEquals(mine, LiveMeetManager.getInst().getMeetId());
        assertTrue(LiveMeetManager.getInst().isHost());
        LiveMeetManager.leaveOrEndMeet();
        ChatJobs.idle();
    }

    /** The notice for the meet, tapped: its intent opens the trampoline. */
    private static void tap(String sessionKey) {
        Application app = RuntimeEnvironment.getApplication();
        Intent notice = new Intent().putExtra(MXNotificationHandler.ACTION_LOC_KEY, "MIA").putExtra("session_key", sessionKey);
        Intent open = shadowOf(MXNotificationManager.getMXNotificationIntent(app, notice, 1)).getSavedIntent();
        assertTrue(Robolectric.buildActivity(MXRemoteNotificationActivity.class, open).setup().get().isFinishing());
        ChatJobs.idle();
    }

    /** A phone of the portal user with the unique id: its own chat SDK, signed in as the app's client. */
    private static MxBinderSdk phone(String uniqueId) {
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), UUID.randomUUID().toString());
        cache.mkdirs();
        BinderSdkConfig config = new BinderSdkConfig();
        config.appPackageName = RuntimeEnvironment.getApplication().getPackageName();
        config.cachePath = cache.getAbsolutePath();
        MxBinderSdk sdk = new MxBinderSdkImpl();
        sdk.init(config);
        assertTrue(send(sdk, "LOGIN", "type", "client", "client_id", "park-android", "secret", "park-android-secret",
                "unique_id", uniqueId).isRequestSuccess());
        return sdk;
    }

    private static JsonRequest request(String type, Object... data) {
        JsonRequest request = new JsonRequest(type);
        request.setRequestId(UUID.randomUUID().toString());
        for (int i = 0; i < data.length; i += 2) {
            request.addDataItem((String) data[i], data[i + 1]);
        }
        return request;
    }

    private static JsonResponse send(MxBinderSdk sdk, String type, Object... data) {
        return send(sdk, request(type, data));
    }

    private static JsonResponse send(MxBinderSdk sdk, JsonRequest request) {
        final JsonResponse[] answer = new JsonResponse[1];
        sdk.sendRequest(request, (response, requestId) -> answer[0] = response);
        ChatJobs.idle();
        assertTrue(String.valueOf(answer[0]), answer[0] != null && answer[0].isRequestSuccess());
        return answer[0];
    }
}
