package com.alritro.nest.setting;

import static com.alritro.nest.ShellRun.follow;
import static com.alritro.nest.ShellRun.login;
import static com.alritro.nest.ShellRun.tap;
import static com.alritro.nest.ShellRun.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.activity.DigitalPasswordSetActivity;
import com.alritro.nest.setting.activity.LocalePasswordActivity;
import com.alritro.park.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A forgotten local lock code: signing in again clears the lock and offers to set a new one. */
@RunWith(RobolectricTestRunner.class)
public class LocalLockForgottenTest {

    @Test
    public void signingInAgainClearsAForgottenLock() throws Exception {
        MainActivity main = login("lisi", "123456");
        SharePreferenceUtil.getInstance(main).saveLocalPasswordType(1);
        SharePreferenceUtil.getInstance(main).saveLocalPassword("2580");
        SettingsTest.aMinuteAway(main);
        DigitalPasswordSetActivity lock = follow(main, DigitalPasswordSetActivity.class);

        tap(lock, R.id.locale_password_digital_forget);
        LoginActivity login = follow(lock, LoginActivity.class);
        typeLogin(login, "lisi", "123456");
        MainActivity again = follow(login, MainActivity.class);
        assertEquals(0, SharePreferenceUtil.getInstance(again).getLocalePasswordType());
        assertEquals("", SharePreferenceUtil.getInstance(again).getLocalePassword());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        follow(again, LocalePasswordActivity.class);
    }
}
