package com.belrazo.binder.ui.billing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alritro.nest.AppDriver;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.SdkUser;
import com.belrazo.binder.ui.pageview.BinderSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** "Your plan", which a new user's avatar step opens: it shows the user's plan. */
@RunWith(RobolectricTestRunner.class)
public class YourPlanTest {
    @Test
    public void showsTheUsersPlan() {
        SdkUser.signUp("ada@example.com", "Ada", "Lovelace", "engine");
        // Started directly, not through the avatar step.
        Activity plan = Robolectric.buildActivity(YourPlanActivity.class).setup().get();
        ChatJobs.idle();
        BinderSession.layout(plan);
        List<String> shown = AppDriver.texts(plan.getWindow().getDecorView());
        // The plan row's title and value read as one text for a newly signed-up user.
        assertTrue(shown.toString(), shown.contains("Your plan Individual free"));
    }
}
