/*
 * Static Android UI helpers that read screen size and density, convert between dp and pixels,
 * check devices and networks, and show keyboards, toasts and media. The showAdaptiveUI and
 * showAdaptiveUIForResult overloads all build an Intent for an MXStackActivity subclass. That
 * Intent carries the primary fragment's class name, tag and arguments under three fixed extra
 * keys. pushFragment, popFragment, showRootView, isTopView and most destroyAdaptiveUI variants act
 * only when the given Activity is an MXStackActivity; otherwise they do nothing. The only mutable
 * state is the static exitOnBackPressed flag, which lasts for the process and is shared by every
 * caller.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.util.CoreDeviceUtil;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.StackFragment;

import java.net.URL;

/**
 * Every member is static, so callers use the class directly and never keep an instance.
 */
public class UIDevice {

    public static final String EXTRA_ADAPTIVE_CLOSE_ACTIVITY = "@close_parent_activity";
    public static final String PREF_TIMELINE_COACHMARK_SHOWN = "pref_timeline_coachmark_shown";
    public static final String PREF_CONVERSATION_COACHMARK_SHOWN = "pref_conversatiion_coachmark_shown";
    public static final String PREF_LIVEMEET_COACHMARK_SHOWN = "pref_livemeet_coachmark_shown";

    /**
     * Starts as true and changes only through setExitOnBackPressed; because it is static, one
     * activity's setting is seen by all others.
     */
    private static boolean exitOnBackPressed = true;

