package com.cjj;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alritro.nest.AppDriver;
import com.alritro.nest.WelcomeActivity;
import com.alritro.park.Wait;
import com.alritro.stubs.StandIns;
import com.alritro.stubs.portal.FeatureState;
import com.alritro.stubs.portal.PortalState;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The market tab (after a real login): its category list is a MaterialRefreshLayout; pulling it down shows an app published since it was loaded. */
@RunWith(RobolectricTestRunner.class)
public class MaterialRefreshJobTest {
    /**
     * This is the activity in front, and until() replaces it each time the application records a
     * newly started activity.
     */
    private Activity top;

    /**
     * Runs the clock until the condition holds. After each step, it builds the next activity
     * started through the application and makes it the new top.
     */
    private void until(Callable<Boolean> condition) {
        Wait.until("a condition, from " + top, condition, () -> {
            Wait.step(100, 20).run();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        });
    }

    /**
     * Ids are looked up by name on the current top, so this sees whichever screen until() last
     * moved to. An unknown name gives 0.
     */
    private int id(String name) {
        return top.getResources().getIdentifier(name, "id", top.getPackageName());
    }

    /**
     * Depth-first search for the first MaterialRefreshLayout that is shown, which skips layouts on
     * hidden tabs. Returns null when none is shown.
     */
    private static MaterialRefreshLayout shownRefreshLayout(View view) {
        if (view instanceof MaterialRefreshLayout && view.isShown()) {
            return (MaterialRefreshLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MaterialRefreshLayout found = shownRefreshLayout(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Simulates a finger at x=100 that moves in 40 px steps. For 20 to 600, the moves land at 20,
     * 60, … 580 (15 moves), and the finger lifts at 600.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (float y = fromY; y <= toY; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullingTheMarketListDownShowsANewlyPublishedApp() throws Exception {
        StandIns.startAll();
        top = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        until(() -> top.getClass().getSimpleName().equals("LoginActivity"));
        ((EditText) top.findViewById(id("login_user_id_edit"))).setText("zhangsan");
        ((EditText) top.findViewById(id("login_passwd_edit"))).setText("123456");
        top.findViewById(id("login_login_btn")).performClick();
        until(() -> top.getClass().getSimpleName().equals("MainActivity"));
        top.findViewById(id("main_market")).performClick();
        // The market tab's layout appears only after the click is processed, so the test waits
        // before taking it.
        until(() -> shownRefreshLayout(top.getWindow().getDecorView()) != null);
        final MaterialRefreshLayout refresh = shownRefreshLayout(top.getWindow().getDecorView());
        final RecyclerView apps = (RecyclerView) refresh.findViewById(id("listview_category"));
        until(() -> AppDriver.texts(apps).contains("Handbook"));

        // an app published in Handbook's category after the list was loaded
        PortalState.App map = new PortalState.App();
        map.appKey = "app-park-map";
        map.appName = "Park map";
        map.versionNumber = "1.0";
        map.appType = "3";
        map.technologyType = "1";
        synchronized (PortalState.get()) {
            PortalState.get().apps.put(map.appKey, map);
        }
        // The new app is filed in app-handbook's category, so it belongs in Handbook's group.
        FeatureState.get().appCategory.put(map.appKey, FeatureState.get().appCategory.get("app-handbook"));
        // The app is not listed yet, because only a refresh reloads the list.
        assertFalse(AppDriver.texts(apps).contains("Park map"));
        drag(refresh, 20, 600);
        // This is checked right after release, with no clock step in between, so the refresh has
        // to start as the finger lifts.
        assertTrue(refresh.isRefreshing());
        until(() -> !refresh.isRefreshing());
        // the reloaded list shows it
        assertTrue(AppDriver.texts(apps).toString(), AppDriver.texts(apps).contains("Park map"));
    }
}
