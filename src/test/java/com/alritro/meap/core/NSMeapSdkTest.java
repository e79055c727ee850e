package com.alritro.meap.core;

import static com.alritro.meap.MeapTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alritro.meap.MeapTesting;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.push.NSMeapPNPushLoadSDK;
import com.alritro.stubs.portal.PortalState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Device registration at first start (regApp, verify) and the push-token upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NSMeapApplication.class)
public class NSMeapSdkTest {

    @Before
    public void setUp() {
        MeapTesting.start();
    }

    @Test
    public void innerRegistrationVerifiesDeviceAndUploadsPushToken() {
        Application app = RuntimeEnvironment.getApplication();
        MeapTesting.register(app);

        // Mode 0 is MODE_PRIVATE, the same file the SDK writes.
        SharedPreferences prefs = app.getSharedPreferences(NSMeapSdk.MEAP_SHARED_File, 0);
        assertEquals("success", prefs.getString("meap_shared_meap_reg", null));
        PortalState.Device device = PortalState.get().devices.get(AppUtil.getDeviceId(app));
        assertTrue(device.verified);
        // The token and salt the SDK keeps must equal what the portal issued at verification.
        assertEquals(device.appToken, NSMeapSdk.getAppToken().getValue());
        assertEquals(device.salt, NSMeapSdk.getSalt());

        // the push engine answers the SDK's registration with its id; the SDK hands it to the portal
        NSMeapSdk.hasPushTokenAndSend();
        // This broadcast stands in for the push engine's reply, sent after the SDK has asked for a
        // token.
        app.sendBroadcast(new Intent(NSMeapPNPushLoadSDK.ACTION_REGISTRATION).putExtra("code", 0).putExtra("registration_id", "pn-4711"));
        // The upload runs in the background and the SDK writes "OK" when it is done. The default
        // "" keeps the check false until then.
        await("push token upload", () -> "OK".equals(prefs.getString("meap_shared_pushtoken", "")));
        assertEquals("pn-4711", device.pushToken);
    }
}
