package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.model.User;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.stubs.StandIns;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.share.SharingPageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * What the meet job tests share: the app (RmadApplication) with its chat account linked through
 * ImUtils, a meet started from the portal app's Message tab (ImUtils.openMeeting, as its "create
 * meeting" popup calls it) with its screen opened, and another user's phone, a second chat SDK in
 * the same process. Each job is a test class of its own: the SDK keeps the first Application in its
 * singletons, so one JVM runs one test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MeetTesting {
    protected final List<String> results = new ArrayList<>();
    protected static final List<ActivityController<?>> opened = new ArrayList<>();
    protected String me;

    @Before
    public void setUp() {
        StandIns.startAll();
        // the ring tone plays through Robolectric's media player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        me = "host-" + UUID.randomUUID();
        ImUtils.getInstance().login(me, collect(), "Host");
        idle();
        assertEquals("[ok]", results.toString());
        results.clear();
    }

    @After
    public void tearDown() {
        LiveMeetManager.leaveOrEndMeet();
        idle();
        // the screens close, so the next test's start is the app's own
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that did not come up
            }
        }
        opened.clear();
    }

    protected static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    protected ImUtils.OptionListener collect() {
        return new ImUtils.OptionListener() {
            @Override
            public void onSuccess(String... msg) {
                results.add("ok");
            }

            @Override
            public void onFailure(String... msg) {
                results.add("failed " + msg[0]);
            }
        };
    }

    /** Another user's phone: its own chat SDK, signed in to the core as the app's client. */
    protected static final class Phone {
        final MxBinderSdk sdk = new MxBinderSdkImpl();
        final String uniqueId = "guest-" + UUID.randomUUID();
        final List<String> events = new ArrayList<>();

        Phone() {
            File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), uniqueId);
            cache.mkdirs();
            BinderSdkConfig config = new BinderSdkConfig();
            config.appPackageName = RuntimeEnvironment.getApplication().getPackageName();
            config.cachePath = cache.getAbsolutePath();
            sdk.init(config);
            assertTrue(send("LOGIN", null, "type", "client", "client_id", "park-android",
                    "secret", "park-android-secret", "unique_id", uniqueId).isRequestSuccess());
        }

        JsonResponse send(String type, String objectId, Object... data) {
            final JsonResponse[] answer = new JsonResponse[1];
            JsonRequest request = new JsonRequest(type);
            request.setRequestId(UUID.randomUUID().toString());
            if (objectId != null) {
                request.setObjectId(objectId);
            }
            for (int i = 0; i < data.length; i += 2) {
                request.addDataItem((String) data[i], data[i + 1]);
            }
            sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    answer[0] = response;
                }
            });
            idle();
            return answer[0];
        }

        /** Joins the meet and hears the meet binder's events, as its meet screen would. */
        void join(String meetKey) {
            JsonResponse joined = send("JOIN_MEET", null, "meet_key", meetKey);
            assertTrue(joined.isRequestSuccess());
            JsonRequest request = new JsonRequest("SUBSCRIBE_BOARD");
            String id = UUID.randomUUID().toString();
            request.setRequestId(id);
            request.setObjectId(joined.getDatas().stringValueWithKey("board_id"));
            request.setSubscribe(true);
            sdk.registerSubscribeListener(id, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onExecute(JsonResponse response, String requestId) {
                    events.add(String.valueOf(response));
                }

                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // the pushes that follow
                    events.add(String.valueOf(response));
                }
            });
            sdk.sendLongRequest(request);
            idle();
        }
    }

    /** Starts a meet with the users from the Message tab and opens the screen it asks for. */
    protected LiveMeetActivity startMeet(String... guests) {
        List<User> users = new ArrayList<>();
        for (String guest : guests) {
            User user = new User();
            user.setUserNID(guest);
            user.setName("Guest");
            users.add(user);
        }
        ImUtils.getInstance().openMeeting(users, collect());
        idle();
        assertEquals("[ok]", results.toString());
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), LiveMeetActivity.class);
    }

    protected static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertNotNull(intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    /**
     * The phone's prompt for the permissions the screen last asked, answered as its user does: allowed, the answer given to
     * the screen (paused, not stopped) before it resumes. The permissions asked.
     */
    protected static List<String> allow(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        ActivityController<?> controller = null;
        for (ActivityController<?> each : opened) {
            controller = each.get() == screen ? each : controller;
        }
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.requestedPermissions.length]));
        controller.resume();
        idle();
        return Arrays.asList(asked.requestedPermissions);
    }

    protected static LiveMeetPresenter presenter(LiveMeetActivity activity) throws Exception {
        Field field = LiveMeetFragment.class.getDeclaredField("presenter");
        field.setAccessible(true);
        return (LiveMeetPresenter) field.get(activity.getSupportFragmentManager().findFragmentById(R.id.MX_RootView));
    }

    protected static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view.isShown() && view instanceof TextView) {
            b.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Taps the meet screen's More button and gives the options of the list it opens. */
    protected static List<String> moreOptions(LiveMeetActivity screen) {
        screen.findViewById(R.id.btn_more).performClick();
        idle();
        ListView more = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < more.getAdapter().getCount(); i++) {
            items.add(String.valueOf(more.getAdapter().getItem(i)));
        }
        return items;
    }

    /** Taps the meet screen's exit button and the dialog's button that reads {@code choice} (End, Leave). */
    protected static void exit(LiveMeetActivity screen, String choice) {
        Button exit = (Button) screen.findViewById(R.id.btn_exit);
        assertEquals(choice, exit.getText().toString());
        exit.performClick();
        idle();
        Button confirm = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(choice, confirm.getText().toString());
        confirm.performClick();
        idle();
    }

    /** A phone with one camera, facing the user, which the user lets the app use. */
    protected static void frontCamera() {
        com.alritro.park.start.Phone.camera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The page the meet screen shares or shows, in its sharing pane. */
    protected static SharingPageFragment sharingPage(LiveMeetActivity screen) {
        return (SharingPageFragment) screen.getSupportFragmentManager().findFragmentById(R.id.MX_RootView)
                .getChildFragmentManager().findFragmentById(R.id.fl_pager_holder);
    }

    protected static SessionRoster roster(String uniqueId) {
        for (Participant p : LiveMeetManager.getInst().getAllParticipants()) {
            if (uniqueId.equals(p.getIdentifyId())) {
                return (SessionRoster) p;
            }
        }
        return null;
    }

}
