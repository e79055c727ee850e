package com.alritro.nest.market;

import static com.alritro.nest.AppDriver.confirmMobileNetwork;
import static com.alritro.nest.AppDriver.follow;
import static com.alritro.nest.AppDriver.login;
import static com.alritro.nest.AppDriver.settle;
import static com.alritro.nest.AppDriver.shows;
import static com.alritro.nest.AppDriver.tab;
import static com.alritro.nest.AppDriver.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import com.alritro.nest.AppDriver;
import com.alritro.nest.WelcomeActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.FileSafeDelete;
import com.alritro.nest.setting.activity.AboutAppActivity;
import com.alritro.nest.setting.activity.CheckVersionActivity;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.park.R;
import com.alritro.park.start.ParkServer;
import com.alritro.stubs.portal.FeatureState;
import com.alritro.stubs.portal.PortalState;
import com.alritro.util.OwnShareUtil;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Updates after a real login: an installed light app whose newer version the market publishes is
 * updated at the app's next start, and the portal's own update check offers its newer client, asked in
 * Settings or by the portal's remote command portal_update.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketUpdatesJobsTest {

    @Test
    public void theNextStartUpdatesInstalledAppsAndThePortalOffersItsNewVersion() {
        FileSafeDelete.deleteFile(new File(AppBeanOperate.getLightAppPath(RuntimeEnvironment.getApplication())));
        MainActivity main = login();
        tab(main, R.id.main_market);
        AppDriver.tapApp(main, "Handbook");
        MarketAppDetailActivity handbook = follow(main, MarketAppDetailActivity.class);
        handbook.findViewById(R.id.round_progress_bar).performClick();
        confirmMobileNetwork(handbook);
        until("Handbook installed", () -> AppBeanDao.isExists(handbook, "app-handbook"));
        AppDriver.back(handbook, main);

        // the market publishes Handbook 1.1; the app's next start fetches it
        PortalState state = PortalState.get();
        synchronized (state) {
            state.apps.get("app-handbook").versionNumber = "1.1";
        }
        main.finish();
        MainActivity again = follow(AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)),
                MainActivity.class);
        until("Handbook updated", () -> "1.1".equals(AppBeanDao.getAppBean(again, "app-handbook").getAppVersion()));

        // the portal publishes a newer client of itself (for this test only: the portal serves the whole run)
        FeatureState portal = FeatureState.get();
        String[] was = {portal.portalVersion, portal.portalUpdateInfo, portal.portalUrl};
        ParkServer.version("9.9", "Faster start", FeatureState.downloadUrl("pkg-meeting-apk"));
        again.findViewById(R.id.main_mine).performClick();
        settle(1000);
        again.findViewById(R.id.button_settings).performClick();
        SettingsActivity settings = follow(again, SettingsActivity.class);
        settings.findViewById(R.id.settings_title_aboutapp).performClick();
        AboutAppActivity about = follow(settings, AboutAppActivity.class);
        about.findViewById(R.id.button_app_update).performClick();
        CheckVersionActivity check = follow(about, CheckVersionActivity.class);
        View download = check.findViewById(R.id.button_app_download);
        until("the new version offered", () -> download.getVisibility() == View.VISIBLE);
        shows(check.getWindow().getDecorView(), check.getString(R.string.version_need_update));

        // the portal's remote command portal_update runs the same check from the main screen: it offers the new client
        AppDriver.back(check, about);
        AppDriver.back(about, settings);
        AppDriver.back(settings, again);
        int shown = ShadowDialog.getShownDialogs().size();
        FeatureState.Command update = portal.command(OwnShareUtil.getInstance(again).getUserId(), 70014, null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.nq.hpns.android.intent.RECEIVE")
                .putExtra("message", "msg://push?t=cmd&msgId=" + update.messageId + "&title=portal_update"));
        until("the update offered", () -> ShadowDialog.getShownDialogs().stream().skip(shown)
                .anyMatch(d -> d.isShowing() && AppDriver.text(d.getWindow().getDecorView(), "Faster start") != null));
        ParkServer.version(was[0], was[1], was[2]);
        // the offer is the app's own broadcast: its receiver takes none from other apps
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("action_show_dialog"))
                .allMatch(r -> (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
    }
}
