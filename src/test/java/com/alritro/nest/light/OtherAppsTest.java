package com.alritro.nest.light;

import static com.alritro.nest.ShellRun.settle;
import static com.alritro.nest.ShellRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import com.alritro.meap.portals.server.sdk.NSMMessage.NSMMessage;
import com.alritro.meap.portals.server.sdk.openapi.NSMSendAuth;
import com.alritro.nest.AppDriver;
import com.alritro.nest.NSIMService;
import com.alritro.nest.ShellRun;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.park.R;
import com.alritro.stubs.portal.FeatureState;
import com.jn.jsbridge.BridgeWebView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What other apps reach: sign-in for another app, and a light app in the portal's web view host. */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {

    /** One run of the app (a process keeps its login state): both jobs after one login. */
    @Test
    public void otherAppsJobs() throws Exception {
        MainActivity main = AppDriver.login();
        anotherAppSignsInThroughThePortal(main);
        aLightAppsHandlersAnswerInItsWebViewHost(main);
    }

    private static void anotherAppSignsInThroughThePortal(MainActivity main) throws Exception {
        String ticket = NSIMService.getInstance(main).getSSoTicket();
        Intent ask = new Intent(main, LoginActivity.class)
                .putExtra(NSMMessage.KEY_FROM_PACKAGE, "com.example.visitor")
                .putExtra(NSMSendAuth.KEY_TRANSACTION, "tx-7");
        ActivityController<LoginActivity> asked = Robolectric.buildActivity(LoginActivity.class, ask);
        // the other app started the portal's login for a result: the phone names it as the caller
        shadowOf(asked.get()).setCallingActivity(new ComponentName("com.example.visitor", "com.example.visitor.Main"));
        LoginActivity auth = asked.setup().get();
        settle(5100);
        tap(auth, R.id.button_app_auth);
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        NSMSendAuth.Resp resp = new NSMSendAuth.Resp();
        resp.fromBundle(shadowOf(auth).getResultIntent().getExtras());
        assertEquals("tx-7", resp.transaction);
        assertEquals(ticket, resp.accsscetoken);
        assertEquals("Zhang San", resp.userName);

        Cursor user = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.alritro.park/" + ticket + "/"), null, ticket, null, null);
        assertEquals(1, user.getCount());
        user.close();
    }

    /** The market's Handbook, installed and opened: its handlers answer as its main.xml grants (LIGHT_USER_READ). */
    private static void aLightAppsHandlersAnswerInItsWebViewHost(MainActivity main) throws Exception {
        AppDriver.tab(main, R.id.main_market);
        AppDriver.tapApp(main, "Handbook");
        MarketAppDetailActivity detail = AppDriver.follow(main, MarketAppDetailActivity.class);
        detail.findViewById(R.id.round_progress_bar).performClick();
        AppDriver.confirmMobileNetwork(detail);
        AppDriver.until("Handbook shows Open", () -> ((RoundProgressBar) detail.findViewById(R.id.round_progress_bar)).getStatus()
                == RoundProgressBar.ProgressStatus.OPEN);
        detail.findViewById(R.id.round_progress_bar).performClick();
        NSMeapRMADPluginActivity host = AppDriver.follow(detail, NSMeapRMADPluginActivity.class);
        BridgeWebView page = host.findViewById(R.id.webview);
        String index = AppBeanOperate.getFilePath(host, "app-handbook") + "www/index.html";
        assertEquals("file://" + index, shadowOf(page).getLastLoadedUrl());
        List<String> answers = new ArrayList<>();
        page.dispatch("parkPlatformInfo", "{}", answers::add);
        page.dispatch("read", index, answers::add);
        page.dispatch("getDeviceModelName", "{}", answers::add);
        page.dispatch("noSuchHandler", "{}", answers::add);
        assertEquals(4, answers.size());
        JSONObject park = new JSONObject(answers.get(0));
        assertEquals(0, park.getInt("code"));
        assertEquals("Alritro Science Park", park.getJSONObject("obj").getString("platformName"));
        assertTrue(new JSONObject(answers.get(1)).getString("obj").contains("<h1>Park handbook</h1>"));
        // LIGHT_USER_DEVICE is not granted
        assertEquals(-1, new JSONObject(answers.get(2)).getInt("code"));
        assertEquals(-2, new JSONObject(answers.get(3)).getInt("code"));
        aFileThatItsPageDownloadsOpens(host);
    }

    /** A text file that the page downloads is offered to the phone's apps. */
    private static void aFileThatItsPageDownloadsOpens(NSMeapRMADPluginActivity host) {
        AppDriver.until("the download service bound", () -> host.downloadBinder != null);
        shadowOf((BridgeWebView) host.findViewById(R.id.webview)).getDownloadListener()
                .onDownloadStart(FeatureState.downloadUrl("doc-d-2"), "", "", "text/plain", 0);
        assertEquals(Intent.ACTION_CHOOSER, AppDriver.next(host).getAction());
    }
}
