package com.belrazo.binder.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.alritro.nest.message.im.ImUtils;
import com.alritro.stubs.StandIns;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.MXNotificationManager;

import org.junit.Test;
import org.parceler.Parcels;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/**
 * A chat notice tapped by the user: its intent opens MXRemoteNotificationActivity, which loads
 * the notice's binder and opens its chat, and closes itself; tapped before login, it just closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MXRemoteNotificationActivityTest {
    private final String[] result = new String[1];

    @Test
    public void chatNoticeOpensItsBinder() {
        StandIns.startAll();
        Application app = RuntimeEnvironment.getApplication();
        // a notice tapped before the user has logged in opens nothing, and the trampoline closes
        Intent early = new Intent().putExtra(MXNotificationHandler.ACTION_LOC_KEY, "BCA")
                .putExtra("body", "Li Si: hello");
        Activity closed = Robolectric.buildActivity(MXRemoteNotificationActivity.class,
                shadowOf(MXNotificationManager.getMXNotificationIntent(app, early, 1)).getSavedIntent()).setup().get();
        idle();
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(closed).getNextStartedActivity());
        ImUtils.getInstance().login("zhangsan", listener(), "Zhang San");
        idle();
        assertEquals("zhangsan", result[0]);
        new UserBindersInteractorImpl().createBinder("Park team", new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                result[0] = binder.getBinderId();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        idle();
        String binderId = result[0];
        assertNotNull(binderId);

        Intent notice = new Intent().putExtra(MXNotificationHandler.ACTION_LOC_KEY, "BCA")
                .putExtra(MXNotificationHandler.BOARD_ID, binderId).putExtra("body", "Li Si: hello");
        PendingIntent tap = MXNotificationManager.getMXNotificationIntent(app, notice, 1);
        Activity trampoline = Robolectric.buildActivity(MXRemoteNotificationActivity.class,
                shadowOf(tap).getSavedIntent()).setup().get();
        idle();
        assertTrue(trampoline.isFinishing());
        Intent chat = shadowOf(app).getNextStartedActivity();
        if (chat == null) {
            chat = shadowOf(trampoline).getNextStartedActivity();
        }
        assertEquals(BinderActivity.class.getName(), chat.getComponent().getClassName());
        UserBinderVO opened = Parcels.unwrap(chat.getParcelableExtra("UserBinderVO"));
        assertEquals(binderId, opened.toUserBinder().getBinderId());
    }

    private ImUtils.OptionListener listener() {
        result[0] = null;
        return new ImUtils.OptionListener() {
            @Override
            public void onSuccess(String... info) {
                result[0] = info.length > 0 ? info[0] : "";
            }

            @Override
            public void onFailure(String... info) {
                throw new AssertionError(Arrays.toString(info));
            }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
