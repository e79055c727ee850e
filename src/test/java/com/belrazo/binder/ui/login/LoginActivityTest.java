package com.belrazo.binder.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alritro.stubs.StandIns;
import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The SDK's splash sends a user who is not signed in to the sign-in screen; its sign-up form and
 * its sign-in refuse an empty e-mail or password, and with both filled the user reaches the home.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void signUpThenSignInEmptyFieldsRefused() {
        // This runs before the splash is built, which already decides on setup where to send the
        // user.
        StandIns.startAll();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getNextStartedActivity takes the intent off the queue; LoginActivity is built from it so
        // it gets what the splash passed.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        login.findViewById(R.id.btn_to_signup).performClick();
        // The e-mail is left empty on purpose: sign-up must refuse and move focus to the e-mail
        // field.
        type(login, R.id.edit_firstname, "Ada");
        type(login, R.id.edit_password, "secret");
        login.findViewById(R.id.btn_signup).performClick();
        idle();
        assertTrue(login.findViewById(R.id.edit_email).hasFocus());
        // A null here means no screen was started.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SdkFactory.getBinderSdk().isLoggedIn());

        type(login, R.id.edit_email, "ada@example.com");
        login.findViewById(R.id.btn_signup).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SdkFactory.getBinderSdk().isLoggedIn());
        assertEquals("Ada", MyProfileInteractorImpl.getInstance().getCurrentUser().getFirstName());

        // No callback is passed; idling lets the logout finish.
        MyProfileInteractorImpl.getInstance().logout(null);
        idle();
        assertFalse(SdkFactory.getBinderSdk().isLoggedIn());
        // A fresh sign-in screen is built without the splash's intent.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_login_email, "ada@example.com");
        // The password is empty, so focus must move to it and the user stays signed out.
        login.findViewById(R.id.btn_login).performClick();
        idle();
        assertTrue(login.findViewById(R.id.edit_login_password).hasFocus());
        assertFalse(SdkFactory.getBinderSdk().isLoggedIn());

        type(login, R.id.edit_login_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        idle();
        assertFalse(SdkFactory.getBinderSdk().isLoggedIn());
        // A wrong password starts nothing, and the user stays signed out.
        assertNull(shadowOf(login).getNextStartedActivity());

        // This matches the password given at sign-up.
        type(login, R.id.edit_login_password, "secret");
        login.findViewById(R.id.btn_login).performClick();
        idle();
        assertTrue(SdkFactory.getBinderSdk().isLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * This advances the main looper's clock by 500 ms and runs the tasks due by then; anything
     * posted later stays queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
