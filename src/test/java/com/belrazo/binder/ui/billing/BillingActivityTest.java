package com.belrazo.binder.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alritro.stubs.StandIns;
import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.adapter.CellMenuRowItem;
import com.belrazo.binder.ui.settings.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Settings' "Your plan" opens the plans screen: the user's individual plan with its limits from
 * the server's plan table, and the paid plan offers only more information, which leaves the plan
 * as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {
    @Test
    public void planFromServerPaidPlanOnlyMoreInfo() throws Exception {
        StandIns.startAll();
        Application app = RuntimeEnvironment.getApplication();
        new LoginInteractorImpl().register("alan@example.com", "Alan", "Turing", "enigma", "UTC",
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
        Activity settings = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof CellMenuRowItem && ((CellMenuRowItem) item).getId() == 1) {
                list.performItemClick(null, i, i);
            }
        }
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), next.getComponent().getClassName());
        Activity billing = Robolectric.buildActivity(BillingActivity.class, next).setup().get();
        idle();

        PreferenceFragmentCompat plans = (PreferenceFragmentCompat) ((BillingActivity) billing)
                .getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        assertEquals("30", plans.findPreference("board_history_max").getSummary().toString());
        Button action = (Button) billing.findViewById(R.id.btn_create);
        assertEquals(View.GONE, action.getVisibility());

        billing.findViewById(R.id.radio_premium).performClick();
        idle();
        assertEquals(app.getString(R.string.more_info), action.getText().toString());
        action.performClick();
        idle();
        assertEquals("belrazo-business-single", MyProfileInteractorImpl.getInstance().getOrgType());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
