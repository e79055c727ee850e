package com.alritro.nest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.park.Wait;
import com.alritro.stubs.StandIns;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: runs the app from its launcher the way the start does, in real time for the server calls. */
public final class ShellRun {
    private ShellRun() {
    }

    /** Runs the main looper and the clock for about {@code millis}. */
    public static void settle(long millis) throws InterruptedException {
        // Each round runs 100 ms of looper time and sleeps 50 ms of real time for the server
        // calls. For example, settle(1000) makes 10 rounds and takes about 500 ms of real time.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Runs the looper until {@code done} holds (see {@link Wait}). */
    public static void until(String what, BooleanSupplier done) throws InterruptedException {
        // Checks every 100 ms of looper time, so a check happens only between rounds.
        Wait.until(what, done::getAsBoolean, () -> settle(100));
    }

    /** The next screen that the app starts. */
    public static Intent next(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        until("a screen is started", () -> {
            // Starts made through the application are checked first, then those of the given
            // screen.
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next[0] == null && from != null) {
                next[0] = shadowOf(from).getNextStartedActivity();
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Builds and shows the screen that {@code intent} names, expecting {@code type}. */
    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails at once if the app started a different screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen started from {@code from}, shown. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        return open(next(from), type);
    }

    /** The launcher registers the device and opens the login screen. */
    public static LoginActivity start() throws InterruptedException {
        StandIns.startAll();
        // Clears the activities that AppManager still holds from an earlier run in the same
        // process.
        AppManager.getAppManager().finishAllActivity();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        return follow(welcome, LoginActivity.class);
    }

    public static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        assertNotNull(field);
        // The focus is both requested and reported to the shadow, so code that asks the activity
        // for its current focus sees this field.
        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    /** The first view with this id that is shown (fragments behind the shown one keep their views). */
    public static View shown(View root, int id) {
        // isShown also checks the ancestors, so views inside a hidden fragment are passed over.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void tap(Activity screen, int id) {
        View view = shown(screen.getWindow().getDecorView(), id);
        // The resource name in the message says which view was missing.
        assertNotNull("no view shown with id " + screen.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    /** Types the user and password on the login screen and taps login. */
    public static void typeLogin(LoginActivity login, String user, String password) {
        type(login, com.alritro.park.R.id.login_user_id_edit, user);
        type(login, com.alritro.park.R.id.login_passwd_edit, password);
        tap(login, com.alritro.park.R.id.login_login_btn);
    }

    /** From the launcher to the main screen as {@code user}. */
    public static MainActivity login(String user, String password) throws InterruptedException {
        LoginActivity login = start();
        typeLogin(login, user, password);
        return follow(login, MainActivity.class);
    }

    /** The texts that {@code view} and its children show, one a line. */
    public static String texts(View view) {
        StringBuilder b = new StringBuilder();
        // Unlike AppDriver.texts, this also takes hidden views, empty texts and edit fields.
        if (view instanceof TextView) {
            b.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
