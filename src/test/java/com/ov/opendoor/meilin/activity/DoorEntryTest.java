package com.ov.opendoor.meilin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alritro.nest.AppDriver;
import com.alritro.nest.WelcomeActivity;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.nest.market.view.RoundProgressBar.ProgressStatus;
import com.alritro.park.Wait;
import com.alritro.park.start.PhoneServices;
import com.alritro.stubs.StandIns;
import com.ov.opendoor.R;
import com.tordara.analysis.AlriTroStaticAgent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the app's start: log in, the Mine tab's 智能门禁 button shows the door app in the market,
 * which installs it; opened, it is the door screens for the bound park and the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorEntryTest {
    /**
     * The activity in front, which until() replaces as screens start.
     */
    private Activity top;

    /** Runs the clock until the condition holds, following each activity that the top one starts. */
    private void until(Callable<Boolean> condition) {
        Wait.until("a condition, from " + top, condition, () -> {
            Wait.step(100, 20).run();
            // Checks activities started through the application first, then those started by the
            // top activity itself. Either one may be the next screen.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(top).getNextStartedActivity();
            }
            if (next != null) {
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        });
    }

    /**
     * Matches screens by their simple class name, so they can be named without importing them.
     */
    private void on(String screen) throws Exception {
        until(() -> top.getClass().getSimpleName().equals(screen));
    }

    /**
     * Looks ids up by name on the current top, so it works on screens from other packages. An
     * unknown name gives 0.
     */
    private int id(String name) {
        return top.getResources().getIdentifier(name, "id", top.getPackageName());
    }

    @Test
    public void theMineTabOpensTheDoorScreensForTheBoundPark() throws Exception {
        StandIns.startAll();
        // the property has issued zhangsan (portal user u-1) a key of the east gate
        DoorTesting.issueKeys("u-1", "公共门");
        top = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        on("LoginActivity");
        ((EditText) top.findViewById(id("login_user_id_edit"))).setText("zhangsan");
        ((EditText) top.findViewById(id("login_passwd_edit"))).setText("123456");
        top.findViewById(id("login_login_btn")).performClick();
        on("MainActivity");
        // the usage statistics are kept for the signed-in user
        until(() -> "u-1".equals(AlriTroStaticAgent.user));
        top.findViewById(id("main_mine")).performClick();
        until(() -> top.findViewById(id("button_mine_intelligent_entrance_guard")) != null);
        // the app's bound services, hosted as a phone hosts them
        PhoneServices.host();
        top.findViewById(id("button_mine_intelligent_entrance_guard")).performClick();
        // the market shows the door app and installs it (the app's storage may still hold it from an earlier run)
        until(() -> top instanceof MarketAppDetailActivity || top instanceof OpenDoorKActivity);
        if (top instanceof MarketAppDetailActivity) {
            final Activity detail = top;
            // The detail screen fills in after its data loads, so the test waits for the name
            // before pressing anything.
            until(() -> "智能门禁".contentEquals(((TextView) detail.findViewById(id("app_name"))).getText()));
            // The first press of the progress button starts the download.
            detail.findViewById(id("round_progress_bar")).performClick();
            // not on Wi-Fi: download anyway
            ShadowDialog.getLatestDialog().findViewById(id("confirm")).performClick();
            // installed and registered, the screen's button reads Open
            until(() -> ((RoundProgressBar) detail.findViewById(id("round_progress_bar"))).getStatus() == ProgressStatus.OPEN);
            // The second press, once the button reads Open, opens the installed app.
            detail.findViewById(id("round_progress_bar")).performClick();
        }
        on("OpenDoorKActivity");
        final TextView title = (TextView) top.findViewById(R.id.tv_dangqianshebei);
        // The title gets its text only once the door screen's first work is done.
        until(() -> title.getText().length() > 0);
        assertEquals("Alritro Science Park", ((TextView) top.findViewById(R.id.cunmitName)).getText().toString());
        // the door requests carry the signed-in user: their key list holds that key
        top.findViewById(R.id.rl_yaoshiliebiao).performClick();
        on("YaoShiLieBiaoActivity");
        until(() -> AppDriver.text(top.getWindow().getDecorView(), "东门") != null);
    }
}
