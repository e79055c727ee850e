package com.alritro.park.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;
import com.alritro.stubs.StandIns;
import com.ov.opendoor.meilin.activity.DoorTesting;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * One run of the app under Robolectric: the Application and the launcher from the manifest, the
 * stand-in servers, and the actions read from standard input, one a line:
 * {@code tap <id or text>}, {@code hold <id or text> [ms]}, {@code drag <id or text> x,y x,y ...},
 * {@code type <id> <text>}, {@code enter <id>} (the keyboard's action key on a field), {@code open <activity>},
 * {@code back} (the phone's back key), {@code wait <ms>}, {@code quit}; {@code #n} after an id or text takes its
 * n-th shown view; {@code shake}, {@code wifi <SSID>}, {@code scan <text>} ({@link Phone}); {@code server <what> ...}
 * ({@link ParkServer}). The app's services are hosted ({@link PhoneServices}), and the phone answers an intent that
 * leaves the app ({@link Phone#answer}).
 * After each action it prints the shown window's visible texts and writes target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DoorTesting.DoorApWifi.class, Phone.MediaReader.class})
public class AppSession {
    // The task's screens, top first: push and peek work at the head, and iteration runs from the
    // top down, which renew and drop rely on.
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** the screens started for a result: who asked, with which request code */
    private final Map<Activity, Request> requests = new HashMap<>();
    /** the permission prompts' answers for screens beneath the top, given when each is back on top */
    private final Map<Activity, Runnable> answers = new HashMap<>();
    /** the finished screens, stopped; destroyed at the next look, after the main looper's tasks queued before, as on a phone */
    private final List<ActivityController<? extends Activity>> finished = new ArrayList<>();
    // The NN of the next picture's file name.
    private int shot;
    // How many of the host's shown toasts were printed already, so each is printed once.
    private int toasts;
    /** the phone's clock that a task of the main looper takes (a tenth of a millisecond) */
    private static final long TASK_NANOS = 100_000;

    /** a start for a result: the screen that asked (its fragment's who, if one asked) and its request code */
    private static final class Request {
        final ActivityController<? extends Activity> by;
        final String who;
        final int code;

        Request(ActivityController<? extends Activity> by, String who, int code) {
            this.by = by;
            this.who = who;
            this.code = code;
        }

        /** hands the result to the screen that asked, as the phone does */
        void answer(int resultCode, Intent data) {
            // The who names the fragment that asked, so the result reaches it rather than only the
            // screen.
            shadowOf(by.get()).internalCallDispatchActivityResult(who, code, resultCode, data);
        }
    }

    /** a phone's mounted storage and download provider (the SDK's file downloads check for it) */
    public static void phoneStorageAndDownloads(Application app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(app.getPackageManager()).installPackage(downloads);
    }

    @Test
    public void run() throws Exception {
        StandIns.startAll();
        Application app = RuntimeEnvironment.getApplication();
        phoneStorageAndDownloads(app);
        Phone.setUp(app);
        // the phone's last GPS fix, in the park
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // Stamped with the current time, so the fix reads as a fresh one.
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        PhoneServices.host();
        // the phone's media player: a message's sound or video plays for three seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // the phone's display: a frame each frame interval as its clock runs (the host's default draws an animation's frames
        // at once, each putting the clock on, so a spinner turning under a held finger ran the clock seconds ahead of it)
        ShadowChoreographer.setPaused(true);
        // Starting from the Application context needs FLAG_ACTIVITY_NEW_TASK; with no launcher in
        // the manifest, AppStart.LAUNCHER is started.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        app.startActivity(launch != null ? launch : new Intent().setClassName(app, AppStart.LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle(1500);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // At most three words: the action, its first argument, and the rest with its spaces
            // kept.
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            // Once the app has closed, only wait and open still mean something; any other action
            // ends the run.
            if (words[0].equals("quit") || stack.isEmpty() && !words[0].matches("wait|open")) {
                break;
            }
            act(words);
            // A wait settles for its own ms instead of 500; a wait whose ms is not a number throws
            // and ends the run.
            settle(words[0].equals("wait") && words.length > 1 ? Long.parseLong(words[1]) : 500);
            show();
        }
    }

    private void act(String[] words) throws Exception {
        String rest = line(words, 1);
        switch (words[0]) {
            case "tap": {
                View target = reach(rest);
                View acted = target == null ? null : taker(target);
                if (target == null) {
                    break;
                } else if (!acted.isEnabled()) {
                    System.out.println("disabled: " + rest);
                } else if (!acted.isClickable() && acted.getParent() instanceof Gallery) {
                    tapOn(acted);
                } else if (!acted.isClickable() && acted.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) acted.getParent();
                    int position = list.getPositionForView(acted);
                    list.performItemClick(acted, position, list.getItemIdAtPosition(position));
                } else {
                    acted.performClick();
                }
                break;
            }
            case "hold": {
                // hold <id or text> [ms]: a finger down on it, held for the long-press time (in a list: after its tap time) or ms, then up
                String[] held = rest.split(" ");
                // A last word of digits is read as the hold time, so "hold Floor 2" holds "Floor"
                // for 2 ms.
                boolean timed = held.length > 1 && held[held.length - 1].matches("\\d+");
                String key = timed ? rest.substring(0, rest.lastIndexOf(' ')) : rest;
                View target = reach(key);
                if (target != null && !taker(target).isEnabled()) {
                    System.out.println("disabled: " + key);
                } else if (target != null) {
                    Rect shown = new Rect();
                    target.getGlobalVisibleRect(shown);
                    touch(target.getRootView(), new float[][] {{shown.exactCenterX(), shown.exactCenterY()}},
                            timed ? Long.parseLong(held[held.length - 1]) : ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout());
                }
                break;
            }
            case "drag": {
                // drag <id or text> x,y x,y ...: points as fractions of the view's width and height
                List<String> parts = new ArrayList<>(List.of(rest.split(" ")));
                List<String> given = new ArrayList<>();
                // Trailing x,y words are the points, taken from the end and put back in order;
                // what precedes them is the view's id or text.
                while (!parts.isEmpty() && parts.get(parts.size() - 1).matches("-?[0-9.]+,-?[0-9.]+")) {
                    given.add(0, parts.remove(parts.size() - 1));
                }
                View target = given.isEmpty() ? null : reach(String.join(" ", parts));
                if (given.isEmpty()) {
                    System.out.println("drag <id or text> x,y x,y ...");
                } else if (target != null) {
                    int[] at = new int[2];
                    target.getLocationInWindow(at);
                    float[][] points = new float[given.size()][];
                    for (int i = 0; i < points.length; i++) {
                        String[] xy = given.get(i).split(",");
                        // Window coordinates: a view at (0, 200), 400 wide and 100 high, with
                        // point 0.5,1 gives (200, 300).
                        points[i] = new float[] {at[0] + Float.parseFloat(xy[0]) * target.getWidth(), at[1] + Float.parseFloat(xy[1]) * target.getHeight()};
                    }
                    touch(target.getRootView(), points, 0);
                }
                break;
            }
            case "type":
            case "enter": {
                // type <id> [#n] <text>, enter <id> [#n]
                String[] typed = (words.length > 2 ? words[2] : "").split("\\s+", 2);
                boolean nth = typed[0].matches("#\\d+");
                String key = words.length > 1 ? words[1] + (nth ? " " + typed[0] : "") : "";
                View field = words.length > 1 ? reach(key) : null;
                if (field != null && !(field instanceof EditText)) {
                    System.out.println("no field " + key);
                } else if (field != null && words[0].equals("type")) {
                    field.requestFocus();
                    ((EditText) field).setText(nth ? (typed.length > 1 ? typed[1] : "") : words.length > 2 ? words[2] : "");
                } else if (field != null) {
                    field.requestFocus();
                    ((EditText) field).onEditorAction(((EditText) field).getImeOptions() & EditorInfo.IME_MASK_ACTION);
                }
                break;
            }
            case "open":
                Application app = RuntimeEnvironment.getApplication();
                Intent intent = new Intent().setClassName(app, rest).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (app.getPackageManager().resolveActivity(intent, 0) == null) {
                    System.out.println("no activity " + rest + " in the manifest");
                } else {
                    app.startActivity(intent);
                }
                break;
            case "back":
                // the phone's back key, down and up, to the focused window: a focusable popup or dialog, else the screen
                View window = windows(true).get(0);
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                break;
            case "shake":
            case "wifi":
            case "scan":
                // The stack is not empty here, since run stops before these once the app has
                // closed.
                Phone.act(words[0], rest, stack.peek().get());
                break;
            case "server":
                ParkServer.act(rest.split(" ", 2));
                break;
            default:
                System.out.println("actions: tap <id|text>, hold <id|text> [ms], drag <id|text> x,y x,y ..., type <id> <text>, enter <id>,"
                        + " open <activity>, back, wait <ms>, shake, wifi <SSID>, scan <text>, server <what> ..., quit"
                        + " (#n after an id or text: its n-th shown view)");
        }
    }

    private static String line(String[] words, int from) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < words.length; i++) {
            b.append(i > from ? " " : "").append(words[i]);
        }
        return b.toString();
    }

    /** a finger on the window: down at the first point (window coordinates), held there, moved through the others, up at the last */
    private static void touch(View window, float[][] points, long heldMillis) throws InterruptedException {
        // Every event of one gesture shares this down time; each event's own time is read from the
        // clock as it is sent.
        long down = SystemClock.uptimeMillis();
        send(window, down, MotionEvent.ACTION_DOWN, points[0]);
        // The hold runs the looper in slices of at most 100 ms (250 ms: 100, 100, 50), so a
        // long-press callback posted at down fires while the finger is still down; the real sleep
        // lets the app's threads keep pace.
        for (long t = 0; t < heldMillis; t += 100) {
            runLooper(Math.min(100, heldMillis - t));
            Thread.sleep(Math.min(100, heldMillis - t));
        }
        for (int i = 1; i < points.length; i++) {
            // Each segment is ten moves, each after 10 ms of the phone's clock, so a segment takes
            // 100 ms.
            for (int step = 1; step <= 10; step++) {
                runLooper(10);
                send(window, down, MotionEvent.ACTION_MOVE, new float[] {points[i - 1][0] + (points[i][0] - points[i - 1][0]) * step / 10,
                        points[i - 1][1] + (points[i][1] - points[i - 1][1]) * step / 10});
            }
        }
        send(window, down, MotionEvent.ACTION_UP, points[points.length - 1]);
    }

    private static void send(View window, long down, int action, float[] point) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /** a finger's tap on the middle of the view's shown part, through its window: down, then up */
    public static void tapOn(View view) throws InterruptedException {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        touch(view.getRootView(), new float[][] {{shown.exactCenterX(), shown.exactCenterY()}}, 0);
    }

    /**
     * Runs the main looper for {@code millis} of the phone's clock: its tasks due by then in their order, each taking
     * {@link #TASK_NANOS} of the clock as a phone's task takes time, so a task that posts itself anew (a strip's fling,
     * whose scroller reads the clock) sees the clock run and ends; one posted after the end waits for the next run.
     */
    public static void runLooper(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        for (;;) {
            // A next time of 0 is taken as no task scheduled.
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (!looper.isIdle() && next <= end) {
                looper.runOneTask();
                // A task reposting itself with no delay still ends the run: 10 ms of the clock
                // hold at most about 100 such runs.
                ShadowSystemClock.advanceBy(Duration.ofNanos(TASK_NANOS));
            } else if (looper.isIdle() && SystemClock.uptimeMillis() < end) {
                // Idle: the clock jumps to the next task if it is due before the end, else to the
                // end, and the loop stops once it is there.
                SystemClock.setCurrentTimeMillis(next != 0 && next < end ? next : end);
            } else {
                return;
            }
        }
    }

    /** Runs the main looper and the clock for about {@code millis}, starting new and dropping finished activities. */
    private void settle(long millis) throws InterruptedException {
        // Rounds of 100 ms with the bound included: 500 ms gives six rounds, about 600 ms of the
        // phone's clock and 120 ms of real sleep.
        for (long t = 0; t <= millis; t += 100) {
            runLooper(100);
            Thread.sleep(20);
            // Services, phone reports and starts are taken in each round, so a screen started by
            // them is opened in the same round.
            PhoneServices.deliverStarted();
            Phone.report();
            follow();
        }
    }

    /** the activities started since the last look, in the order they were started, as the phone's task takes them */
    private void follow() {
        // Destroyed a round after they finished, so the looper has run the tasks they queued
        // first.
        for (ActivityController<? extends Activity> screen : finished) {
            screen.destroy();
        }
        finished.clear();
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        // All pending starts are drained, then taken in the order they were started.
        Collections.reverse(started);
        for (Intent next : started) {
            Request asked = request(next);
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                prompt(next, asked);
                continue;
            }
            // An implicit intent that resolves to this app gets its component, so it opens as the
            // app's screen; one resolving elsewhere keeps none and leaves.
            ResolveInfo taker = next.getComponent() == null ? app.getPackageManager().resolveActivity(next, 0) : null;
            if (taker != null && app.getPackageName().equals(taker.activityInfo.packageName)) {
                next.setComponent(new ComponentName(taker.activityInfo.packageName, taker.activityInfo.name));
            }
            ActivityInfo screen = null;
            try {
                screen = next.getComponent() == null ? null : app.getPackageManager().getActivityInfo(next.getComponent(), 0);
            } catch (PackageManager.NameNotFoundException notInApp) {
                // another app's screen
            }
            // Both flags finish every screen; renew then skips them, and the drop at the end
            // removes them beneath the new screen.
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                for (ActivityController<? extends Activity> done : stack) {
                    done.get().finish();
                }
            }
            if (screen == null || !app.getPackageName().equals(screen.packageName)) { // another app's, or an installed one's
                cover();
                leave(next, asked);
            } else if (!renew(next, screen)) {
                cover();
                open(next, asked);
            }
        }
        // Removes the screens finished during these starts, such as those above a cleared top.
        drop(null);
    }

    /** the screen that asked for the intent's result and its request code, as the host logged the start (null: no result asked) */
    private Request request(Intent intent) {
        Object logged;
        try {
            // The host logs each start's target and request code; a start it did not log asks for
            // no result.
            logged = ReflectionHelpers.callInstanceMethod(Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
                    "getTargetAndRequestCodeForIntent", ClassParameter.from(Intent.class, intent));
        } catch (RuntimeException notLogged) {
            return null;
        }
        int code = ReflectionHelpers.getField(logged, "requestCode");
        ActivityController<? extends Activity> by = stack.peek();
        for (ActivityController<? extends Activity> screen : stack) {
            // a permission prompt's asker: the screen whose requestPermissions is waiting for its answer
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())
                    && (boolean) ReflectionHelpers.getField(screen.get(), "mHasCurrentPermissionsRequest")) {
                by = screen;
                break;
            }
        }
        // A request code below 0 is a plain start, which asks for no result.
        return code >= 0 && by != null ? new Request(by, ReflectionHelpers.getField(logged, "target"), code) : null;
    }

    /**
     * The phone's permission prompt over the top screen (paused, not stopped), answered as its user does: allowed. The answer
     * goes to the screen that asked: at once if it is on top, else when it is back on top (a finishing screen above it dropped).
     */
    private void prompt(Intent prompt, Request asked) {
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Without an asker or names, nothing is granted or answered.
        if (asked == null || names == null) {
            return;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // A new int array holds zeros, which is PERMISSION_GRANTED, so every name is answered as
        // allowed.
        Runnable answer = () -> asked.answer(Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
        if (asked.by == stack.peek()) {
            // The answer reaches a paused screen and it resumes after, as when the phone's prompt
            // closes.
            asked.by.pause();
            answer.run();
            asked.by.resume();
        } else {
            // Kept until drop brings that screen back on top; dropped with it if it finishes
            // first.
            answers.put(asked.by.get(), answer);
        }
        System.out.println("allowed: " + String.join(", ", names));
    }

    /**
     * An intent that leaves the app (photo picker, camera, call, SMS, mail, package installer, settings, an installed app): the phone's own
     * screen for it comes and goes, then the app's screen is back, resumed; a screen that asked for a result gets RESULT_CANCELED.
     */
    private void leave(Intent intent, Request asked) {
        System.out.println("started outside the app: " + intent);
        Intent offered = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && offered != null) {
            // the phone's chooser lists the apps that take what it offers
            System.out.println("chooser: " + offered);
        }
        // With no screen left there is nothing to come back to and no result to give.
        if (stack.isEmpty()) {
            return;
        }
        // cover stopped the screen, so it restarts and starts before its result and resumes after
        // it, as on a phone.
        stack.peek().restart().start();
        Intent result = Phone.answer(intent);
        if (asked != null) {
            // A null answer from Phone gives RESULT_CANCELED with no data.
            asked.answer(result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        }
        stack.peek().resume();
    }

    /** the top screen, covered by a new one: paused and stopped */
    private void cover() {
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.peek();
            // Only what the screen has not done yet, so one already paused or stopped is not taken
            // through it twice.
            if (top.get().isResumed()) {
                top.pause();
            }
            if (!(boolean) ReflectionHelpers.getField(top.get(), "mStopped")) {
                top.stop();
            }
        }
    }

    /**
     * A screen in the task that takes the intent as a new intent (its onNewIntent), as the phone's task does: one on top
     * for a singleTop start, one beneath for FLAG_ACTIVITY_CLEAR_TOP or a singleTask screen (those above it finish; a
     * standard screen without FLAG_ACTIVITY_SINGLE_TOP is finished too and made anew), or FLAG_ACTIVITY_REORDER_TO_FRONT.
     * False if a new screen is to be made.
     */
    private boolean renew(Intent intent, ActivityInfo screen) {
        ActivityController<? extends Activity> found = null;
        // The first screen of that class from the top, skipping ones finished in this round.
        for (ActivityController<? extends Activity> in : stack) {
            if (in.get().getClass().getName().equals(screen.name) && !in.get().isFinishing()) {
                found = in;
                break;
            }
        }
        if (found == null) {
            return false;
        }
        int flags = intent.getFlags();
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || screen.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || screen.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || screen.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        if (clearTop) {
            // The stack iterates from the top, so this finishes just the screens above the one
            // found.
            for (ActivityController<? extends Activity> above : stack) {
                if (above == found) {
                    break;
                }
                above.get().finish();
            }
            // A standard screen without SINGLE_TOP is finished too and a new one made; drop
            // removes the old one later.
            if (screen.launchMode == ActivityInfo.LAUNCH_MULTIPLE && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                found.get().finish();
                return false;
            }
            // Beneath the top: drop brings it back with the intent, after finishing those above.
            if (found != stack.peek()) {
                drop(intent);
                return true;
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && found != stack.peek()) {
            cover();
            stack.remove(found);
            stack.push(found);
            found.restart().start();
            newIntent(found, intent);
            found.resume();
            return true;
        } else if (!singleTop || found != stack.peek()) {
            return false;
        }
        found.pause();
        newIntent(found, intent);
        found.resume();
        return true;
    }

    private static void newIntent(ActivityController<? extends Activity> screen, Intent intent) {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnNewIntent(screen.get(), intent);
    }

    /**
     * Drops the finished screens. When the top one has finished, the screen beneath comes back (with the new intent,
     * if one brought it back), and its result goes to the screen that asked for it with a request code of 0 or more. The
     * finished ones are stopped now and destroyed at the next look, once the main looper has run what they queued.
     */
    private void drop(Intent renewed) {
        // Kept from before the removal, to tell whether the top itself finished.
        ActivityController<? extends Activity> top = stack.peek();
        List<ActivityController<? extends Activity>> done = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : stack) {
            if (screen.get().isFinishing()) {
                done.add(screen);
                if (screen.get().isResumed()) {
                    screen.pause();
                }
            }
        }
        stack.removeAll(done);
        // The screen beneath comes back in order: restart and start, the new intent, a waiting
        // permission answer, its result, then resume.
        if (done.contains(top) && !stack.isEmpty()) {
            ActivityController<? extends Activity> back = stack.peek();
            back.restart().start();
            if (renewed != null) {
                newIntent(back, renewed);
            }
            Runnable answer = answers.remove(back.get());
            if (answer != null) {
                answer.run();
            }
            Request asked = requests.get(top.get());
            // Only the screen that asked gets the result, and only when it is the one that comes
            // back.
            if (asked != null && asked.by == back) {
                asked.answer(shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
            }
            back.resume();
        }
        for (ActivityController<? extends Activity> screen : done) {
            requests.remove(screen.get());
            answers.remove(screen.get());
            // Stopped now unless already stopped; destroyed by follow at the next look.
            if (!(boolean) ReflectionHelpers.getField(screen.get(), "mStopped")) {
                screen.stop();
            }
            finished.add(screen);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Request asked) {
        ComponentName component = intent.getComponent();
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(component.getClassName());
            // Only created here, so the focus is set and followed before the screen starts and
            // resumes.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // the host's activity reports only the focus it is told of: tell it the window's, as a phone's would
            Activity activity = controller.get();
            shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(
                    (was, now) -> shadowOf(activity).setCurrentFocus(now));
            if (asked != null) {
                requests.put(activity, asked);
            }
            // The full way to a resumed, visible screen, marked as the top resumed one.
            stack.push(controller.start().postCreate(null).resume().visible().topActivityResumed(true));
        } catch (ClassNotFoundException e) {
            // A manifest screen whose class is not on the classpath.
            System.out.println("screen not built: " + component.getClassName());
        }
    }

    /**
     * The top screen's shown windows that take a finger (or, for keys, the focusable ones), newest first: its dialogs and
     * popups down to the first that takes every touch (a dialog, a popup without FLAG_NOT_TOUCH_MODAL), else down to the
     * screen itself, which lies under them all, as on a phone, also under a dialog shown before the screen's window was
     * added (a screen that only hosts a dialog shows it from its onStart); windows over every app (the system's overlay
     * types) come first.
     */
    private List<View> windows(boolean keys) {
        List<View> windows = new ArrayList<>();
        if (stack.isEmpty()) {
            return windows;
        }
        Activity top = stack.peek().get();
        View screen = top.getWindow().getDecorView();
        // Parallel lists in adding order, one entry per window at the same index, so walking back
        // gives the newest first.
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mParams");
        boolean modal = false;
        for (int i = views.size() - 1; i >= 0 && !modal; i--) {
            View view = views.get(i);
            WindowManager.LayoutParams window = params.get(i);
            // Only the top screen's own windows, or system overlay types from anyone; for keys
            // also only focusable ones.
            if (view != screen && view.getVisibility() == View.VISIBLE && view.isAttachedToWindow()
                    && (owner(view.getContext()) == top || window.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW)
                    && (!keys || (window.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0)) {
                windows.add(view);
                // For keys the first focusable window ends the search; for a finger the first
                // without FLAG_NOT_TOUCH_MODAL.
                modal = keys || (window.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0;
            }
        }
        // The screen comes last, and only when no window above it takes every touch.
        if (!modal) {
            windows.add(screen);
        }
        return windows;
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            // a screen's window context (its DecorContext, on which its context menu is made) stands for the screen
            context = context.getClass().getName().equals("com.android.internal.policy.DecorContext")
                    ? ReflectionHelpers.<java.lang.ref.WeakReference<Context>>getField(context, "mContext").get()
                    : ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** what takes a finger on the view: the nearest clickable view from it up, or its row of a list or grid */
    private static View taker(View view) {
        for (View up = view; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
            // A child of an AdapterView is a row, which takes the tap even if not clickable.
            if (up.isClickable() || up.getParent() instanceof AdapterView) {
                return up;
            }
        }
        return view;
    }

    /**
     * The view of that id or text (trimmed), the first shown one or the n-th for "<id or text> #n", in the windows that a
     * finger reaches, the shown lists scrolled down to it as a user scrolls; else prints "not shown: ..." for one with no
     * visible area on screen (hidden, outside the window, clipped, covered, an off-screen page), or "no view ...".
     */
    private View reach(String key) {
        boolean nth = key.matches(".* #\\d+");
        // The n counts from 1 and must follow a space before the #.
        int n = nth ? Integer.parseInt(key.substring(key.lastIndexOf('#') + 1)) : 1;
        String name = nth ? key.substring(0, key.lastIndexOf(" #")) : key;
        List<View> windows = windows(false);
        List<View> found = new ArrayList<>();
        for (View window : windows) {
            // At most 100 scrolls of half a height per window before giving up on it.
            for (int i = 0; i < 100; i++) {
                found.clear();
                find(window, name, found);
                List<View> shown = new ArrayList<>();
                for (View view : found) {
                    if (shown(view)) {
                        shown.add(view);
                    }
                }
                if (shown.size() >= n) {
                    return shown.get(n - 1);
                }
                if (!scrollDown(window)) {
                    break;
                }
            }
            // Found but not shown on the last pass: stops here without trying the windows beneath.
            if (found.size() >= n) {
                System.out.println("not shown: " + key);
                return null;
            }
        }
        System.out.println("no view " + key);
        return null;
    }

    /** a view that a user sees: shown, with a visible area in its window that nothing opaque drawn over it covers */
    private static boolean shown(View view) {
        Rect rect = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(rect) && !covered(view, rect);
    }

    /** whether a shown view drawn after it (in a later sibling of it or of a parent) with an opaque background covers that area */
    private static boolean covered(View view, Rect rect) {
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                if (covers(parent.getChildAt(i), rect)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean covers(View over, Rect rect) {
        Rect area = new Rect();
        // Only a view whose shown area holds the whole rect can cover it.
        if (!over.isShown() || !over.getGlobalVisibleRect(area) || !area.contains(rect)) {
            return false;
        }
        // A background that is not opaque leaves the cover to the view's children.
        if (over.getBackground() != null && over.getBackground().getOpacity() == PixelFormat.OPAQUE) {
            return true;
        }
        for (int i = 0; over instanceof ViewGroup && i < ((ViewGroup) over).getChildCount(); i++) {
            if (covers(((ViewGroup) over).getChildAt(i), rect)) {
                return true;
            }
        }
        return false;
    }

    private static boolean scrollDown(View view) {
        if (!view.isShown()) {
            return false;
        }
        // Lists scroll through their own calls, since canScrollVertically and scrollBy do not move
        // an AbsListView's rows.
        if (view instanceof AbsListView ? ((AbsListView) view).canScrollList(1) : view.canScrollVertically(1)) {
            if (view instanceof AbsListView) {
                ((AbsListView) view).scrollListBy(view.getHeight() / 2);
            } else {
                view.scrollBy(0, view.getHeight() / 2);
            }
            return true;
        }
        // Depth first: the first scrollable descendant scrolls, and reach searches again.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrollDown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** the views of that id or trimmed text, in the window's order */
    private static void find(View root, String key, List<View> found) {
        String id = "";
        if (root.getId() != View.NO_ID) {
            try {
                id = root.getResources().getResourceEntryName(root.getId());
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        // The key must equal the whole trimmed text; a partial match finds nothing.
        if (id.equals(key) || root instanceof TextView && key.equals(((TextView) root).getText().toString().trim())) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), key, found);
            }
        }
    }

    private void show() throws Exception {
        // every toast shown since the last look, a repeat too
        List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            Object text = ReflectionHelpers.getField(shadowOf(shownToasts.get(toasts)), "text");
            StringBuilder texts = new StringBuilder(text != null ? text.toString() : "");
            // A toast with a view of its own and no set text prints its TextViews' texts.
            if (text == null && shownToasts.get(toasts).getView() != null) {
                texts(shownToasts.get(toasts).getView(), texts);
            }
            System.out.println("toast: " + texts.toString().trim());
        }
        if (stack.isEmpty()) {
            System.out.println("== the app has closed");
            return;
        }
        View screen = stack.peek().get().getWindow().getDecorView();
        List<View> windows = windows(false);
        // The picture draws only the lowest listed window: the screen, or the window that takes
        // every touch over it.
        View root = windows.get(windows.size() - 1);
        String name = stack.peek().get().getClass().getSimpleName();
        // Printed bottom up: the screen first, the newest window last.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            String kind = window.getClass().getSimpleName();
            System.out.println("== " + name + (window == screen ? "" : kind.equals("PopupDecorView") ? " (popup)" : kind.equals("DecorView") ? " (dialog)" : " (window)"));
            print(window, "  ");
        }
        // Before layout the root has no size, so the picture is 480 by 800.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", shot++, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [" + png.getPath() + "]");
    }

    private static void texts(View view, StringBuilder into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.append(((TextView) view).getText()).append(' ');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && shown(view)) {
            TextView text = (TextView) view;
            // An empty field shows its hint; a field's text is printed in brackets.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                String id = "";
                try {
                    id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
                } catch (RuntimeException ignored) {
                    // an id made in code has no name
                }
                System.out.println(indent + id + (view instanceof EditText ? "[" + shown + "]" : shown));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
