package com.alritro.nest.message;

import static com.alritro.nest.AppDriver.back;
import static com.alritro.nest.AppDriver.follow;
import static com.alritro.nest.AppDriver.login;
import static com.alritro.nest.AppDriver.settle;
import static com.alritro.nest.AppDriver.shows;
import static com.alritro.nest.AppDriver.tab;
import static com.alritro.nest.AppDriver.tap;
import static com.alritro.nest.AppDriver.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.nest.AppDriver;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.MessageDetailActivity;
import com.alritro.nest.message.activity.MessageDetailFileListActivity;
import com.alritro.nest.message.activity.MessageDetailImageActivity;
import com.alritro.nest.message.activity.MessageDetailMediaActivity;
import com.alritro.nest.message.activity.MessageListActivity;
import com.alritro.nest.message.activity.MessageSettingsActivity;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.park.R;
import com.alritro.park.start.ParkServer;
import com.alritro.stubs.portal.FeatureState;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The message jobs after a real login: the Message tab's module rows, a module's list, each kind
 * of detail, the module's settings, then a push message and a remote command from the portal.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    private static final String HOST = "http://127.0.0.1:18080";

    private static <T extends Activity> void opens(MessageListActivity list, String title, Class<T> type) {
        tap(list, title);
        back(follow(list, type), list);
    }

    @Test
    public void modulesListsDetailsSettingsAPushAndACommand() {
        FeatureState box = FeatureState.get();
        // the seeded voice message's sound, as the host's media player knows it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HOST + "/talk.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity main = login();

        tab(main, R.id.main_meeting);
        shows(main.getWindow().getDecorView(), "Park news");
        // a module's row is a list row: its icon beside its name
        View name = shows(main.getWindow().getDecorView(), main.getString(R.string.module_infoMsg));
        View row = name;
        while (row.findViewById(R.id.msg_icon) == null) {
            row = (View) row.getParent();
        }
        View icon = row.findViewById(R.id.msg_icon);
        until("the icon beside the name", () -> AppDriver.seen(icon));
        int[] iconAt = new int[2];
        int[] nameAt = new int[2];
        icon.getLocationInWindow(iconAt);
        name.getLocationInWindow(nameAt);
        assertTrue(nameAt[0] >= iconAt[0] + icon.getWidth() && nameAt[1] < iconAt[1] + icon.getHeight());
        tap(main, main.getString(R.string.module_infoMsg));
        MessageListActivity news = follow(main, MessageListActivity.class);
        opens(news, "Park photos", MessageDetailImageActivity.class);
        opens(news, "Park news", MessageDetailActivity.class);
        back(news, main);
        tap(main, main.getString(R.string.module_noticeMsg));
        MessageListActivity list = follow(main, MessageListActivity.class);
        opens(list, "Director's talk", MessageDetailMediaActivity.class);
        opens(list, "Power maintenance", MessageDetailFileListActivity.class);
        // a detail copies out the PDF viewer package bundled in the assets, for the PDFs it downloads
        until("the PDF viewer", () -> new File(FilePathUtil.getDefaultConfigPath(list) + "muPDFViewer.apk").exists());

        list.findViewById(R.id.title_right).performClick();
        MessageSettingsActivity settings = follow(list, MessageSettingsActivity.class);
        ((Switch) settings.findViewById(R.id.message_without_interruption)).setChecked(true);
        ((Switch) settings.findViewById(R.id.chat_on_top)).setChecked(true);
        MessageItem item = MessageItemDao.getInstance(settings).getMessageItemById("noticeMsg", "N/A");
        assertFalse(item.isAlert());
        assertTrue(item.getSetTopTime() > 0);
        back(settings, list);
        back(list, main);
        // a topic with no stored item keeps its setting under its module and topic
        MessageSettingsActivity fresh = AppDriver.open(new Intent(main, MessageSettingsActivity.class)
                .putExtra("module", "noticeMsg").putExtra("topic", "T-9"));
        ((Switch) fresh.findViewById(R.id.message_without_interruption)).setChecked(true);
        assertFalse(MessageItemDao.getInstance(fresh).getMessageItemById("noticeMsg", "T-9").isAlert());
        fresh.finish();

        // the portal queues remote commands (signed in on another device, reset password) and pushes a new notice
        box.command("u-1", 70009, null).deviceModel = ParkServer.OTHER_PHONE;
        box.command("u-1", 70002, null);
        FeatureState.Message pushed = box.post("u-1", "noticeMsg", "text", "Gate closed", "The east gate is closed today");
        pushed.msgUrl = HOST + "/home.html";
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.nq.hpns.android.intent.RECEIVE")
                .putExtra("message", "msg://push?t=msg&msgId=" + pushed.messageId + "&title=Gate%20closed&msgType=text&topic=N/A&module=noticeMsg"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until("the notification", () -> shadowOf(notifications).size() == 1);
        Intent open = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        MessageListActivity fromPush = AppDriver.open(open);
        assertNotNull(follow(fromPush, MessageDetailActivity.class));

        Dialog reset = resetPasswordDialog(main);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && AppDriver.texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Your account, at ")
                        && t.endsWith(" on " + ParkServer.OTHER_PHONE + main.getString(R.string.other_device_login)))));
        // the commands reach the main screen as the app's own broadcasts: their receivers take none from other apps
        for (String action : new String[] {"com_alritro_nest_message_MessageCommand_update_config",
                "com_alritro_nest_message_MessageCommand_clear_data", MainActivity.HANDLE_DOT, MainActivity.REST_PASSWORD,
                MainActivity.LOGINONOTHERDEVICE}) {
            assertTrue(action, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                    .filter(r -> r.intentFilter.hasAction(action)).allMatch(r -> (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        }
        // the reset-password dialog's Exit leaves for the login screen
        reset.findViewById(R.id.confirm).performClick();
        assertNotNull(follow(main, LoginActivity.class));
        assertTrue(main.isFinishing());
    }

    private static Dialog resetPasswordDialog(MainActivity main) {
        Dialog[] shown = new Dialog[1];
        until("the reset-password dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && AppDriver.text(d.getWindow().getDecorView(), main.getString(R.string.exit_must)) != null) {
                shown[0] = d;
            }
            return shown[0] != null;
        });
        return shown[0];
    }
}
