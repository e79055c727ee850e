package com.torlazo.hpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.utils.SharedUtil;
import com.alritro.nest.WelcomeActivity;
import com.alritro.park.Wait;
import com.alritro.park.start.ParkServer;
import com.alritro.park.start.PhoneServices;
import com.alritro.stubs.StandIns;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the app's start: the push service that the app starts registers, and a pushed message is notified. */
@RunWith(RobolectricTestRunner.class)
public class PushEngineTest {

    private static void await(Callable<Boolean> condition) {
        Wait.until("the push service", condition, Wait.step(50, 50));
    }

    @Test
    public void theAppsPushServiceRegistersAndAPushedMessageIsNotified() throws Exception {
        StandIns.startAll();
        // the app (RmadApplication) has set the push server from its setting and asked for the service
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageName() + ".permission.MESSAGE");
        assertTrue(PhoneServices.deliverStarted());
        await(() -> Service.engineAdapter != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

        // the welcome screen registers the device, then sends its push id
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        boolean[] registering = new boolean[1];
        await(() -> registering[0] |= PhoneServices.deliverStarted());
        // the registration result reaches the app, which keeps its regId
        await(() -> !SharedUtil.getString(app, NSMeapSdk.MEAP_SHARED_File, NSMeapSdk.MEAP_SHARED_REGID).isEmpty());
        String regId = SharedUtil.getString(app, NSMeapSdk.MEAP_SHARED_File, NSMeapSdk.MEAP_SHARED_REGID);
        assertEquals(regId, Service.engineAdapter.nmsQueryRegIdViaAppId(1073741901));

        // the property's system pushes a message to the phone's registration id (once the push server holds it)
        await(() -> "OK".equals(ParkServer.push(regId, "门禁已开启")));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> notifications.getActiveNotifications().length > 0
                && "门禁已开启".equals(String.valueOf(shadowOf(notifications).getAllNotifications().get(0).extras
                        .getCharSequence(Notification.EXTRA_TEXT))));
    }
}
