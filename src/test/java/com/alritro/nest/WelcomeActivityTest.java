package com.alritro.nest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.alritro.meap.core.NSMeapSdk;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.park.Wait;
import com.alritro.stubs.StandIns;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: the welcome screen registers the device with the portal, then goes to login. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void registersTheDeviceAndGoesToLogin() throws Exception {
        StandIns.startAll();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent[] next = new Intent[1];
        Wait.until("the next screen", () -> next[0] != null, () -> {
            Wait.step(100, 50).run();
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        });
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("success", welcome.getSharedPreferences("meap_shared", 0).getString("meap_shared_meap_reg", null));
        // the bundled light apps (assets' LocalApps.zip) are unpacked once, at the first start
        assertTrue(SPBindTenant.BindTenantSP.getInstance(welcome).getInstall());
    }

    @Test
    public void aFailedRegistrationShowsItsDialogThatClosesTheApp() throws Exception {
        StandIns.startAll();
        AppManager.getAppManager().finishAllActivity();
        // the portal address as the net settings keep it, here one where no server answers
        NSMeapSdk.setHttpUrl("http://127.0.0.1:9/meap/service");
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            String failed = welcome.getString(com.alritro.park.R.string.dialog_register_failed);
            Dialog[] shown = new Dialog[1];
            ShellRun.until("the registration fails", () -> {
                shown[0] = ShadowDialog.getLatestDialog();
                return shown[0] != null && shown[0].isShowing()
                        && ShellRun.texts(shown[0].getWindow().getDecorView()).contains(failed);
            });
            shown[0].findViewById(com.alritro.park.R.id.confirm).performClick();
            assertTrue(welcome.isFinishing());
        } finally {
            NSMeapSdk.setHttpUrl("");
        }
    }

    @Test
    public void leavingTheWelcomeScreenAtOnceOpensNoNextScreen() throws Exception {
        StandIns.startAll();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // the user backs out before the splash's two seconds are up
        welcome.get().finish();
        welcome.pause().stop().destroy();
        Intent next = null;
        long end = System.currentTimeMillis() + 10_000;
        while (next == null && System.currentTimeMillis() < end) {
            Wait.step(100, 50).run();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNull(next);
    }
}
