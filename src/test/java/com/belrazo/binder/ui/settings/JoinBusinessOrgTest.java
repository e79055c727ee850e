package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alritro.stubs.StandIns;
import com.alritro.stubs.core.UiBaseRequests;
import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.isdk.protocol.JsonRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/**
 * Joining an organization: its owner (on another device) invites the user's e-mail, the user's
 * open screen shows the invitation, and "join now" makes the user a member on its free plan.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinBusinessOrgTest {
    @Test
    public void invitationOpensAndJoinNowJoins() throws Exception {
        StandIns.startAll();
        Application app = RuntimeEnvironment.getApplication();
        new LoginInteractorImpl().register("ada@example.com", "Ada", "Lovelace", "engine", "UTC", failOnError());
        idle();
        assertTrue(UiBaseRequests.openVerificationMail("ada@example.com"));
        Activity settings = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();

        // the owner's device: sign up, verify, create the organization, invite Ada
        File cache = new File(app.getCacheDir(), "owner");
        cache.mkdirs();
        BinderSdkConfig config = new BinderSdkConfig();
        config.appPackageName = app.getPackageName();
        config.cachePath = cache.getAbsolutePath();
        MxBinderSdk owner = new MxBinderSdkImpl();
        owner.init(config);
        send(owner, "REGISTER", "email", "charles@example.com", "passcode", "gears");
        assertTrue(UiBaseRequests.openVerificationMail("charles@example.com"));
        send(owner, "CREATE_GROUP", "name", "Analytical Society", "plan_code", "belrazo-business-free");
        send(owner, "GROUP_ADD_MEMBER", "emails", Arrays.asList("ada@example.com"));

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(JoinBusinessOrgActivity.class.getName(), next.getComponent().getClassName());
        Activity join = Robolectric.buildActivity(JoinBusinessOrgActivity.class, next).setup().get();
        idle();
        join.findViewById(R.id.join_now_btn).performClick();
        idle();
        assertTrue(join.isFinishing());
        assertTrue(MyProfileInteractorImpl.getInstance().isOrgMember());
        assertEquals("Analytical Society", MyProfileInteractorImpl.getInstance().getOrgName());
        assertEquals("belrazo-business-free", MyProfileInteractorImpl.getInstance().getOrgType());
        owner.cleanup();
    }

    private static void send(MxBinderSdk sdk, String type, Object... data) {
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(type + System.nanoTime());
        for (int i = 0; i < data.length; i += 2) {
            req.addDataItem((String) data[i], data[i + 1]);
        }
        sdk.sendRequest(req, null);
        idle();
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