    /**
     * Returns true if the screen is locked
     */
    public static final boolean isScreenOff(Context context) {
        // inKeyguardRestrictedInputMode reports the keyguard state, not whether the display is
        // powered, so a lit but locked screen also returns true.
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    public static boolean isIntentAvailable(Context context, Intent testIntent) {
        // resolveActivity returns null when no installed activity matches, so a true result means
        // startActivity will find a handler; a null context or intent gives false.
        return (testIntent != null && context != null && testIntent.resolveActivity(context.getPackageManager()) != null);
    }

    public static int getScreenDensity(Context context) {
        // A null context yields 0, which equals none of the DENSITY_* constants, so isLdpi,
        // isMdpi, isXhdpi and isTvDpi all return false for it.
        if (null == context) {
            return 0;
        }

        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static float getDensity(Context context) {
        if (null == context) {
            // Falls back to scale 1 (the mdpi factor), under which one dp equals one pixel.
            return 1;
        }

        return context.getResources().getDisplayMetrics().density;
    }

    public static Size getScreenSize(Context context) {
        Size size = new Size();
        // DisplayMetrics follows the current orientation, so width and height swap when the device
        // rotates.
        size.width = context.getResources().getDisplayMetrics().widthPixels;
        size.height = context.getResources().getDisplayMetrics().heightPixels;
        return size;
    }

    public static Size getScreenClientSize(Context context) {
        Size size = getScreenSize(context);
        // Only an Activity has a window whose visible frame can be measured; other contexts keep
        // the full display size.
        if (context instanceof Activity) {
            Rect rect = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Before the window is laid out the frame can be empty; a zero height keeps the
            // display size instead of returning 0 x 0.
            if (rect.height() != 0) {
                size.height = rect.height();
                size.width = rect.width();
            }
        }

        return size;
    }

    public static int getScreenWidthInDp(android.content.Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // densityDpi / 160 is the dp scale. For example, 1080 px at 480 dpi gives a scale of 3.0
        // and a width of 360 dp; the cast truncates any fraction.
        float desity = UIDevice.getScreenDensity(context) / 160f;

        return (int) (width / desity);
    }

    /**
     * judge whether the screen density is tv dpi
     */
    public static boolean isTvDpi(Context context) {
        if (null == context) {
            return false;
        }
        // Exact match only; DENSITY_TV is 213 dpi.
        return getScreenDensity(context) == DisplayMetrics.DENSITY_TV;
    }

    public static boolean isHdpi(Context context) {
        boolean bRet = false;
        if (context != null) {
            int nDensity = getScreenDensity(context);
            // The range (200, 240] is a bucket, not an exact value, so 213 dpi makes both isTvDpi
            // and isHdpi true, while 160 or 260 dpi gives false.
            if (nDensity > 200 && nDensity <= 240) {
                bRet = true;
            }
        }
        return bRet;
    }

    public static boolean isLdpi(Context context) {
        // isLdpi, isMdpi and isXhdpi compare for exact equality, so a density between buckets,
        // such as 420 dpi, matches none of them.
        return getScreenDensity(context) == DisplayMetrics.DENSITY_LOW;
    }

    public static boolean isMdpi(Context context) {
        return getScreenDensity(context) == DisplayMetrics.DENSITY_MEDIUM;
    }

    /**
     * judge whether the screen density is Xhigh dpi
     */
    public static boolean isXhdpi(Context context) {
        return getScreenDensity(context) == DisplayMetrics.DENSITY_XHIGH;
    }

    public static int getCurrentOrientation(Context context) {

        // Converts the Configuration orientation into an ActivityInfo constant so the result can
        // be handed to setRequestedOrientation; portrait is the default, and undefined or square
        // configurations map to UNSPECIFIED.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        int currentOrientation = context.getResources().getConfiguration().orientation;

        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        return orientation;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.625 gives 26.25 + 0.5, which becomes 26.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding the other way: 100 px at density 3.0 gives 33.33 + 0.5, which becomes 33
        // dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> targetActivity) {
        // These overloads only fill in defaults (no fragment, no tag, withBack false, flag 0);
        // every one of them ends in the seven-argument overload.
        showAdaptiveUI(context, targetActivity, null);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> targetActivity, Bundle args) {
        showAdaptiveUI(context, targetActivity, (String) null, args);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> targetActivity, Class<? extends Fragment> fragmentClazz, Bundle args) {
        // The fragment travels as its fully qualified class name, because Intent extras cannot
        // carry a Class.
        showAdaptiveUI(context, targetActivity, fragmentClazz.getName(), args);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> targetActivity, String fragmentClazzName, Bundle args) {
        showAdaptiveUI(context, targetActivity, fragmentClazzName, args, false);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> targetActivity, String fragmentClazzName, Bundle args, boolean withBack) {
        showAdaptiveUI(context, targetActivity, fragmentClazzName, args, null, withBack, 0);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> targetActivity, String fragmentClazzName, Bundle args, String fragmentTag) {
        showAdaptiveUI(context, targetActivity, fragmentClazzName, args, fragmentTag, false, 0);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> targetActivity, String fragmentClazzName, Bundle args, String fragmentTag, boolean withBack) {
        showAdaptiveUI(context, targetActivity, fragmentClazzName, args, fragmentTag, withBack, 0);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> targetActivity, String fragmentClazzName, Bundle args, String fragmentTag, boolean withBack, int flag) {
        Intent i = new Intent(context, targetActivity);
        // Null or empty names and tags, and a null Bundle, are left out rather than stored, so the
        // receiving activity sees the extra as absent.
        if (!TextUtils.isEmpty(fragmentClazzName)) {
            i.putExtra("primary_fragment_clazz", fragmentClazzName);
        }

        if (!TextUtils.isEmpty(fragmentTag)) {
            i.putExtra("primary_fragment_tag", fragmentTag);
        }

        if (null != args) {
            i.putExtra("primary_fragment_args", args);
        }

        // Starting an activity from an Application context (not from an Activity) needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (context instanceof Application) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // A flag of 0 means no extra flags; any other value is ORed onto the flags already set, so
        // NEW_TASK survives.
        if (flag != 0) {
            i.addFlags(flag);
        }
        context.startActivity(i);
    }

    public static void showAdaptiveUIForResult(Context context, Fragment fragment, int requestCode, Class<? extends MXStackActivity> targetActivity, String fragmentClazzName, Bundle args) {
        showAdaptiveUIForResult(context, fragment, requestCode, targetActivity, fragmentClazzName, args, null);
    }

    public static void showAdaptiveUIForResult(Activity activity, int requestCode, Class<? extends MXStackActivity> targetActivity, String fragmentClazzName, Bundle args) {
        showAdaptiveUIForResult(activity, requestCode, targetActivity, fragmentClazzName, args, null);
    }

    /**
     * The result reaches the fragment's own onActivityResult because the fragment starts the
     * activity; the context only names the component. No NEW_TASK flag is added, so the fragment
     * must be attached to an activity.
     */
    public static void showAdaptiveUIForResult(Context context, Fragment fragment, int requestCode, Class<? extends MXStackActivity> targetActivity, String fragmentClazzName, Bundle args, String tag) {
        Intent i = new Intent(context, targetActivity);
        if (!TextUtils.isEmpty(fragmentClazzName)) {
            i.putExtra("primary_fragment_clazz", fragmentClazzName);
        }

        if (null != args) {
            i.putExtra("primary_fragment_args", args);
        }

        if (!TextUtils.isEmpty(tag)) {
            i.putExtra("primary_fragment_tag", tag);
        }

        fragment.startActivityForResult(i, requestCode);
    }

    public static void showAdaptiveUIForResult(Activity activity, int requestCode, Class<? extends MXStackActivity> targetActivity, String fragmentClazzName, Bundle args, String tag) {
        // A null activity makes this a silent no-op, whereas the fragment overload above has no
        // such guard.
        if (null != activity) {
            Intent i = new Intent(activity, targetActivity);
            if (!TextUtils.isEmpty(fragmentClazzName)) {
                i.putExtra("primary_fragment_clazz", fragmentClazzName);
            }

            if (null != args) {
                i.putExtra("primary_fragment_args", args);
            }

            if (!TextUtils.isEmpty(tag)) {
                i.putExtra("primary_fragment_tag", tag);
            }

            activity.startActivityForResult(i, requestCode);
        }
    }

    public static void destroyAdaptiveUI(Context context, Fragment fragment) {
        if (null != fragment) {
            // On a tablet the fragment's own activity is left running; only the enclosing
            // StackFragment is dismissed.
            if (AndroidUtils.isTablet(context)) { //will dismiss the hosting stack fragment
                Fragment parent = fragment.getParentFragment();
                if (null != parent) {
                    // Only the parent and one level above it are searched; if neither is a
                    // StackFragment, nothing is dismissed.
                    if (!(parent instanceof StackFragment)) {
                        parent = parent.getParentFragment();
                    }
                    // dismissAllowingStateLoss avoids the IllegalStateException that dismiss
                    // throws after the host has saved its instance state.
                    if (parent instanceof StackFragment) {
                        ((StackFragment) parent).dismissAllowingStateLoss();
                    }
                }
            } else { //will finish activity
                Activity parent = fragment.getActivity();
                // On a phone, only an MXStackActivity host is finished, so a fragment living in
                // any other activity leaves it open.
                if (parent instanceof MXStackActivity) {
                    parent.finish();
                }
            }
        }
    }

    public static boolean isActionDone(int actionId, KeyEvent event) {
        // The Enter test accepts ACTION_DOWN only, so a hardware key press triggers once rather
        // than again on key-up.
        return (actionId == EditorInfo.IME_ACTION_DONE) || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN));
    }

