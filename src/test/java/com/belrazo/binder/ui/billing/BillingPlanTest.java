package com.belrazo.binder.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alritro.stubs.StandIns;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The plan screen's presenter over the core stand-in: for a user on the individual plan with no
 * organization, the free business plan offers the upgrade (an organization, no payment), the paid
 * plan only offers more information, and the user's plan does not change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingPlanTest {
    private final List<String> calls = new ArrayList<>();
    private MxBinderSdk sdk;

    @Before
    public void setUp() {
        StandIns.startAll();
        File cache = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "binder.data");
        cache.mkdirs();
        BinderSdkConfig config = new BinderSdkConfig();
        config.appPackageName = RuntimeEnvironment.getApplication().getPackageName();
        config.cachePath = cache.getAbsolutePath();
        sdk = SdkFactory.getBinderSdk();
        sdk.init(config);
        // a session left by an earlier test ends as the app ends it on logout
        MyProfileInteractorImpl.getInstance().release();
        new LoginInteractorImpl().loginWithOrgId("park-android", "park-android-secret", null,
                "planner-" + UUID.randomUUID(), new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        throw new AssertionError(errorMessage);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        MyProfileInteractorImpl.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();
        MyProfileInteractorImpl.getInstance().release();
        sdk.cleanup();
    }

    @Test
    public void freeOffersUpgradePaidOnlyMoreInfo() {
        BillingPresenterImpl presenter = new BillingPresenterImpl();
        presenter.initialize(null);
        presenter.onViewCreate(new RecordingView());
        shadowOf(Looper.getMainLooper()).idle();
        calls.clear();

        presenter.onPlanChanged("belrazo-business-single");
        presenter.onPlanChanged("belrazo-business-free");
        presenter.onPlanChanged("belrazo-business-pro-monthly");
        assertEquals("[upgrade, more info]", calls.toString());
        assertEquals("belrazo-business-single", MyProfileInteractorImpl.getInstance().getOrgType());
        presenter.onViewDestroy();
        presenter.cleanup();
    }

    private class RecordingView implements BillingView {
        @Override
        public void hideCreateButton() {
        }

        @Override
        public void setPackInfo(JSONObject pack) {
        }

        @Override
        public void showPlanDetail(String planType) {
        }

        @Override
        public void setCurrentPlan(String planType) {
        }

        @Override
        public void setUpgrade() {
            calls.add("upgrade");
        }

        @Override
        public void setMoreInfo() {
            calls.add("more info");
        }

        @Override
        public void isEmailVerified(boolean verified) {
        }

        @Override
        public void onSendBusinessProInfoSuccess() {
        }

        @Override
        public void onSendBusinessProInfoFailed() {
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showError(String errorMsg) {
        }
    }
}
