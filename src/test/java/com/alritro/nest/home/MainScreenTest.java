package com.alritro.nest.home;

import static com.alritro.nest.ShellRun.follow;
import static com.alritro.nest.ShellRun.login;
import static com.alritro.nest.ShellRun.next;
import static com.alritro.nest.ShellRun.settle;
import static com.alritro.nest.ShellRun.tap;
import static com.alritro.nest.ShellRun.texts;
import static com.alritro.nest.ShellRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.alritro.nest.ShellRun;
import com.alritro.nest.contacts.activity.IMUserInfoActivity;
import com.alritro.nest.contacts.activity.fragment.HorContactFragment;
import com.alritro.nest.home.activity.AddressSelectedActivity;
import com.alritro.nest.home.activity.HomeScrollFragment;
import com.alritro.nest.home.activity.MainWebViewActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.MarketFragment;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.message.activity.fragment.MsgFragment;
import com.alritro.nest.mine.activity.fragment.MineFragment;
import com.alritro.nest.qrcode.CaptureActivity;
import com.alritro.park.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen after a real login: its tabs, the home page and the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * One run of the app (a process keeps its login state, so the jobs follow each other as a
     * user would do them): the tabs, the home page, its park selection, services and links, a
     * scanned text, the Mine tab.
     */
    @Test
    public void theMainScreensJobs() throws Exception {
        // The order matters: each step relies on what the one before left, such as Home being
        // shown again or the park chosen.
        MainActivity main = login("lisi", "123456");
        theTabsSwitchTheScreens(main);
        theHomePageShowsNoticesServicesAndChangesThePark(main);
        theHomeServicesCallTheParkAndOpenTheirApps(main);
        aHomePageLinkOpensInAWebPage(main);
        aScannedTextOpensWhatItNames(main);
        theMineTabShowsTheUserAndTheirCounts(main);
    }

    /**
     * The class of the first visible fragment, or null when none is. The fragment list can hold
     * null entries.
     */
    private static Class<?> shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                return f.getClass();
            }
        }
        return null;
    }

    private static void theTabsSwitchTheScreens(MainActivity main) throws Exception {
        assertEquals(HomeScrollFragment.class, shown(main));
        // Parallel arrays: tabs[i] must show screens[i]. The last tab brings Home back for the
        // steps that follow.
        int[] tabs = { R.id.main_meeting, R.id.main_contact, R.id.main_market, R.id.main_mine, R.id.main_application };
        Class<?>[] screens = { MsgFragment.class, HorContactFragment.class, MarketFragment.class, MineFragment.class, HomeScrollFragment.class };
        for (int i = 0; i < tabs.length; i++) {
            tap(main, tabs[i]);
            // Gives the fragment transaction time to commit before the visible fragment is read.
            settle(300);
            assertEquals(screens[i], shown(main));
        }
    }

    private static void theHomePageShowsNoticesServicesAndChangesThePark(MainActivity main) throws Exception {
        // Polled because notices and offices load asynchronously after login.
        until("notices and offices are shown", () -> {
            String shown = texts(main.getWindow().getDecorView());
            return shown.contains("Park library opens on Saturdays") && shown.contains("Overtime");
        });
        tap(main, R.id.tv_location);
        Intent choose = next(main);
        AddressSelectedActivity parks = ShellRun.open(choose, AddressSelectedActivity.class);
        ListView list = parks.findViewById(R.id.lv);
        until("the parks are listed", () -> texts(list).contains("North Innovation Park"));
        // Picks the second row, whose name is the one asserted below.
        shadowOf(list).performItemClick(1);
        assertTrue(parks.isFinishing());
        // Robolectric does not deliver activity results on its own, so the park screen's result is
        // handed to main by hand.
        shadowOf(main).receiveResult(choose, shadowOf(parks).getResultCode(), shadowOf(parks).getResultIntent());
        assertEquals("North Innovation Park", ((TextView) main.findViewById(R.id.tv_location)).getText().toString());
    }

    /** A service tile opens its app's detail in the market; "call the property" dials the chosen park's phone. */
    private static void theHomeServicesCallTheParkAndOpenTheirApps(MainActivity main) throws Exception {
        View home = main.getWindow().getDecorView();
        ((ViewGroup) ShellRun.shown(home, R.id.park_service_gv1)).getChildAt(0).performClick();
        MarketAppDetailActivity app = ShellRun.open(next(main), MarketAppDetailActivity.class);
        TextView name = app.findViewById(R.id.app_name);
        // The detail screen fills in the app name once loaded, so the test waits for the first
        // tile's app name.
        until("the tile's app is shown", () -> "政策引导".contentEquals(name.getText()));

        View property = ShellRun.shown(home, R.id.personal_service_gv1);
        // The layout shows one of these two grids. Whichever is shown is used.
        AdapterView<?> grid = (AdapterView<?>) (property != null ? property : ShellRun.shown(home, R.id.wuye_service_gv1));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The call is placed only after this dialog is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent call = next(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The phone number of the park chosen in the earlier step.
        assertEquals("tel:010-5550200", call.getDataString());
    }

    /** A link on the home web page that is not the home page opens in its own page, whose back closes it. */
    private static void aHomePageLinkOpensInAWebPage(MainActivity main) throws Exception {
        WebView home = (WebView) ShellRun.shown(main.getWindow().getDecorView(), R.id.webview);
        // True means the home web view does not load the link itself but hands it to a new page.
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "http://127.0.0.1:18080/news.html"));
        MainWebViewActivity page = follow(main, MainWebViewActivity.class);
        WebView shown = page.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:18080/news.html", shadowOf(shown).getLastLoadedUrl());
        tap(page, R.id.title_left);
        assertTrue(page.isFinishing());
    }

    private static void aScannedTextOpensWhatItNames(MainActivity main) throws Exception {
        tap(main, R.id.tv_saoyisao);
        CaptureActivity scan = follow(main, CaptureActivity.class);
        // A contact code opens the card of the user named after the colon, passed as "nid".
        scan.handleDecode("http://qr.example/c/100:u-2");
        Intent contact = next(scan);
        assertEquals(IMUserInfoActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("u-2", contact.getStringExtra("nid"));

        tap(main, R.id.tv_saoyisao);
        scan = follow(main, CaptureActivity.class);
        // Any other link opens in the app's web page, passed as "url".
        scan.handleDecode("http://www.example.org/page");
        Intent page = next(scan);
        assertEquals(MainWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.example.org/page", page.getStringExtra("url"));
    }

    private static void theMineTabShowsTheUserAndTheirCounts(MainActivity main) throws Exception {
        tap(main, R.id.main_mine);
        TextView todo = (TextView) ShellRun.shown(main.getWindow().getDecorView(), R.id.button_mine_matters_todo);
        // Polled until the counts arrive. The expected text is the resource formatted with 2 to-do
        // items.
        until("the counts are shown", () -> main.getString(R.string.mine_matters_todo, 2).contentEquals(todo.getText()));
        assertEquals("Li Si", ((TextView) ShellRun.shown(main.getWindow().getDecorView(), R.id.user_name)).getText().toString());
    }
}
