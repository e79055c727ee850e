package com.alritro.nest.message.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;

import com.alritro.nest.WelcomeActivity;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.park.R;
import com.alritro.model.User;
import com.alritro.park.MXPushIntentService;
import com.alritro.park.Wait;
import com.alritro.stubs.StandIns;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.notification.MXPushBaseIntentService;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.obvivex.betalksdk.BTAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The portal login leads to the chat SDK's: the app starts (RmadApplication registers the SDK through
 * ImUtils), the welcome screen registers the device, the user logs in to the portal, and the main
 * screen links the chat account through ImUtils and the betalksdk facade; then the Message tab's calls
 * (chats, a meet, a session deleted), a notice shown by the app's push service, and the sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class ImUtilsTest {
    private final List<String> results = new ArrayList<>();
    private Activity current;
    /** the portal's screens are opened as they start; the chat SDK's are only looked at */
    private final List<Intent> started = new ArrayList<>();

    /** Runs the main looper until the condition holds, opening each activity that the current one starts. */
    private void runUntil(java.util.concurrent.Callable<Boolean> done) {
        Wait.until("a condition", done, () -> {
            Wait.step(100, 30).run();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && current != null) {
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next != null && !next.getComponent().getClassName().startsWith("com.alritro.")) {
                started.add(next);
            } else if (next != null) {
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
        });
    }

    private ImUtils.OptionListener collect() {
        return new ImUtils.OptionListener() {
            @Override
            public void onSuccess(String... info) {
                results.add("ok");
            }

            @Override
            public void onFailure(String... info) {
                results.add("failed " + info[0]);
            }
        };
    }

    /** The start, registration and the portal login as the user types it; the main screen links the chat account. */
    private void portalLogin() throws Exception {
        StandIns.startAll();
        current = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        runUntil(() -> current.findViewById(R.id.login_user_id_edit) != null);
        ((EditText) current.findViewById(R.id.login_user_id_edit)).setText("zhangsan");
        ((EditText) current.findViewById(R.id.login_passwd_edit)).setText("123456");
        current.findViewById(R.id.login_login_btn).performClick();
        runUntil(() -> !ImUtils.getInstance().getToken().isEmpty());
    }

    @Test
    public void portalLoginLinksTheChatAccountThatMakesChatsAndMeetsAndExitUnlinks() throws Exception {
        portalLogin();
        assertTrue(BTAccountManager.getInstance().isLinked());
        assertEquals(0, ImUtils.getInstance().getSessionList().size());

        final List<String> changes = new ArrayList<>();
        ImUtils.getInstance().setOnSessionChangeListener(new ImUtils.SessionChangeListener() {
            @Override
            public void onCreate(MessageItem messageItem) {
                changes.add("created " + messageItem.getId());
            }

            @Override
            public void onUpdate(MessageItem messageItem) {
            }

            @Override
            public void onDelete(MessageItem messageItem) {
                changes.add("deleted " + messageItem.getId());
            }
        });
        ImUtils.getInstance().createIndividualChat("nid-" + UUID.randomUUID(), collect());
        runUntil(() -> !results.isEmpty());
        assertEquals("[ok]", results.toString());
        assertEquals(BinderActivity.class.getName(), started.get(0).getComponent().getClassName());
        List<MessageItem> sessions = ImUtils.getInstance().getSessionList();
        assertEquals(1, sessions.size());
        assertEquals(0, sessions.get(0).getType());
        assertTrue(changes.contains("created " + sessions.get(0).getId()));

        assertEquals(ImUtils.DELETE_OK, ImUtils.getInstance().deleteLocalSession(sessions.get(0).getId()));
        runUntil(() -> changes.contains("deleted " + sessions.get(0).getId()));
        assertEquals(0, ImUtils.getInstance().getSessionList().size());

        ImUtils.getInstance().createChat("Park team", Arrays.asList("nid-" + UUID.randomUUID(), "nid-" + UUID.randomUUID()),
                collect());
        runUntil(() -> results.size() > 1);
        assertEquals("[ok, ok]", results.toString());
        MessageItem chat = ImUtils.getInstance().getSessionList().get(0);
        assertEquals("Park team", chat.getTopic());

        User lisi = new User();
        lisi.setUserNID("nid-" + UUID.randomUUID());
        lisi.setName("Li Si");
        ImUtils.getInstance().openMeeting(Collections.singletonList(lisi), collect());
        runUntil(() -> results.size() > 2);
        assertEquals("[ok, ok, ok]", results.toString());
        assertTrue(LiveMeetActivity.class.isAssignableFrom(Class.forName(started.get(started.size() - 1).getComponent().getClassName())));

        // a notice of the chat, as the notice service hands it to the app's push service
        Intent push = new Intent(MXPushBaseIntentService.ACTION_RECEIVE).putExtra("belrazo", "")
                .putExtra("board_id", chat.getId()).putExtra("arg3", "Park team").putExtra("body", "Li Si: hello");
        push.setClassName(RuntimeEnvironment.getApplication(), "com.alritro.park.MXPushIntentService");
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveService(push, 0) != null);
        Robolectric.buildIntentService(MXPushIntentService.class, push).create().startCommand(0, 1);
        NotificationManager notices = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        runUntil(() -> shadowOf(notices).size() > 0);
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("Park team", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Li Si: hello", notice.extras.getString(Notification.EXTRA_TEXT));

        String zhangsan = MyProfileInteractorImpl.getInstance().getCurrentUser().getObjectId();
        ImUtils.getInstance().exit();
        runUntil(() -> !BTAccountManager.getInstance().isLinked());
        assertEquals("", ImUtils.getInstance().getToken());
        assertEquals(0, ImUtils.getInstance().getSessionList().size());

        // another user in the same process: the settings' profile is theirs
        ImUtils.getInstance().login("nid-" + UUID.randomUUID(), collect(), "Wang Wu");
        runUntil(() -> results.size() > 3);
        assertEquals("[ok, ok, ok, ok]", results.toString());
        String wangwu = MyProfileInteractorImpl.getInstance().getCurrentUser().getObjectId();
        assertEquals(SdkFactory.getBinderSdk().getUserId(), wangwu);
        assertFalse(zhangsan.equals(wangwu));
    }
}
