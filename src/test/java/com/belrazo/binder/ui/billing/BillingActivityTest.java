package com.belrazo.binder.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.SdkUser;
import com.belrazo.binder.ui.settings.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings' "Your plan" opens the plans screen: the user's individual plan with its limits from
 * the server's plan table; for a user with no organization the free business plan offers the
 * upgrade, and the paid plan only more information, which leaves the plan as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {
    @Test
    public void planFromServerFreeUpgradesPaidOnlyMoreInfo() throws Exception {
        SdkUser.signUp("alan@example.com", "Alan", "Turing", "enigma");
        Application app = RuntimeEnvironment.getApplication();
        Activity settings = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ChatJobs.idle();
        // Row 1 of the settings list is "Your plan".
        SdkUser.tapRow((ListView) settings.findViewById(android.R.id.list), 1);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), next.getComponent().getClassName());
        Activity billing = Robolectric.buildActivity(BillingActivity.class, next).setup().get();
        ChatJobs.idle();

        PreferenceFragmentCompat plans = (PreferenceFragmentCompat) ((BillingActivity) billing)
                .getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        // The individual plan's board history limit, as the server's plan table gives it.
        assertEquals("30", plans.findPreference("board_history_max").getSummary().toString());
        Button action = (Button) billing.findViewById(R.id.btn_create);
        // The action button stays hidden until a plan other than the user's own is picked.
        assertEquals(View.GONE, action.getVisibility());

        billing.findViewById(R.id.radio_standard).performClick();
        ChatJobs.idle();
        // The free business plan offers the upgrade.
        assertEquals(app.getString(R.string.Upgrade), action.getText().toString());
        billing.findViewById(R.id.radio_premium).performClick();
        ChatJobs.idle();
        assertEquals(app.getString(R.string.more_info), action.getText().toString());
        // More information on the paid plan must leave the organization as it was.
        action.performClick();
        ChatJobs.idle();
        // The organization type is still the one it had before the click.
        assertEquals("belrazo-business-single", MyProfileInteractorImpl.getInstance().getOrgType());
    }
}
