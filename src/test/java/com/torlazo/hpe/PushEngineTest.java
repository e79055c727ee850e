package com.torlazo.hpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.park.R;
import com.alritro.stubs.StandIns;
import com.alritro.stubs.push.PushServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushEngineTest {
    private final String[] regId = new String[1];
    private final String[] message = new String[1];

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(true, condition.call());
    }

    /** What the system does with a startService intent: hand it to the push service. */
    private static void deliverStartedService(Application app, ServiceController<Service> service) {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        service.get().onStartCommand(started, 0, 1);
    }

    @Test
    public void engineRegistersAndAPushedMessageReachesTheMeapSdk() throws Exception {
        StandIns.startAll();
        Application app = RuntimeEnvironment.getApplication();
        // the app holds its own push permission (manifest: permission + uses-permission <pkg>.permission.MESSAGE)
        shadowOf(app).grantPermissions(app.getPackageName() + ".permission.MESSAGE");
        NSMeapSdk.init(app);
        NSMeapSdk.addPNInter(token -> regId[0] = token);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                message[0] = intent.getStringExtra(NSMeapSdk.MEAP_PN_RECEIVER_MESSAGE_KEY);
            }
        }, new IntentFilter(NSMeapSdk.MEAP_PN_RECEIVER_ACTION), Context.RECEIVER_NOT_EXPORTED);

        SDK.setServiceIp(app, app.getString(R.string.push_server_host), app.getString(R.string.push_server_host),
                PushServer.PORT, 1, 8088);
        ServiceController<Service> service = Robolectric.buildService(Service.class).create();
        deliverStartedService(app, service);
        await(() -> Service.engineAdapter != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

        NSMeapSdk.sendPushId(null);
        deliverStartedService(app, service);
        await(() -> regId[0] != null);
        assertEquals(regId[0], Service.engineAdapter.nmsQueryRegIdViaAppId(1073741901));

        try (Socket sender = new Socket("127.0.0.1", PushServer.PORT)) {
            PrintWriter out = new PrintWriter(sender.getOutputStream(), true);
            out.println("SEND " + regId[0] + " " + Base64.encodeToString("门禁已开启".getBytes("UTF-8"), Base64.NO_WRAP));
            assertEquals("OK", new BufferedReader(new InputStreamReader(sender.getInputStream())).readLine());
        }
        await(() -> "门禁已开启".equals(message[0]));
    }
}
