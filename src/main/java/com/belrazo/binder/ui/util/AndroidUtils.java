/*
 * Static helpers for Android UI code: form-factor and orientation queries read from resource
 * booleans, soft keyboard control, view teardown, rotation locking, audio mode, DateUtils-based
 * date formatting, text line measurement, list adapters, file hashing and copying, StrictMode
 * setup and SDK level checks. Most helpers are independent of one another. The only shared mutable
 * state is savedOrientation, which lockScreenRotation writes when locking and reads back when
 * unlocking. The date formatters share the isYesterday and isTomorrow day checks, which compare
 * local Julian day numbers.
 */
package com.belrazo.binder.ui.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.belrazo.binder.R;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidUtils {

    //used in lockScreenRotation function
    private static int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Used for debug traces in the thread, hash, ringer and copy helpers, and for the error log in
     * hashFile.
     */
    private static Logger logger = LoggerFactory.getLogger(AndroidUtils.class);

    /**
     * Is a phone
     *
     * @param context
     * @return
     */
    public static final boolean isPhone(Context context) {
        // This guard is needed because isTablet(null) is false, so negating it would report a null
        // context as a phone.
        if (context == null) {
            return false;
        }
        return !isTablet(context);
    }

    /**
     * Is a tablet
     *
     * @param context
     * @return
     */
    public static final boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }

        // A forced-tablet setting overrides the resource qualifier. Otherwise the is_tablet value
        // chosen for the current configuration decides.
        return MXUICustomizer.isForceTablet() ? true : context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * Is two panes mode
     *
     * @param context
     * @return
     */
    public static final boolean isTwoPaneMode(Context context) {
        if (context == null) {
            return false;
        }

        // Two panes need both the tablet result, forced or not, and the resource flag. A phone
        // never gets two panes, even if its resources set is_two_panes.
        return (isTablet(context) && context.getResources().getBoolean(R.bool.is_two_panes));
    }

    /**
     * Is landscape
     *
     * @param context
     * @return
     */
    public static final boolean isLandscape(Context context) {
        if (context == null) {
            return false;
        }
        // The value comes from the resource set that matches the current configuration, so it
        // follows the same qualifiers as the layouts.
        return context.getResources().getBoolean(R.bool.is_landscape);
    }

    /**
     * Is portrait
     *
     * @param context
     * @return
     */
    public static final boolean isPortrait(Context context) {
        if (context == null) {
            return false;
        }
        return context.getResources().getBoolean(R.bool.is_portrait);
    }

    /**
     * Hide the soft keyboard
     *
     * @param context
     * @param focusView
     */
    public static void hideSoftKeyboard(Context context, View focusView) {
        if (context == null || focusView == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly forced it open. The
        // window token only identifies which window's keyboard to hide.
        imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Show the soft keyboard
     *
     * @param context
     * @param focusView
     */
    public static void showSoftKeyboard(Context context, View focusView) {
        if (context == null || focusView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks this as a request that was not made explicitly by the user. The view
        // normally needs to hold focus for the keyboard to appear.
        imm.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Show the soft keyboard
     *
     * @param activity
     */
    public static void showSoftKeyboard(Activity activity) {
        if (activity != null) {
            // Sets the window's soft input mode instead of calling the input method manager, so
            // the keyboard is shown when the window gains focus and no focused view is needed.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Recursively detaches drawables from a view tree and then empties each view group, so that
     * drawables stop holding references to the views.
     */
    public static void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                // Clearing the callback drops the drawable's reference back to this view.
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }
            // Adapter views, both the framework class and the library class, are not recursed into
            // or emptied, because their children belong to the adapter and AdapterView rejects
            // removeAllViews with UnsupportedOperationException.
            boolean isAdapterView = false;
            if (view instanceof AdapterView || view instanceof it.sephiroth.android.library.widget.AdapterView) {
                isAdapterView = true;
            }
            if (view instanceof ViewGroup && !isAdapterView) {
                // Children are unbound before removeAllViews, because once removed they can no
                // longer be reached through the group.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * Locking pins the current orientation with the sensor variant, so a 180-degree flip is still
     * allowed. For example, a landscape activity with an unspecified request saves UNSPECIFIED and
     * gets SENSOR_LANDSCAPE, and unlocking sets UNSPECIFIED again. Lock and unlock calls need to
     * alternate: a second lock sees the pinned value, saves it, and a later unlock would restore
     * that pin.
     */
    public static void lockScreenRotation(boolean lock, Activity activity) {
        if (activity != null) {
            int orientation = activity.getResources().getConfiguration().orientation;
            if (lock) {
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    // In this branch the saved value is always SCREEN_ORIENTATION_UNSPECIFIED.
                    savedOrientation = activity.getRequestedOrientation();
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                } else {
                    // This stores the current requested orientation, so a later unlock restores
                    // it through setRequestedOrientation.
                    savedOrientation = activity.getRequestedOrientation();
                }
            } else {
                // An unlock with no earlier lock applies the initial UNSPECIFIED value.
                activity.setRequestedOrientation(savedOrientation);
            }
        }
    }

    public static void turnOnSpeaker(Context context, boolean isOn) {
        // Speaker on is paired with normal mode, and speaker off with in-communication mode, so
        // audio moves to the earpiece for calls.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            if (isOn) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
            }
        }
    }

    public static boolean isSpeakerphoneOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * Return true if it is android 3x.x and above
     *
     * @return
     */
    public static boolean isAndroid3AndAbove() {
        // The same check as isHoneycomb.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Bring the specified application to the front of the screen.
     *
     * @param context The application <code>Context</code>
     */
    public static void bringAppToFront(Context context) {
        // Builds an explicit intent for the package's launcher activity. NEW_TASK allows starting
        // from a non-activity context, and RESET_TASK_IF_NEEDED brings an existing task forward
        // instead of stacking a new copy on it.
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        // Only the launcher class name is reused. Any flags or categories on the launch intent are
        // left out of the new intent.
        String className = intent.getComponent().getClassName();
        Intent frontIntent = new Intent();
        frontIntent.setClassName(packageName, className);
        frontIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(frontIntent);
    }

    /**
     * Detects a remote service's process
     *
     * @param context
     * @return
     */
    public static boolean isRemoteService(Context context) {
        // Looks for this process's own entry by pid and checks whether its name ends with
        // ":remote". It returns false when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                if (!TextUtils.isEmpty(processInfo.processName)
                        && processInfo.processName.endsWith(":remote")) {
                    return true;
                }
                // Once this process's entry is found, the other entries are irrelevant, so the
                // loop stops even when the name does not match.
                break;
            }

        }
        return false;
    }

    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static int[] getWidthAndHeight(Context context) {
        int[] widthAndHeight = new int[2];
        Point point = new Point();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getSize gives the size in pixels for the current rotation, so width and height swap when
        // the device rotates.
        display.getSize(point);
        widthAndHeight[0] = point.x;
        widthAndHeight[1] = point.y;
        return widthAndHeight;
    }

    /**
     * Format file modified time
     * @param context Context
     * @param timeMillis Time in milliseconds
     * @return Formated date, with the year when it is not the current year
     */
    public static String formatFileModifiedTime(final Context context, final long timeMillis) {
        // Always shows an abbreviated date and never a time. The year is added only when the
        // timestamp falls in another calendar year.
        Time time = new Time();
        time.set(timeMillis);
        final Time now = new Time();
        now.setToNow();

        int format_flags = DateUtils.FORMAT_ABBREV_ALL;
        if (time.year != now.year) {
            format_flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR; // time.year != now.year
        } else {
            format_flags |= DateUtils.FORMAT_SHOW_DATE; // time.year == now.year 
        }

        return DateUtils.formatDateTime(context, timeMillis, format_flags);
    }

    /**
     * Format time stamp
     * @param context
     * @param timeMillis Time in milliseconds
     * @param needBigFormat Always show both date and time
     * @return Formated time like: 9 Jan, 9:35 AM
     */
    public static String formatTimeStampString(final Context context, final long timeMillis, boolean needBigFormat) {
        // Chooses the detail by distance from now: another year gives date and year, another day
        // this year gives the date, and today gives only the time.
        Time time = new Time();
        time.set(timeMillis);
        final Time now = new Time();
        now.setToNow();

        // Basic settings for formatDateTime() we want for this message.
        int format_flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_NO_MIDNIGHT
                | DateUtils.FORMAT_CAP_AMPM;
        // yearDay is compared only when the years match, because the same day number in two
        // different years is a different day.
        if (time.year != now.year) {
            format_flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR; // time.year != now.year
        } else if (time.yearDay != now.yearDay) {
            format_flags |= DateUtils.FORMAT_SHOW_DATE; // time.year == now.year && time.yearDay != now.yearDay
        } else {
            format_flags |= DateUtils.FORMAT_SHOW_TIME; // time.year == now.year && time.yearDay == now.yearDay
        }

        // needBigFormat adds date and time on top of the chosen flags, so a timestamp from another
        // year keeps its year as well.
        if (needBigFormat) {
            format_flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        }

        return DateUtils.formatDateTime(context, timeMillis, format_flags);
    }

    /**
     * Format due date
     * @param context
     * @param timeMillis Time in milliseconds
     * @return Relative time for yesterday, today and tomorrow, otherwise the date and time
     */
    public static String formatDueDate(final Context context, final long timeMillis) {
        // Within the three-day window around today the text is a relative day phrase plus the
        // time. DAY_IN_MILLIS sets day resolution, and WEEK_IN_MILLIS is the span past which the
        // absolute date would be used.
        if (isYesterday(timeMillis) || isTomorrow(timeMillis) || DateUtils.isToday(timeMillis)) {

            return String.valueOf(DateUtils.getRelativeDateTimeString(context,
                    timeMillis, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_SHOW_DATE));

        } else {
            // Outside that window the date and time are both shown. NO_NOON and NO_MIDNIGHT keep
            // 12:00 as a number instead of a word.
            int format_flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_MIDNIGHT | DateUtils.FORMAT_NO_NOON
                    | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;

            return DateUtils.formatDateTime(context, timeMillis, format_flags);
        }
    }

    /**
     * Format time stamp
     * @param context
     * @param timeMillis Time in milliseconds
     * @return Formated time like: Yesterday, Today
     */
    public static String formatRelativeTimeStampString(final Context context, final long timeMillis) {
        // Today shows only the time, yesterday or tomorrow shows a relative day phrase, and
        // anything else shows the full date and time. The checks run in that order.
        if (DateUtils.isToday(timeMillis)) {

            return DateUtils.formatDateTime(context, timeMillis,
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_MIDNIGHT | DateUtils.FORMAT_NO_NOON
                            | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_TIME);

        } else if (isYesterday(timeMillis) || isTomorrow(timeMillis)) {
            return String.valueOf(DateUtils.getRelativeDateTimeString(context,
                    timeMillis, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        } else {
            return DateUtils.formatDateTime(context, timeMillis,
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_MIDNIGHT | DateUtils.FORMAT_NO_NOON
                            | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        }
    }

    /**
     * Returns a Size built from the number of wrapped lines and a single-line pixel height for
     * text at the given size and width. Wrapping is counted per character by breakText, not at
     * word boundaries.
     */
    public static Size getTextHeight(String text, float expectedWidth, float size) {

        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
        textPaint.setTextSize(size);
        int line = 0;
        int length = text.length();
        int idx = 0;
        // Each pass consumes as many characters as fit on one line. Empty text gives 0 lines, and
        // a pass that fits no character still consumes one.
        while (idx <= length - 1) {
            // breakText measures forward from idx and returns how many characters fit within
            // expectedWidth.
            int advance = textPaint.breakText(text, idx, length, true, expectedWidth, null);
            idx += Math.max(advance, 1);
            line++;
        }

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, length, bounds);
        int height = bounds.height();
        // Tight glyph bounds can be shorter than a line, so the height is raised to at least 1.2
        // times the size plus one. For size 20 the floor is 24 + 1 = 25; a bounds height of 18
        // becomes 25, while 26 stays 26.
        if (height < size * 1.2) {
            height = (int) (size * 1.2) + 1;
        }
        return new Size(line, height);
    }

    /**
     * Returns the hour format based on current system setting.
     *
     * @return DateUtils.FORMAT_24HOUR if the system setting is using 24-hour, otherwise FORMAT_12HOUR
     */
    public static int getSystemHourFormat(final Context context) {
        return DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
    }

    /**
     * The day numbers are continuous, so yesterday is exactly one less than today even across a
     * month or year boundary.
     */
    private static boolean isYesterday(final long time) {
        Time t = new Time();
        t.set(time);
        // The offset taken from the Time set to this instant means daylight saving at that moment
        // is respected.
        int julianDay = Time.getJulianDay(time, t.gmtoff);

        final Time now = new Time();
        now.setToNow();
        // toMillis(false) honours the isDst field that setToNow filled in.
        int currentJulianDay = Time.getJulianDay(now.toMillis(false), now.gmtoff);

        if (julianDay + 1 == currentJulianDay) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isTomorrow(final long time) {
        Time t = new Time();
        t.set(time);
        int julianDay = Time.getJulianDay(time, t.gmtoff);

        final Time now = new Time();
        now.setToNow();
        int currentJulianDay = Time.getJulianDay(now.toMillis(false), now.gmtoff);

        // The mirror of isYesterday: the timestamp's day is exactly one more than today's.
        if (julianDay - 1 == currentJulianDay) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An alertId of -1 colours no row red, unless the map contains key -1.
     */
    public static ArrayAdapter<String> createArrayAdapter(Context context, final SparseIntArray order) {
        return createArrayAdapter(context, order, -1);

    }

    /**
     * Keys become item ids and values are string resource ids for the labels. SparseIntArray keeps
     * its keys sorted ascending, so rows appear in key order, not in insertion order.
     */
    public static ArrayAdapter<String> createArrayAdapter(Context context, final SparseIntArray order, final int alertId) {
        int size = order.size();
        // The array is parallel to the adapter: position i has the id of key i and the label of
        // value i.
        final int[] ids = new int[size];
        for (int i = 0; i < size; i++) {
            ids[i] = order.keyAt(i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
            @Override
            public long getItemId(int position) {
                return ids[position];
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView text1 = (TextView) v.findViewById(android.R.id.text1);
                // Only the row whose id equals alertId uses the danger colour.
                if (alertId == getItemId(position)) {
                    text1.setTextColor(ApplicationDelegate.getColor(R.color.mxColorDanger));
                } else {
                    // Black is set explicitly because recycled convertViews may still carry the
                    // danger colour.
                    text1.setTextColor(Color.BLACK);
                }
                return v;
            }
        };

        for (int i = 0; i < size; i++) {
            // Labels are appended in the same index order as ids, which keeps getItemId aligned
            // with each row.
            adapter.add(context.getString(order.valueAt(i)));
        }
        return adapter;
    }

    public static boolean isUIThread() {
        // Compares the calling thread's id with the main looper's thread id.
        long currentThreadId = Thread.currentThread().getId();
        long mainThreadId = Looper.getMainLooper().getThread().getId();
        logger.debug("isUIThread currentThreadId={}, mainThreadId={}", currentThreadId, mainThreadId);
        return (currentThreadId == mainThreadId);
    }

    public static HashCode hashFile(String filePath) {
        logger.debug("hashFile(), path={}", filePath);
        HashCode code = null;
        File file = new File(filePath);
        try {
            // Reads the whole file to compute an MD5 hash. On IOException the error is logged and
            // null is returned, so callers must handle null.
            code = Files.hash(file, Hashing.md5());
        } catch (IOException e) {
            logger.error("hashFile()", e);
        }
        return code;
    }

    public static boolean isVibrateOn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only RINGER_MODE_VIBRATE counts. Silent mode makes both this check and isRingerOn return
        // false.
        int ramgerMode = am.getRingerMode();
        logger.debug("isVibrateOn(), ringerMode={}", ramgerMode);
        if (ramgerMode == AudioManager.RINGER_MODE_VIBRATE) {
            return true;
        }
        return false;
    }

    public static boolean isRingerOn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ramgerMode = am.getRingerMode();
        logger.debug("isRingerOn(), ringerMode={}", ramgerMode);
        if (ramgerMode == AudioManager.RINGER_MODE_NORMAL) {
            return true;
        }
        return false;
    }

    /**
     * Builds the path filesDir[/destFolderName]/fileNameWithExt and copies the raw resource there.
     * It returns null when the files directory is missing or the file name is empty.
     */
    public static String copyDrawableTo(Context context, int drawableResID, String fileNameWithExt, String destFolderName) {
        logger.debug("copyDrawableTo(), resId={}, fileNameWithExt={}, folderName={}", drawableResID, fileNameWithExt, destFolderName);

        File filesFolder = context.getFilesDir();

        if (filesFolder.exists() && !TextUtils.isEmpty(fileNameWithExt)) {

            StringBuffer strbuf = new StringBuffer();
            strbuf.append(filesFolder.getAbsolutePath());

            if (!TextUtils.isEmpty(destFolderName)) {
                strbuf.append(File.separator);
                strbuf.append(destFolderName);
            }
            strbuf.append(File.separator);
            strbuf.append(fileNameWithExt);

            File dest = new File(strbuf.toString());
            // An existing file is never overwritten, so a changed resource is not recopied over an
            // earlier copy.
            if (!dest.exists()) {
                Resources res = context.getResources();
                try {
                    FileUtils.copyInputStreamToFile(res.openRawResource(drawableResID), dest);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The path is returned whether or not the copy succeeded, because an IOException is
            // only printed.
            return dest.getAbsolutePath();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void enableStrictMode() {
        // Policies are applied only from Gingerbread up. detectAll with penaltyLog logs every
        // detected violation without crashing.
        if (isGingerbread()) {

            StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog();
            StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog();

            // penaltyFlashScreen is added only from Honeycomb up, which matches the TargetApi
            // annotation.
            if (isHoneycomb()) {
                threadPolicyBuilder.penaltyFlashScreen();
            }


            StrictMode.setThreadPolicy(threadPolicyBuilder.build());
            StrictMode.setVmPolicy(vmPolicyBuilder.build());
        }
    }

    public static boolean isFroyo() {
        // Can use static final constants like FROYO, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * True when the permission is not granted.
     */
    public static boolean isPermissionMissing(Context activity, String permission) {
        // ContextCompat lets this check run on any supported SDK level. The parameter accepts any
        // Context, not only an activity.
        boolean flag = false;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            flag = true;
        }
        return flag;
    }

    public static StateListDrawable selectorBackgroundDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable sd = new StateListDrawable();
        // StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it must come after the pressed state, or the pressed drawable would never
        // show.
        sd.addState(new int[]{android.R.attr.state_pressed}, pressed);
        sd.addState(new int[]{}, normal);
        return sd;
    }

    public static ColorStateList selectorText(Context context, int normal, int pressed) {
        // The same first-match rule applies: the pressed spec comes first, and the empty spec acts
        // as the default.
        final int[][] statePress = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}};

        int[] colorPress = new int[]{pressed, normal};

        return new ColorStateList(statePress, colorPress);
    }
}
