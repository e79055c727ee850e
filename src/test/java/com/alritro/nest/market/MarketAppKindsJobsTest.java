package com.alritro.nest.market;

import static com.alritro.nest.AppDriver.back;
import static com.alritro.nest.AppDriver.confirmMobileNetwork;
import static com.alritro.nest.AppDriver.follow;
import static com.alritro.nest.AppDriver.login;
import static com.alritro.nest.AppDriver.next;
import static com.alritro.nest.AppDriver.tab;
import static com.alritro.nest.AppDriver.tap;
import static com.alritro.nest.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import com.alritro.nest.AppDriver;
import com.alritro.nest.light.NSMeapRMADPluginActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.FileSafeDelete;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.park.R;
import com.alritro.park.start.Phone;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The market's other install kinds after a real login: a URL light app (its main.xml names a web
 * page, which it opens) and an Android package, downloaded and handed to the system installer.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketAppKindsJobsTest {

    @Test
    public void aUrlLightAppInstallsAndAnApkGoesToTheInstaller() {
        // With no light apps on disk, the install runs in full rather than finding Canteen already
        // installed.
        FileSafeDelete.deleteFile(new File(AppBeanOperate.getLightAppPath(RuntimeEnvironment.getApplication())));
        MainActivity main = login();
        tab(main, R.id.main_market);
        tap(main, "Service");
        AppDriver.tapApp(main, "Canteen");
        MarketAppDetailActivity canteen = follow(main, MarketAppDetailActivity.class);
        canteen.findViewById(R.id.round_progress_bar).performClick();
        // The download asks before using the mobile network; without confirming, it never starts.
        confirmMobileNetwork(canteen);
        // The bar turns to OPEN only once the install is done.
        until("Canteen shows Open", () -> ((RoundProgressBar) canteen.findViewById(R.id.round_progress_bar)).getStatus()
                == RoundProgressBar.ProgressStatus.OPEN);
        // opened, it shows the web page that its main.xml names
        canteen.findViewById(R.id.round_progress_bar).performClick();
        NSMeapRMADPluginActivity host = follow(canteen, NSMeapRMADPluginActivity.class);
        // The URL is the page main.xml names, served by the local server on port 18080.
        assertEquals("http://127.0.0.1:18080/home.html", shadowOf((WebView) host.findViewById(R.id.webview)).getLastLoadedUrl());
        back(host, canteen);
        back(canteen, main);

        AppDriver.tapApp(main, "Meeting rooms");
        MarketAppDetailActivity meeting = follow(main, MarketAppDetailActivity.class);
        meeting.findViewById(R.id.round_progress_bar).performClick();
        // An APK is not installed by the app: a tap starts an intent with the package-archive MIME
        // type for the system installer.
        Intent install = next(meeting);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/com.bluefield.meeting/meeting.apk"));
        // the phone's installer installs it and sends PACKAGE_ADDED to the app's receiver: the first Open starts it
        Phone.answer(install);
        // The component the first Open must start: the package's own main screen.
        ComponentName mainScreen = new ComponentName("com.bluefield.meeting", "com.bluefield.meeting.Main");
        until("Meeting rooms shows Open", () -> ((RoundProgressBar) meeting.findViewById(R.id.round_progress_bar)).getStatus()
                == RoundProgressBar.ProgressStatus.OPEN);
        meeting.findViewById(R.id.round_progress_bar).performClick();
        // Open now launches the installed package rather than downloading again.
        assertEquals(mainScreen, next(meeting).getComponent());
    }
}
