package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.alritro.stubs.StandIns;
import com.alritro.stubs.core.UiBaseRequests;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.billing.YourPlanFragment;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-up's e-mail check: the home opens "check your e-mail" on the address signed up with; the
 * address changed there gets the mail, and its link closes the screen for the avatar's, which,
 * skipped, gives way to the user's plan, and "get started" closes that.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailVerificationTest {
    @Test
    public void changedAddressVerifiedThenAvatarThenPlan() throws Exception {
        // Every service in StandIns starts before the login screen makes its first request.
        StandIns.startAll();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_to_signup).performClick();
        ((EditText) login.findViewById(R.id.edit_firstname)).setText("Edsger");
        ((EditText) login.findViewById(R.id.edit_email)).setText("edsger@example.com");
        ((EditText) login.findViewById(R.id.edit_password)).setText("goto");
        login.findViewById(R.id.btn_signup).performClick();
        ChatJobs.idle();
        // Sign-up opens the home, and the home in turn opens the check screen.
        Activity home = ChatJobs.startedFrom(login);
        Activity check = ChatJobs.startedFrom(home);
        TextView address = (TextView) check.findViewById(R.id.tv_sent_email_info_2);
        assertEquals("edsger@example.com", address.getText().toString());

        check.findViewById(R.id.change_email_btn).performClick();
        ChatJobs.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("ewd@example.com");
        dialog.findViewById(android.R.id.button1).performClick();
        ChatJobs.idle();
        // The label shows the changed address only once the request has completed on idle.
        assertEquals("ewd@example.com", address.getText().toString());
        // The mail went only to the new address; the first address has none to open.
        assertFalse(UiBaseRequests.openVerificationMail("edsger@example.com"));
        // Opening the link is all it takes: no tap on the check screen.
        assertTrue(UiBaseRequests.openVerificationMail("ewd@example.com"));
        ChatJobs.idle();
        assertTrue(MyProfileInteractorImpl.getInstance().getCurrentUser().isEmailVerified());
        // Verification alone finishes the check screen and starts the avatar's.
        assertTrue(check.isFinishing());
        FragmentActivity avatar = ChatJobs.startedFrom(check);
        assertNotNull(ChatJobs.find(avatar.getSupportFragmentManager(), AddAvatarFragment.class));

        // skipped, the avatar screen gives way to the user's plan, which "get started" closes
        avatar.findViewById(R.id.btn_right_text).performClick();
        FragmentActivity plan = ChatJobs.startedFrom(avatar);
        assertTrue(avatar.isFinishing());
        assertNotNull(ChatJobs.find(plan.getSupportFragmentManager(), YourPlanFragment.class));
        // On the plan screen the same right-hand button is "get started".
        plan.findViewById(R.id.btn_right_text).performClick();
        assertTrue(plan.isFinishing());
    }
}
