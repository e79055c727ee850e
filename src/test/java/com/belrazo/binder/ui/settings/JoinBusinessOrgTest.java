package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alritro.stubs.core.UiBaseRequests;
import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.CorePhone;
import com.belrazo.binder.ui.common.SdkUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Joining an organization: its owner (on another device) invites the user's e-mail, the user's
 * open screen shows the invitation, and "join now" makes the user a member on its free plan.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinBusinessOrgTest {
    @Test
    public void invitationOpensAndJoinNowJoins() throws Exception {
        SdkUser.signUp("ada@example.com", "Ada", "Lovelace", "engine");
        // Ada verifies first, so the settings screen opens on a verified user.
        assertTrue(UiBaseRequests.openVerificationMail("ada@example.com"));
        Activity settings = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ChatJobs.idle();

        // the owner's device: sign up, verify, create the organization, invite Ada
        CorePhone owner = new CorePhone();
        owner.send("REGISTER", null, "email", "charles@example.com", "passcode", "gears");
        assertTrue(UiBaseRequests.openVerificationMail("charles@example.com"));
        // This plan_code is what Ada's org type reads back as after joining.
        owner.send("CREATE_GROUP", null, "name", "Analytical Society", "plan_code", "belrazo-business-free");
        owner.send("GROUP_ADD_MEMBER", null, "emails", Arrays.asList("ada@example.com"));
        // Idling delivers the invitation to Ada's open settings screen, which starts the join
        // screen.
        ChatJobs.idle();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(JoinBusinessOrgActivity.class.getName(), next.getComponent().getClassName());
        // The join screen is built from the very intent settings started, so it carries the
        // invitation.
        Activity join = Robolectric.buildActivity(JoinBusinessOrgActivity.class, next).setup().get();
        ChatJobs.idle();
        join.findViewById(R.id.join_now_btn).performClick();
        ChatJobs.idle();
        assertTrue(join.isFinishing());
        assertTrue(MyProfileInteractorImpl.getInstance().isOrgMember());
        assertEquals("Analytical Society", MyProfileInteractorImpl.getInstance().getOrgName());
        assertEquals("belrazo-business-free", MyProfileInteractorImpl.getInstance().getOrgType());
    }
}
