package com.alritro.park.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.alritro.stubs.StandIns;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * One run of the app under Robolectric: the Application and the launcher from the manifest, the
 * stand-in servers, and the actions read from standard input, one a line:
 * {@code tap <id or text>}, {@code hold <id or text>}, {@code type <id> <text>}, {@code enter <id>} (the
 * keyboard's action key on a field), {@code open <activity>}, {@code back}, {@code wait <ms>}, {@code quit}.
 * The app's services are hosted ({@link PhoneServices}).
 * After each action it prints the screen's visible texts and writes target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int shot;
    private CharSequence lastToast;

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
        // the phone's last GPS fix, in the park
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        PhoneServices.host();
        // the phone's media player: a message's sound or video plays for three seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch != null ? launch : new Intent().setClassName(app, AppStart.LAUNCHER));
        settle(1500);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words[0].equals("quit") || stack.isEmpty() && !words[0].matches("wait|open")) {
                break;
            }
            act(words);
            settle(words[0].equals("wait") && words.length > 1 ? Long.parseLong(words[1]) : 500);
            show();
        }
    }

    private void act(String[] words) {
        View root = root();
        switch (words[0]) {
            case "tap":
            case "hold":
                View target = reach(root, line(words, 1));
                boolean hold = words[0].equals("hold");
                View acted = target == null ? null : taker(target, hold);
                if (target == null) {
                    System.out.println("no view " + line(words, 1));
                } else if (!acted.isEnabled()) {
                    System.out.println("disabled: " + line(words, 1));
                } else if (hold) {
                    acted.performLongClick();
                } else if (!acted.isClickable() && acted.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) acted.getParent();
                    int position = list.getPositionForView(acted);
                    list.performItemClick(acted, position, list.getItemIdAtPosition(position));
                } else {
                    acted.performClick();
                }
                break;
            case "type":
                View field = words.length > 1 ? find(root, words[1]) : null;
                if (field instanceof EditText) {
                    field.requestFocus();
                    ((EditText) field).setText(words.length > 2 ? words[2] : "");
                } else {
                    System.out.println("no field " + (words.length > 1 ? words[1] : ""));
                }
                break;
            case "enter":
                View entered = words.length > 1 ? find(root, words[1]) : null;
                if (entered instanceof EditText) {
                    entered.requestFocus();
                    ((EditText) entered).onEditorAction(((EditText) entered).getImeOptions() & EditorInfo.IME_MASK_ACTION);
                } else {
                    System.out.println("no field " + (words.length > 1 ? words[1] : ""));
                }
                break;
            case "open":
                Application app = RuntimeEnvironment.getApplication();
                Intent intent = new Intent().setClassName(app, line(words, 1)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (app.getPackageManager().resolveActivity(intent, 0) == null) {
                    System.out.println("no activity " + line(words, 1) + " in the manifest");
                } else {
                    app.startActivity(intent);
                }
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (popup() != null) {
                    popup().dismiss();
                } else if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else if (!stack.isEmpty()) {
                    stack.peek().get().onBackPressed();
                }
                break;
            case "wait":
                break;
            default:
                System.out.println("actions: tap <id|text>, hold <id|text>, type <id> <text>, enter <id>, open <activity>, back, wait <ms>, quit");
        }
    }

    private static String line(String[] words, int from) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < words.length; i++) {
            b.append(i > from ? " " : "").append(words[i]);
        }
        return b.toString();
    }

    /** Runs the main looper and the clock for about {@code millis}, starting new and dropping finished activities. */
    private void settle(long millis) throws InterruptedException {
        for (long t = 0; t <= millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            PhoneServices.deliverStarted();
            follow();
        }
    }

    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null && !stack.isEmpty()) {
            next = shadowOf(stack.peek().get()).getNextStartedActivity();
        }
        if (next != null) {
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            open(next);
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            Activity done = stack.pop().pause().stop().destroy().get();
            if (!stack.isEmpty()) {
                stack.peek().restart().start();
                try {
                    // the finished screen's result goes to the one that started it for one, as on a phone
                    shadowOf(stack.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // it was started without asking for a result
                }
                stack.peek().resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        ComponentName component = intent.getComponent();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && !stack.isEmpty()) {
            // the phone's permission prompt, answered as its user does: allowed
            Activity asking = stack.peek().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
            shadowOf(asking.getApplication()).grantPermissions(asked.requestedPermissions);
            asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            System.out.println("allowed: " + String.join(", ", asked.requestedPermissions));
            return;
        }
        if (component == null) {
            System.out.println("started outside the app: " + intent);
            return;
        }
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // the host's activity reports only the focus it is told of: tell it the window's, as a phone's would
            Activity activity = controller.get();
            shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(
                    (was, now) -> shadowOf(activity).setCurrentFocus(now));
            stack.push(controller.start().postCreate(null).resume().visible().topActivityResumed(true));
        } catch (ClassNotFoundException e) {
            System.out.println("screen not built: " + component.getClassName());
        }
    }

    /** the shown popup window (the latest), or null */
    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private View root() {
        if (popup() != null) {
            return popup().getContentView().getRootView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        return stack.isEmpty() ? null : stack.peek().get().getWindow().getDecorView();
    }

    /** what takes a finger on the view: the nearest (long-)clickable view from it up, or its row of a list or grid */
    private static View taker(View view, boolean hold) {
        for (View up = view; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
            if ((hold ? up.isLongClickable() : up.isClickable()) || up.getParent() instanceof AdapterView) {
                return up;
            }
        }
        return view;
    }

    /** the view of that id or text; else the shown lists are scrolled down to it, as a user scrolls */
    private static View reach(View root, String key) {
        View found = find(root, key);
        for (int i = 0; found == null && i < 100 && scrollDown(root); i++) {
            found = find(root, key);
        }
        return found;
    }

    private static boolean scrollDown(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof AbsListView ? ((AbsListView) view).canScrollList(1) : view.canScrollVertically(1)) {
            if (view instanceof AbsListView) {
                ((AbsListView) view).scrollListBy(view.getHeight() / 2);
            } else {
                view.scrollBy(0, view.getHeight() / 2);
            }
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrollDown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View find(View root, String key) {
        if (root == null) {
            return null;
        }
        if (root.getId() != View.NO_ID && root.isShown()) {
            try {
                if (root.getResources().getResourceEntryName(root.getId()).equals(key)) {
                    return root;
                }
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (root instanceof TextView && root.isShown() && key.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show() throws Exception {
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) {
            System.out.println("toast: " + toast);
            lastToast = toast;
        }
        View root = root();
        if (root == null) {
            System.out.println("== the app has closed");
            return;
        }
        String name = stack.peek().get().getClass().getSimpleName();
        System.out.println("== " + name + (popup() != null ? " (popup)"
                : root != stack.peek().get().getWindow().getDecorView() ? " (dialog)" : ""));
        print(root, "  ");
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

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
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
