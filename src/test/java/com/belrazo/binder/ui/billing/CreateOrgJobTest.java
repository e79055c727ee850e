package com.belrazo.binder.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alritro.nest.AppDriver;
import com.alritro.stubs.core.UiBaseRequests;
import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.CorePhone;
import com.belrazo.binder.ui.common.SdkUser;
import com.belrazo.binder.ui.settings.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Upgrade on the plans screen opens the new organization's screen: the user types its name,
 * invites two people by e-mail through the invite screen, and Create makes the organization on
 * the free business plan with the invited user asked to join it. That screen shows no Upgrade button.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateOrgJobTest {
    @Test
    public void nameAndTwoInviteesCreateTheOrganization() throws Exception {
        SdkUser.signUp("grace@example.com", "Grace", "Hopper", "cobol");
        // Grace's address is verified before any organization is made.
        assertTrue(UiBaseRequests.openVerificationMail("grace@example.com"));
        CorePhone ann = new CorePhone();
        // Ann registers from her own phone, so inviting her reaches an existing user; Bob has no
        // account and is invited by e-mail only.
        ann.send("REGISTER", null, "email", "ann@example.com", "passcode", "flowmatic");
        FragmentActivity settings = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ChatJobs.idle();
        SdkUser.tapRow((ListView) settings.findViewById(android.R.id.list), 1);
        FragmentActivity billing = ChatJobs.startedFrom(settings);
        // The free business plan, whose action button is Upgrade.
        billing.findViewById(R.id.radio_standard).performClick();
        ChatJobs.idle();
        // Upgrade opens the new organization's screen in the same activity.
        billing.findViewById(R.id.btn_create).performClick();
        ChatJobs.idle();
        // the new organization's screen shows none of the plans screen's Upgrade button
        assertFalse(ChatJobs.find(billing.getSupportFragmentManager(), CreateOrgFragment.class).getView().findViewById(R.id.btn_create).isShown());

        ChatJobs.tap(billing, billing.getString(R.string.Organization_Name));
        // The name is typed in the dialog that tapping Organization Name opens.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Navy Labs");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatJobs.idle();
        assertTrue(AppDriver.texts(billing.getWindow().getDecorView()).contains("Navy Labs"));

        View create = billing.findViewById(R.id.btn_right_text);
        // Create stays hidden while the organization has a name but no invitees.
        assertFalse(create.isShown());

        ChatJobs.tap(billing, billing.getString(R.string.Invite_Members));
        FragmentActivity invite = ChatJobs.startedFrom(billing);
        ListView contacts = (ListView) invite.findViewById(android.R.id.list);
        // Each address is typed as a search and the first row it lists is picked.
        for (String email : new String[] {"ann@example.com", "bob@example.com"}) {
            ((EditText) invite.findViewById(R.id.search_query)).setText(email);
            ChatJobs.idle();
            // The row view is built from the adapter, so the pick works even before the list lays
            // it out.
            contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
            ChatJobs.idle();
        }
        // Done returns the picked invitees to the new organization's screen.
        invite.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();

        // With a name and invitees set, Create shows.
        assertTrue(create.isShown());
        create.performClick();
        ChatJobs.idle();
        assertEquals("Navy Labs", MyProfileInteractorImpl.getInstance().getOrgName());
        assertEquals("belrazo-business-free", MyProfileInteractorImpl.getInstance().getOrgType());
        // the invited user's phone joins it
        ann.send("GROUP_ACCEPT", null, "id", MyProfileInteractorImpl.getInstance().getOrgId());
    }
}
