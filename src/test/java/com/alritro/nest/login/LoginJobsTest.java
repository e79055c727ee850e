package com.alritro.nest.login;

import static com.alritro.nest.ShellRun.follow;
import static com.alritro.nest.ShellRun.next;
import static com.alritro.nest.ShellRun.open;
import static com.alritro.nest.ShellRun.start;
import static com.alritro.nest.ShellRun.tap;
import static com.alritro.nest.ShellRun.type;
import static com.alritro.nest.ShellRun.typeLogin;
import static com.alritro.nest.ShellRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.alritro.nest.bind.activity.BindTenantActivity;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.login.activity.GetBackPasswordActivity;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.login.activity.ModifyPasswordActivity;
import com.alritro.park.R;
import com.alritro.stubs.portal.PortalState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login screen's jobs, each from the launcher through the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * One run of the app (a process keeps its login and registration state, so the jobs follow
     * each other as a user would do them): a wrong password, registering and finding the
     * password, binding a tenant, then a login whose password the server demands be changed.
     */
    @Test
    public void theLoginScreensJobs() throws Exception {
        LoginActivity login = start();
        refusesAWrongPassword(login);
        registersAndFindsThePasswordThroughTheCaptcha(login);
        // Binding ends on a fresh login screen, so the last job must run on the one it returns,
        // not the first.
        LoginActivity again = bindsTheDeviceToATenant(login);
        aPasswordChangeDemandedAtLoginComesFirst(again);
    }

    private static void refusesAWrongPassword(LoginActivity login) throws InterruptedException {
        typeLogin(login, "zhangsan", "wrong");
        TextView error = login.findViewById(R.id.text_error);
        until("the wrong password is refused", () -> error.getVisibility() == View.VISIBLE);
        // Visibility alone is not enough: the refusal must also carry a message.
        assertNotEquals("", error.getText().toString());
        // A refused login starts no other screen.
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    private static void registersAndFindsThePasswordThroughTheCaptcha(LoginActivity login) throws InterruptedException {
        String phone = "13900000077";
        tap(login, R.id.login_register_btn);
        passThroughCaptcha(follow(login, GetBackPasswordActivity.class), phone, "register", "abc123");
        // String.valueOf turns a missing toast into "null", so the check stays false until the
        // toast comes instead of throwing.
        until("registered", () -> login.getString(R.string.regist_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        tap(login, R.id.login_getbackpwd_btn);
        passThroughCaptcha(follow(login, GetBackPasswordActivity.class), phone, "password", "xyz789");
        until("password reset", () -> login.getString(R.string.modify_pwd_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // The portal keeps only the MD5 of the password, and it must match the second password, so
        // the reset replaced the one set at registration.
        assertEquals(com.alritro.util.MD5.MD5Hashing("xyz789"), PortalState.get().userByName(phone).passwordMd5);
    }

    /** Asks for the captcha, types the one the server sent to the phone, then the new password twice. */
    private static void passThroughCaptcha(GetBackPasswordActivity screen, String phone, String type, String password)
            throws InterruptedException {
        type(screen, R.id.et_phone, phone);
        tap(screen, R.id.get_auto_code);
        String[] sms = new String[1];
        // The one-slot array carries the captcha out of the lambda, which can only capture
        // effectively final locals. The key joins phone and kind, e.g. "13900000077/register".
        until("the captcha is sent", () -> (sms[0] = PortalState.get().captchas.get(phone + "/" + type)) != null);
        com.alritro.nest.ShellRun.settle(300);
        type(screen, R.id.et_auto_code, sms[0]);
        tap(screen, R.id.next);
        ModifyPasswordActivity set = follow(screen, ModifyPasswordActivity.class);
        type(set, R.id.et_new_pwd, password);
        type(set, R.id.et_verify_pwd, password);
        tap(set, R.id.next);
    }

    private static void aPasswordChangeDemandedAtLoginComesFirst(LoginActivity login) throws InterruptedException {
        typeLogin(login, "zhaoliu", "123456");
        // The intent is kept because the result handed back below must name the same request.
        Intent change = next(login);
        ModifyPasswordActivity modify = open(change, ModifyPasswordActivity.class);
        type(modify, R.id.et_new_pwd, "zl7890");
        type(modify, R.id.et_verify_pwd, "zl7890");
        tap(modify, R.id.next);
        until("the password is changed", modify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // Robolectric does not return the result by itself. Handing RESULT_OK to the login screen
        // with the same intent lets it go on to the main screen.
        shadowOf(login).receiveResult(change, Activity.RESULT_OK, null);
        follow(login, MainActivity.class);
    }

    private static LoginActivity bindsTheDeviceToATenant(LoginActivity login) throws InterruptedException {
        tap(login, R.id.button_account_switch);
        BindTenantActivity bind = follow(login, BindTenantActivity.class);
        type(bind, R.id.tenantId, "nosuch");
        tap(bind, R.id.button_tenant_confirm);
        until("an unknown tenant is shown as such",
                () -> bind.findViewById(R.id.layout_tenant_invalid).getVisibility() == View.VISIBLE);
        type(bind, R.id.tenantId, "alritro");
        tap(bind, R.id.button_tenant_confirm);
        TextView name = bind.findViewById(R.id.tenant_name);
        // getText gives a CharSequence, hence contentEquals rather than equals.
        until("the tenant is found", () -> "Alritro Ltd".contentEquals(name.getText()));
        tap(bind, R.id.button_tenant_next);
        LoginActivity again = follow(bind, LoginActivity.class);
        // The stored id is the tenant's id on the server, "100", not the code typed in.
        assertEquals("100", SPBindTenant.BindTenantSP.getInstance(bind).getBindTenantId());
        return again;
    }
}
