package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.stubs.StandIns;
import com.alritro.stubs.core.UiBaseRequests;
import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Settings, for a user signed up by e-mail: the profile shows name and e-mail, the editor saves
 * both, the verification mail is sent again and its link takes the banner away, and log out
 * goes back to sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void editProfileVerifyEmailLogOut() throws Exception {
        StandIns.startAll();
        Application app = RuntimeEnvironment.getApplication();
        new LoginInteractorImpl().register("grace@example.com", "Grace", "Hopper", "cobol", "UTC",
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        throw new AssertionError(errorMessage);
                    }
                });
        idle();
        Activity settings = open(new Intent(app, ProfileActivity.class));
        assertEquals("Grace Hopper", text(settings, R.id.tv_name));
        assertEquals("grace@example.com", text(settings, R.id.tv_email));

        // the profile editor saves the new name and e-mail
        settings.findViewById(R.id.text_view_container).performClick();
        Activity editor = open(shadowOf(settings).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.edt_first_name)).setText("Amazing Grace");
        ((EditText) editor.findViewById(R.id.edit_profile_email)).setText("grace@navy.example");
        editor.findViewById(R.id.btn_right_text).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals("Amazing Grace Hopper", text(settings, R.id.tv_name));
        assertEquals("grace@navy.example", text(settings, R.id.tv_email));

        // the unverified e-mail's banner: resend, then the mail's link verifies it
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        View banner = settings.findViewById(R.id.btn_resend_confirmation);
        assertNotNull(banner);
        banner.performClick();
        idle();
        assertTrue(UiBaseRequests.openVerificationMail("grace@navy.example"));
        idle();
        assertTrue(MyProfileInteractorImpl.getInstance().getCurrentUser().isEmailVerified());
        assertEquals(0, list.getHeaderViewsCount());

        // log out, confirmed, ends the session and opens sign-in
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof com.belrazo.binder.ui.adapter.CellMenuRowItem
                    && ((com.belrazo.binder.ui.adapter.CellMenuRowItem) item).getId() == 5) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(android.R.id.button1).performClick();
        idle();
        assertFalse(SdkFactory.getBinderSdk().isLoggedIn());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
