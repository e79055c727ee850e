package com.alritro.nest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.park.R;
import com.alritro.park.Wait;
import com.alritro.park.start.PhoneServices;
import com.alritro.stubs.StandIns;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: the app from its launcher as the start runs it (welcome, registration, a real
 * login of the portal stand-in's zhangsan), then the screens it opens. The app keeps its login
 * in singletons that outlive a test's Application, so a test class logs in once: one test a class.
 */
public final class AppDriver {
    /**
     * Controllers are kept so later steps can drive the lifecycle: follow stops the starter, back
     * destroys the top and resumes the one under it.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    private static final Map<Activity, Activity> UNDER = new HashMap<>();
    /**
     * back needs the starting intent to hand a result to the starter.
     */
    private static final Map<Activity, Intent> STARTED_BY = new HashMap<>();

    /** the activity that started {@code top} through {@link #follow} */
    public static Activity under(Activity top) {
        return UNDER.get(top);
    }

    private AppDriver() {
    }

    /** runs the main looper and the clock until {@code done} holds (see {@link Wait}) */
    public static void until(String what, BooleanSupplier done) {
        Wait.until(what, done::getAsBoolean, () -> {
            // Between checks, services started meanwhile are delivered, then the looper and clock
            // are stepped.
            PhoneServices.deliverStarted();
            Wait.step(100, 20).run();
        });
    }

    /** runs the main looper and the clock for about {@code millis} */
    public static void settle(long millis) {
        // Wall-clock time, so settle(1000) lasts about a second of real time whatever the looper
        // does.
        long end = System.currentTimeMillis() + millis;
        until("time", () -> System.currentTimeMillis() >= end);
    }

    /** the next activity that {@code from} (or the application) starts, waited for */
    public static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        until("an activity to start", () -> {
            // Starts made through the application are checked first, then those of the given
            // activity.
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next[0] == null && from != null) {
                next[0] = shadowOf(from).getNextStartedActivity();
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** builds, starts and resumes the activity of the intent */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the intent's component. An unknown name fails the test.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
            // the host's activity reports only the focus it is told of: tell it the window's, as a phone's would
            T activity = controller.get();
            shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(
                    (was, now) -> shadowOf(activity).setCurrentFocus(now));
            // postCreate(null) means no saved state, as at a fresh start.
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** the next activity that {@code from} starts, opened; it must be of {@code type} */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = next(from);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getName() + " but started " + intent);
        }
        // Only activities opened through open have a controller. Others are left as they are.
        if (CONTROLLERS.containsKey(from)) {
            CONTROLLERS.get(from).pause().stop();
        }
        T opened = open(intent);
        UNDER.put(opened, from);
        STARTED_BY.put(opened, intent);
        return opened;
    }

    /** closes {@code top} (as its back button would) and brings {@code under} back to the front */
    public static void back(Activity top, Activity under) {
        top.finish();
        // A result is handed back only if top set a result intent or a code other than
        // RESULT_CANCELED.
        if (shadowOf(top).getResultIntent() != null || shadowOf(top).getResultCode() != Activity.RESULT_CANCELED) {
            // the result of an activity started for one goes back to its starter (others drop theirs)
            try {
                shadowOf(under).receiveResult(STARTED_BY.get(top), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            } catch (NullPointerException notStartedForResult) {
                // started with startActivity: no one waits for its result
            }
        }
        // Both top and under must have been opened through open. Otherwise these lookups give null
        // and throw.
        CONTROLLERS.remove(top).pause().stop().destroy();
        CONTROLLERS.get(under).restart().start().resume();
        settle(1000);
    }

    /** the app from its launcher to the main screen, logged in as zhangsan */
    public static MainActivity login() {
        StandIns.startAll();
        PhoneServices.host();
        Activity welcome = open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        LoginActivity login = follow(welcome, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_user_id_edit)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.login_passwd_edit)).setText("123456");
        login.findViewById(R.id.login_login_btn).performClick();
        MainActivity main = follow(login, MainActivity.class);
        settle(1000);
        return main;
    }

    /** the shown view whose text is {@code text}, or null */
    public static View text(View root, String text) {
        // Edit fields are skipped, so text typed into a field is never taken for a label.
        // contentEquals compares any CharSequence, including styled text.
        if (root instanceof android.widget.TextView && !(root instanceof EditText) && root.isShown()
                && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = text(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** whether a finger finds the view: shown, with a visible area on screen (not squeezed to nothing or clipped) */
    public static boolean seen(View view) {
        // getGlobalVisibleRect returns false when no part of the view is on screen.
        return view != null && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** the texts that the view shows */
    public static java.util.List<String> texts(View root) {
        java.util.List<String> all = new java.util.ArrayList<>();
        // Empty texts are left out, and a hidden group is not searched at all.
        if (root instanceof android.widget.TextView && root.isShown()
                && ((android.widget.TextView) root).getText().length() > 0) {
            all.add(((android.widget.TextView) root).getText().toString());
        }
        if (root instanceof android.view.ViewGroup && root.isShown()) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.addAll(texts(group.getChildAt(i)));
            }
        }
        return all;
    }

    /** taps the shown view of that text (or its nearest clickable parent, or its list row) once it shows */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        View[] found = new View[1];
        try {
            // The view is stored during the wait itself. On timeout, the message lists the texts
            // that were showing.
            until("\"" + text + "\"", () -> (found[0] = text(root, text)) != null);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " among " + texts(root));
        }
        View target = found[0];
        // Walks up to the nearest clickable parent. A row of an AdapterView gets an item click
        // instead, since the list handles row taps.
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                settle(300);
                return;
            }
            target = (View) target.getParent();
        }
        target.performClick();
        settle(300);
    }

    /** waits until the view shows that text */
    public static View shows(View root, String text) {
        View[] found = new View[1];
        try {
            until("\"" + text + "\"", () -> (found[0] = text(root, text)) != null);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " among " + texts(root));
        }
        return found[0];
    }

    /** taps the shown app tile of that name on a category page (not the banner's) */
    public static void tapApp(Activity activity, String name) {
        View[] found = new View[1];
        until("the app " + name, () -> (found[0] = tile(activity.getWindow().getDecorView(), name)) != null);
        found[0].performClick();
        settle(300);
    }

    private static View tile(View root, String name) {
        // On a RecyclerView the whole child row holding the name is returned, so the tap reaches
        // the tile and not just its label.
        if (root instanceof android.support.v7.widget.RecyclerView && root.isShown()) {
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i), name) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        // Tiles are searched only in shown groups, so hidden pages are skipped.
        if (root instanceof android.view.ViewGroup && root.isShown()) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = tile(((android.view.ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the first download asks whether to use the mobile network: the user agrees */
    public static void confirmMobileNetwork(Activity activity) {
        // Waits until the latest dialog is actually showing, not just created.
        until("the mobile network question", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The button is found by its string resource, so the tap follows the app's own wording.
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.dialog_mobile_network_button_1));
    }

    /** taps a tab of the main screen and lets it load */
    public static void tab(MainActivity main, int id) {
        View tab = main.findViewById(id);
        assertNotNull(tab);
        tab.performClick();
        // 1.5 seconds lets the tab's page load before the test goes on.
        settle(1500);
    }
}
