package com.belrazo.binder.ui.branding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.alritro.stubs.core.UiBaseRequests;
import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.SdkUser;
import com.belrazo.binder.ui.settings.ProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An organization's branding tags reach its members' screens: with the navigation bar
 * customized, the bar takes the tags' background and foreground colours.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgBrandingTest {
    @Test
    public void navigationBarTakesTheOrganizationsColours() throws Exception {
        SdkUser.signUp("ada@example.com", "Ada", "Lovelace", "engine");
        assertTrue(UiBaseRequests.openVerificationMail("ada@example.com"));
        ChatJobs.idle();
        MyProfileInteractorImpl.getInstance().createOrg("Analytical Society", "belrazo-business-free", SdkUser.<Void>failOnError());
        ChatJobs.idle();
        String org = MyProfileInteractorImpl.getInstance().getOrgId();
        UiBaseRequests.setOrgTags(org, new JSONObject().put("B_Mobile_Customize_NavBar", "1")
                .put("B_Mobile_NavBar_BgColor", "#FF8800").put("B_Mobile_NavBar_FgColor", "#112233"));
        ChatJobs.idle();

        Activity settings = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ChatJobs.idle();
        ColorDrawable bar = (ColorDrawable) settings.findViewById(R.id.action_bar_header).getBackground();
        assertEquals(Color.parseColor("#FF8800"), bar.getColor());
        TextView title = (TextView) settings.findViewById(R.id.tv_title);
        assertEquals(Color.parseColor("#112233"), title.getCurrentTextColor());

        // a background tag set without its '#': the screen still opens, its bar in the default colour
        UiBaseRequests.setOrgTags(org, new JSONObject().put("B_Mobile_Customize_NavBar", "1")
                .put("B_Mobile_NavBar_BgColor", "FF8800").put("B_Mobile_NavBar_FgColor", "#112233"));
        ChatJobs.idle();
        OrgBranding.getInstance().cleanup(); // the tags are read anew, as after signing in again
        settings = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ChatJobs.idle();
        bar = (ColorDrawable) settings.findViewById(R.id.action_bar_header).getBackground();
        assertEquals(settings.getResources().getColor(R.color.mxColorNavBg), bar.getColor());
    }
}
