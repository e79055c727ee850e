package com.belrazo.binder.ui.branding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.alritro.stubs.StandIns;
import com.alritro.stubs.core.UiBaseRequests;
import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.settings.ProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * An organization's branding tags reach its members' screens: with the navigation bar
 * customized, the bar takes the tags' background and foreground colours.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgBrandingTest {
    @Test
    public void navigationBarTakesTheOrganizationsColours() throws Exception {
        StandIns.startAll();
        new LoginInteractorImpl().register("ada@example.com", "Ada", "Lovelace", "engine", "UTC", failOnError());
        idle();
        assertTrue(UiBaseRequests.openVerificationMail("ada@example.com"));
        idle();
        MyProfileInteractorImpl.getInstance().createOrg("Analytical Society", "belrazo-business-free", failOnError());
        idle();
        String org = MyProfileInteractorImpl.getInstance().getOrgId();
        UiBaseRequests.setOrgTags(org, new JSONObject().put("B_Mobile_Customize_NavBar", "1")
                .put("B_Mobile_NavBar_BgColor", "#FF8800").put("B_Mobile_NavBar_FgColor", "#112233"));
        idle();

        Activity settings = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();
        ColorDrawable bar = (ColorDrawable) settings.findViewById(R.id.action_bar_header).getBackground();
        assertEquals(Color.parseColor("#FF8800"), bar.getColor());
        TextView title = (TextView) settings.findViewById(R.id.tv_title);
        assertEquals(Color.parseColor("#112233"), title.getCurrentTextColor());
    }

    private static Interactor.Callback<Void> failOnError() {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
