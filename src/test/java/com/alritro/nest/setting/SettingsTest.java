package com.alritro.nest.setting;

import static com.alritro.nest.AppDriver.seen;
import static com.alritro.nest.ShellRun.follow;
import static com.alritro.nest.ShellRun.login;
import static com.alritro.nest.ShellRun.settle;
import static com.alritro.nest.ShellRun.tap;
import static com.alritro.nest.ShellRun.texts;
import static com.alritro.nest.ShellRun.type;
import static com.alritro.nest.ShellRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.webkit.WebView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.alritro.nest.NSIMService;
import com.alritro.nest.ShellRun;
import com.alritro.nest.WelcomeActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.login.activity.ModifyPasswordActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.activity.AboutAppActivity;
import com.alritro.nest.setting.activity.AppFunctionIntroduction;
import com.alritro.nest.setting.activity.BackupActivity;
import com.alritro.nest.setting.activity.BackupRecoverActivity;
import com.alritro.nest.setting.activity.CheckVersionActivity;
import com.alritro.nest.setting.activity.DigitalPasswordSetActivity;
import com.alritro.nest.setting.activity.FeedbackActivity;
import com.alritro.nest.setting.activity.GesturePasswordSetActivity;
import com.alritro.nest.setting.activity.IndividuationActivity;
import com.alritro.nest.setting.activity.LanguageActivity;
import com.alritro.nest.setting.activity.LocalePasswordActivity;
import com.alritro.nest.setting.activity.NetConfigActivity;
import com.alritro.nest.setting.activity.NewBackupActivity;
import com.alritro.nest.setting.activity.NewsNotifyActivity;
import com.alritro.nest.setting.activity.RecoverActivity;
import com.alritro.nest.setting.activity.SafeDefendActivity;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.nest.setting.activity.StoreManageActivity;
import com.alritro.nest.setting.activity.TextSizeActivity;
import com.alritro.park.R;
import com.alritro.park.start.PhoneServices;
import com.alritro.stubs.portal.PortalState;
import com.alritro.util.MD5;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Mine → Settings after a real login: each settings screen's job. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * One run of the app (a process keeps its login state, so the jobs follow each other as a
     * user would do them): each settings screen from Mine → Settings, then log out, log in again
     * with the changed password, change the text size and the language.
     */
    @Test
    public void theSettingsJobs() throws Exception {
        MainActivity main = login("lisi", "123456");
        SettingsActivity settings = settings(main);
        notificationsCanBeTurnedOff(settings);
        safetyBindsThePhoneAndChangesThePassword(settings);
        aLocalLockIsAskedForAfterAMinuteAway(main, settings);
        netConfigShowsAndProbesThePortal(settings);
        storageClearsTheCache(settings);
        aBackupIsKeptInTheFileCentreAndRestored(settings);
        aboutShowsTheIntroductionTakesFeedbackAndChecksTheVersion(settings);
        logOutEndsTheSession(main, settings);
        WelcomeActivity restarted = aLargerTextSizeIsKeptAndTheAppRestarts(settings(login("lisi", "ls2468")));
        aNewLanguageIsKeptAndTheAppRestarts(settings(follow(restarted, MainActivity.class)));
    }

    private static SettingsActivity settings(MainActivity main) throws InterruptedException {
        tap(main, R.id.main_mine);
        settle(300);
        tap(main, R.id.button_settings);
        return follow(main, SettingsActivity.class);
    }

    private static void toast(int text) throws InterruptedException {
        String expected = org.robolectric.RuntimeEnvironment.getApplication().getString(text);
        until("toast " + expected, () -> expected.contentEquals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm).performClick();
    }

    private static void notificationsCanBeTurnedOff(SettingsActivity settings) throws Exception {
        tap(settings, R.id.settings_news_notify);
        NewsNotifyActivity notify = follow(settings, NewsNotifyActivity.class);
        Switch on = notify.findViewById(R.id.news_notify_notify);
        assertTrue(on.isChecked());
        on.performClick();
        assertFalse(SharePreferenceUtil.getInstance(notify).isNewsNotify());
        // the sound it turns off goes out of reach with it, so it stays off
        assertFalse(seen(notify.findViewById(R.id.news_notify_sound)) || SharePreferenceUtil.getInstance(notify).isSound());
    }

    private static void safetyBindsThePhoneAndChangesThePassword(SettingsActivity settings) throws Exception {
        tap(settings, R.id.settings_safe_defend);
        SafeDefendActivity safe = follow(settings, SafeDefendActivity.class);
        ((Switch) safe.findViewById(R.id.safe_defend_bind_phone)).setChecked(true);
        until("the phone is bound", () -> SharePreferenceUtil.getInstance(safe).isBindCurrenPhone());
        assertTrue(PortalState.get().userByName("lisi").bindPhone);

        tap(safe, R.id.safe_defend_change_password);
        ModifyPasswordActivity change = follow(safe, ModifyPasswordActivity.class);
        type(change, R.id.et_old_pwd, "000000");
        type(change, R.id.et_new_pwd, "ls2468");
        type(change, R.id.et_verify_pwd, "ls2468");
        // each field's Clear sits beside it, Confirm under the fields
        View clear = change.findViewById(R.id.button_password_verify_clear);
        View confirm = change.findViewById(R.id.next);
        until("Clear beside the field", () -> seen(clear) && seen(confirm));
        assertTrue(clear.getParent() == change.findViewById(R.id.et_verify_pwd).getParent());
        assertTrue(confirm.getTop() >= ((View) clear.getParent()).getBottom());
        tap(change, R.id.next);
        until("the refusal", () -> "1008:old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(change, R.id.et_old_pwd, "123456");
        tap(change, R.id.next);
        toast(R.string.modify_pwd_success);
        assertEquals(MD5.MD5Hashing("ls2468"), PortalState.get().userByName("lisi").passwordMd5);
    }

    private static void fourDigits(DigitalPasswordSetActivity digital, String code) {
        int[] boxes = { R.id.locale_password_digital_edittext_one, R.id.locale_password_digital_edittext_two,
                R.id.locale_password_digital_edittext_three, R.id.locale_password_digital_edittext_four };
        for (int i = 0; i < 4; i++) {
            type(digital, boxes[i], code.substring(i, i + 1));
        }
    }

    /** Draws the points (0-8, row by row) on the gesture lock's grid. */
    private static void draw(Activity screen, int... points) throws Exception {
        settle(200);
        View lock = screen.findViewById(R.id.settings_password_gesture_view);
        float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        assertTrue(cell > 0);
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell * (p % 3 + 0.5f), cell * (p / 3 + 0.5f), 0));
        }
    }

    /** The app stays in the background for more than a minute (its stored stop time is set back), then comes back. */
    static void aMinuteAway(MainActivity main) {
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(main);
        phone.callActivityOnStop(main);
        ReflectionHelpers.setField(main.getApplication(), "mStopDate", new Date(System.currentTimeMillis() - 61_000));
        phone.callActivityOnRestart(main);
        phone.callActivityOnStart(main);
        phone.callActivityOnResume(main);
    }

    private static void aLocalLockIsAskedForAfterAMinuteAway(MainActivity main, SettingsActivity settings) throws Exception {
        tap(settings, R.id.settings_safe_defend);
        SafeDefendActivity safe = follow(settings, SafeDefendActivity.class);
        Switch locked = safe.findViewById(R.id.safe_defend_locale_password);
        locked.setChecked(true);
        LocalePasswordActivity kinds = follow(safe, LocalePasswordActivity.class);
        tap(kinds, R.id.locale_password_digital);
        DigitalPasswordSetActivity set = follow(kinds, DigitalPasswordSetActivity.class);
        fourDigits(set, "2580");
        fourDigits(set, "2580");
        assertTrue(set.isFinishing());
        assertEquals(1, SharePreferenceUtil.getInstance(set).getLocalePasswordType());

        aMinuteAway(main);
        DigitalPasswordSetActivity lock = follow(main, DigitalPasswordSetActivity.class);
        fourDigits(lock, "1111");
        assertFalse(lock.isFinishing());
        fourDigits(lock, "2580");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

        // the digital lock off (its code asked first), a gesture instead
        locked.setChecked(false);
        Intent off = shadowOf(safe).peekNextStartedActivityForResult().intent;
        DigitalPasswordSetActivity check = follow(safe, DigitalPasswordSetActivity.class);
        fourDigits(check, "2580");
        shadowOf(safe).receiveResult(off, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        assertEquals(0, SharePreferenceUtil.getInstance(safe).getLocalePasswordType());
        locked.setChecked(true);
        kinds = follow(safe, LocalePasswordActivity.class);
        tap(kinds, R.id.locale_password_guesture);
        GesturePasswordSetActivity gesture = follow(kinds, GesturePasswordSetActivity.class);
        draw(gesture, 0, 3, 6, 7);
        draw(gesture, 0, 3, 6, 7);
        assertTrue(gesture.isFinishing());
        assertEquals(2, SharePreferenceUtil.getInstance(safe).getLocalePasswordType());

        aMinuteAway(main);
        GesturePasswordSetActivity gestureLock = follow(main, GesturePasswordSetActivity.class);
        draw(gestureLock, 0, 1, 2, 5);
        assertFalse(gestureLock.isFinishing());
        draw(gestureLock, 0, 3, 6, 7);
        assertTrue(gestureLock.isFinishing());
    }

    private static WelcomeActivity aLargerTextSizeIsKeptAndTheAppRestarts(SettingsActivity settings) throws Exception {
        tap(settings, R.id.settings_individuation);
        IndividuationActivity individuation = follow(settings, IndividuationActivity.class);
        // the row shows its label and its value, and takes the finger
        View row = individuation.findViewById(R.id.individuation_textsize_rl);
        until("the text size row", () -> seen(row) && texts(row).contains(individuation.getString(R.string.text_size_m)));
        tap(individuation, R.id.individuation_textsize_rl);
        TextSizeActivity size = follow(individuation, TextSizeActivity.class);
        TextView demo = size.findViewById(R.id.text_size_demo);
        float standard = demo.getTextSize();
        size.findViewById(R.id.rb_l).performClick();
        assertEquals(standard + 10, demo.getTextSize(), 0.5f);
        tap(size, R.id.title_right);
        WelcomeActivity welcome = follow(size, WelcomeActivity.class);
        assertEquals(3, SharePreferenceUtil.getInstance(welcome).getTextSizeMode());
        assertEquals(1.2f, welcome.getResources().getConfiguration().fontScale, 0.01f);
        return welcome;
    }

    private static void aNewLanguageIsKeptAndTheAppRestarts(SettingsActivity settings) throws Exception {
        tap(settings, R.id.settings_individuation);
        IndividuationActivity individuation = follow(settings, IndividuationActivity.class);
        tap(individuation, R.id.individuation_language_rl);
        LanguageActivity language = follow(individuation, LanguageActivity.class);
        language.findViewById(R.id.rb_e).performClick();
        tap(language, R.id.title_right);
        follow(language, WelcomeActivity.class);
        assertEquals("language_en", SharePreferenceUtil.getInstance(language).getLanguageMode());
    }

    private static void netConfigShowsAndProbesThePortal(SettingsActivity settings) throws Exception {
        tap(settings, R.id.settings_net_configure);
        NetConfigActivity net = follow(settings, NetConfigActivity.class);
        assertEquals("127.0.0.1", ((EditText) net.findViewById(R.id.net_config_ip_app)).getText().toString());
        assertEquals("18080", ((EditText) net.findViewById(R.id.net_config_port_app)).getText().toString());
        tap(net, R.id.net_config_begin_test_app);
        TextView result = net.findViewById(R.id.net_config_result_app);
        until("the portal answers", () -> net.getString(R.string.net_normal).contentEquals(result.getText()));
    }

    private static void storageClearsTheCache(SettingsActivity settings) throws Exception {
        tap(settings, R.id.settings_storage_manage);
        StoreManageActivity store = follow(settings, StoreManageActivity.class);
        tap(store, R.id.store_manage_clean_cache);
        confirmDialog();
        toast(R.string.toast_clean_cache_success);
    }

    private static void aBackupIsKeptInTheFileCentreAndRestored(SettingsActivity settings) throws Exception {
        // the app's bound services, handed to it as the system would
        PhoneServices.host();
        tap(settings, R.id.settings_storage_manage);
        StoreManageActivity store = follow(settings, StoreManageActivity.class);
        tap(store, R.id.store_manage_backup_recover);
        BackupRecoverActivity backups = follow(store, BackupRecoverActivity.class);
        tap(backups, R.id.backup_recover_new);
        BackupActivity backup = follow(backups, BackupActivity.class);
        ((CheckBox) backup.findViewById(R.id.backup_document_checkbox)).setChecked(true);
        ((CheckBox) backup.findViewById(R.id.backup_application_checkbox)).setChecked(true);
        tap(backup, R.id.backup_recover_new);
        NewBackupActivity made = follow(backup, NewBackupActivity.class);
        toast(R.string.backup_success);
        // each part's row shows its check box, checked once its upload is done
        CheckBox documents = made.findViewById(R.id.new_backup_document_layout).findViewById(R.id.backup_document_checkbox);
        until("the documents row checked", () -> seen(documents) && documents.isChecked());
        assertEquals(1, PortalState.get().backups.size());

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(backups);
        ListView list = backups.findViewById(R.id.backup_recover_listview);
        until("the backup is listed", () -> texts(list).contains("\n1 KB\n"));
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        confirmDialog();
        follow(backups, RecoverActivity.class);
        until("restored", () -> MainActivity.isRecover);
    }

    private static void aboutShowsTheIntroductionTakesFeedbackAndChecksTheVersion(SettingsActivity settings) throws Exception {
        tap(settings, R.id.settings_title_aboutapp);
        AboutAppActivity about = follow(settings, AboutAppActivity.class);

        tap(about, R.id.button_function_introduces);
        AppFunctionIntroduction intro = follow(about, AppFunctionIntroduction.class);
        WebView page = intro.findViewById(R.id.app_function_introduction);
        until("the introduction is shown", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null
                && shadowOf(page).getLastLoadDataWithBaseURL().data.contains("The Alritro park portal."));

        tap(about, R.id.button_app_feedback);
        FeedbackActivity feedback = follow(about, FeedbackActivity.class);
        type(feedback, R.id.edittext_feedback_description, "The lift in Building 2 is slow.");
        tap(feedback, R.id.title_right);
        toast(R.string.toast_commit_success);
        // the page's own Submit sends as the title's Send does
        ShadowToast.reset();
        type(feedback, R.id.edittext_feedback_description, "The gate reader is down.");
        tap(feedback, R.id.button_feedback_commit);
        toast(R.string.toast_commit_success);
        int kept = 0;
        for (String[] f : PortalState.get().feedback) {
            kept += "The lift in Building 2 is slow.".equals(f[2]) || "The gate reader is down.".equals(f[2]) ? 1 : 0;
        }
        assertEquals(2, kept);

        tap(about, R.id.button_app_update);
        CheckVersionActivity version = follow(about, CheckVersionActivity.class);
        TextView result = version.findViewById(R.id.text_version_result);
        until("the version is checked", () -> result.getText().length() > 0);
    }

    private static void logOutEndsTheSession(MainActivity main, SettingsActivity settings) throws Exception {
        String ticket = NSIMService.getInstance(main).getSSoTicket();
        tap(settings, R.id.button_logout);
        confirmDialog();
        until("logged out", main::isFinishing);
        assertTrue(settings.isFinishing());
        assertNull(PortalState.get().userOfTicket(ticket));
    }
}