    public static boolean isActionSend(int actionId, KeyEvent event) {
        // Enter is accepted here as well as in isActionDone, so pressing Enter satisfies both
        // checks whatever the editor's imeOptions are.
        return (actionId == EditorInfo.IME_ACTION_SEND) || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN));
    }

    /**
     * check Internet connection
     */

    public static boolean isConnectingToInternet(Context ctx) {
        ConnectivityManager connectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true on the first network in CONNECTED state, of any type; this is link state
        // and does not test whether a server can be reached.
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    public static boolean supportSMS(Context cxt) {
        boolean bRet = false;
        if (cxt != null) {
            PackageManager pkgManager = cxt.getPackageManager();
            if (pkgManager != null) {
                // Devices without a telephony radio, such as Wi-Fi-only tablets, report false, as
                // does a null context.
                bRet = pkgManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            }
        }
        return bRet;
    }

    public static String getLocalVersion(Context ctx) {
        int verCode = 0;
        String verName = "";
        try {
            // Looks up this app's own package; versionName can be null when the manifest declares
            // none.
            verName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup returns the empty string set above.
            return verName;
        }
        System.out.println("verCode" + verCode + "===verName" + verName);
        return verName;
    }

    public static boolean isKindle() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Lower-cases both build strings and looks for either literal as a substring, so matching
        // ignores case and position.
        return (manufacturer.toLowerCase().indexOf("amazon") != -1) ||
                (model.toLowerCase().indexOf("kfapwi") != -1);
    }

    /*
     * show soft keyboard
     */
    public static void showSoftKeyboard(Context context, EditText edittext) {
        if (null == context || null == edittext) {
            return;
        }

        final InputMethodManager imn = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a weak request that the system may ignore; the view normally needs
        // focus for the keyboard to appear.
        imn.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
    }

    /*
     * hide soft keyboard
     */
    public static void hideSoftKeyboard(Context context, EditText edittext) {
        if (null == context || null == edittext) {
            return;
        }

        final InputMethodManager imn = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the EditText's window, so a field that is not attached to a window
        // has no token to hide against.
        imn.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(Activity activity) {
        // A focused view is required because its window token is what gets passed to the input
        // method manager.
        if (null == activity || null == activity ||
                null == activity.getCurrentFocus()) {
            return;
        }

        final InputMethodManager imn = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it with SHOW_FORCED.
        imn.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showSoftKeyboardDelayed(final EditText edittext, long delayMillis) {
        if (null == edittext) {
            return;
        }
        // show keyboard by simulating a tap on the field
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A synthetic down and up at (0, 0) acts like a real tap, so the field takes focus
                // and raises its own keyboard.
                edittext.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                edittext.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, delayMillis);
    }

    public static void pushFragment(Activity activity, Class<? extends Fragment> targetFragmentClass, Bundle args, boolean withAnimation) {
        pushFragment(activity, targetFragmentClass, args, withAnimation, null);
    }

    public static void pushFragment(Activity activity, Fragment targetFragment, Bundle args, boolean withAnimation) {
        pushFragment(activity, targetFragment, args, withAnimation, null);
    }

    public static void pushFragment(Activity activity, Class<? extends Fragment> targetFragmentClass, Bundle args, boolean withAnimation, String tag) {
        // The fragment is created without arguments; the args are attached once, in the overload
        // it calls.
        Fragment fragment = Fragment.instantiate(activity, targetFragmentClass.getName(), null);
        pushFragment(activity, fragment, args, withAnimation, tag);
    }

    public static void pushFragment(Activity activity, Fragment targetFragment, Bundle args, boolean withAnimation, String tag) {
        if (null == activity || null == targetFragment) {
            return;
        }

        // Arguments are set before the stack check, so for a non-stack activity the fragment is
        // prepared but never shown.
        targetFragment.setArguments(args);
        if (isStackActivity(activity)) {
            ((MXStackActivity) activity).push(targetFragment, tag);
        }
    }

    public static void popFragment(Activity activity) {
        // Does nothing for an activity that is not an MXStackActivity.
        if (isStackActivity(activity)) {
            ((MXStackActivity) activity).pop();
        }
    }

    public static void destroyAdaptiveUI(Activity activity) {
        if (isStackActivity(activity)) {
            activity.finish();
            // overridePendingTransition must come right after finish to replace the exit
            // animation; passing 0, 0 removes it on tablets, while phones keep the default.
            if (AndroidUtils.isTablet(activity)) { //remove slide animation
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    public static void destroyAdaptiveUI(Activity activity, int resultCode, Intent data) {
        if (isStackActivity(activity)) {
            // setResult must come before finish for the result to reach the caller.
            activity.setResult(resultCode, data);
            activity.finish();

            if (AndroidUtils.isTablet(activity)) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    public static void destroyAdaptiveUIForResult(Activity activity, int resultCode, Intent data) {
        // Same as the previous overload, but the default exit animation is kept on every device.
        if (isStackActivity(activity)) {
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }

    public static <T> T getSystemService(Context context, String service) {
        // Unchecked cast to the type the caller assigns to: a mismatched type, such as assigning
        // the input method service to a ConnectivityManager variable, throws ClassCastException at
        // the call site.
        return (T) context.getSystemService(service);
    }

    public static void openURL(Context context, URL url) {
        // Null arguments, or a URL that ImagePathUtil cannot turn into a Uri, are skipped without
        // any message to the user.
        if (null != context && null != url) {
            Uri uri = ImagePathUtil.toUri(url);

            if (null != uri) {
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets this run from any Context; if no viewer is installed, the
                // exception is only printed to the log.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void playVideo(Context context, String path, String fileName) {
        playVideoFile(context, path, fileName);
    }

    private static void playVideoFile(Context context, String path, String fileName) {
        boolean ret = CoreDeviceUtil.playVideo(context, path, fileName);
        if (!ret) {
            // A false return from CoreDeviceUtil is the only failure signal, shown as the generic
            // Failed toast.
            showToastMessage(context, context.getString(R.string.Failed));
        }
    }

    public static void playVideo(final Context context, final String path) {
        // The extension check ignores case, so "clip.MOV" also shows the warning; playback then
        // starts only from the listener's onCancelled callback.
        if (path.toLowerCase().endsWith(".mov")) {
            MXAlertDialog.showAlert(context, context.getString(R.string.Mov_file_play_warning),
                    new MXAlertDialog.OnAlertDialogListener() {
                        @Override
                        public void onCancelled() {
                            playVideoPath(context, path);
                        }
                    });
        } else {
            playVideoPath(context, path);
        }
    }

    private static void playVideoPath(Context context, String path) {
        boolean ret = CoreDeviceUtil.playVideo(context, path);
        if (!ret) {
            showToastMessage(context, context.getString(R.string.Failed));
        }
    }

    public static void playAudio(Context context, String path) {
        // Same failure handling as video: a false return shows the Failed toast.
        boolean ret = CoreDeviceUtil.playAudio(context, path);

        if (!ret) {
            showToastMessage(context, context.getString(R.string.Failed));
        }
    }

    public static void shareText(Context context, String subject, String text) {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The chooser wraps the text/plain ACTION_SEND intent; NEW_TASK goes on the chooser so
            // a non-Activity context can start it. Null subject or text are stored as null extras.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            Intent i = Intent.createChooser(intent, context.getString(R.string.Share));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public static boolean isExitOnBackPressed() {
        return exitOnBackPressed;
    }

    public static void setExitOnBackPressed(boolean enabed) {
        exitOnBackPressed = enabed;
    }

    public static void showRootView(Activity activity) {
        // Does nothing unless the activity is an MXStackActivity.
        if (isStackActivity(activity)) {
            ((MXStackActivity) activity).showRootView();
        }
    }

    public static boolean isTopView(Activity activity, Class<? extends Fragment> viewClazz) {
        // A non-stack or null activity counts as not showing the view.
        return isStackActivity(activity) ? ((MXStackActivity) activity).isTopView(viewClazz) : false;
    }

    public static void showToastMessageCenter(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // CENTER with zero offsets places the toast in the middle of the screen instead of its
        // default position near the bottom.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastMessageCenter(Context context, int textResId) {
        Toast toast = Toast.makeText(context, textResId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    public static void showToastMessage(Context context, String message) {
        // Toast.makeText needs a Looper thread, so these toast helpers should be called from the
        // main thread.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showShortToast(Context context, int strResId) {
        Toast toast = Toast.makeText(context, strResId, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showLongToast(Context context, int strResId) {
        Toast toast = Toast.makeText(context, strResId, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showShortToast(Context context, CharSequence text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showLongToast(Context context, CharSequence text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = null;
        if (cm != null) {
            // Returns null when there is no active default network or no connectivity service, so
            // callers must check for null.
            ni = cm.getActiveNetworkInfo();
        }
        return ni;
    }

    /**
     * Uses the minimum pane width, or a third of the screen width on non-phone
     * devices when that is larger.
     */
    public static int getSlidingOrLeftPaneWidth(Context context) {
        // getDimension returns pixels as a float, and the cast drops the fraction.
        int width = (int) context.getResources().getDimension(R.dimen.left_sliding_or_pane_min_width);
        if (!AndroidUtils.isPhone(context)) {
            int[] sizeScreen = AndroidUtils.getWidthAndHeight(context);

            // The pane grows past its minimum only when a third of the first screen dimension
            // exceeds it: with a 320 px minimum, 1200 px gives 400 px, while 900 px keeps 320 px.
            if (sizeScreen[0] > width * 3) {
                width = sizeScreen[0] / 3;
            }
        }

        return width;
    }

    public static boolean isDownloadManagerEnabled(Context context) {
        // getApplicationEnabledSetting throws IllegalArgumentException when no package by that
        // name exists, and nothing here catches it.
        int flag = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");

        // Both the DEFAULT and ENABLED states pass; any disabled state fails, and so does external
        // storage that is not mounted.
        return (flag != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                flag != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER &&
                flag != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) &&
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    private static boolean isStackActivity(Activity activity) {
        // instanceof is false for null, so every helper gated by this check does nothing when
        // given a null activity.
        return (activity instanceof MXStackActivity);
    }

}
