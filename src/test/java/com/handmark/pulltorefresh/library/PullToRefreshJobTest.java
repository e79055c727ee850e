package com.handmark.pulltorefresh.library;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.stubs.StandIns;
import com.alritro.stubs.door.DoorServer;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.ov.opendoor.R;
import com.ov.opendoor.meilin.activity.DoorTesting;
import com.ov.opendoor.meilin.activity.OpenDoorKActivity;
import com.ov.opendoor.meilin.activity.YaoShiLieBiaoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The door key list (built from the PullToRefresh apklib): pulling it down loads the keys anew. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = DoorTesting.DoorApWifi.class)
public class PullToRefreshJobTest {

    @Before
    public void setUp() {
        StandIns.startAll();
    }

    public static void pullDown(PullToRefreshListView view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= view.getHeight() - 10; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, view.getHeight() - 10, 0));
    }

    @Test
    public void pullingTheKeyListDownShowsANewlyIssuedKey() throws Exception {
        DoorTesting.issuePublicDoorKey();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenDoorKActivity.class)
                .putExtra("community_id", "p-1");
        OpenDoorKActivity door = Robolectric.buildActivity(OpenDoorKActivity.class, intent).setup().get();
        final TextView title = (TextView) door.findViewById(R.id.tv_dangqianshebei);
        DoorTesting.await(() -> title.getText().toString().startsWith("自动开门已开启"));
        door.findViewById(R.id.rl_yaoshiliebiao).performClick();
        Intent request = shadowOf(door).getNextStartedActivityForResult().intent;

        ActivityController<YaoShiLieBiaoActivity> screen = Robolectric.buildActivity(YaoShiLieBiaoActivity.class, request).setup();
        YaoShiLieBiaoActivity list = screen.get();
        final PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.yaoshiliebiaolist);
        final ListView keys = pull.getRefreshableView();
        DoorTesting.await(() -> ChatJobs.rows(keys).contains("东门") && !pull.isRefreshing());

        DoorTesting.issueKeys("单元门");
        synchronized (DoorServer.class) { // the server answers once the list has shown its loading
            pullDown(pull);
            DoorTesting.await(() -> !keys.isLayoutRequested());
            // the old keys go while the new ones load: a tap on one read past the emptied list
            assertFalse(ChatJobs.rows(keys).contains("东门"));
        }
        // the new unit doors' keys show
        DoorTesting.await(() -> ChatJobs.rows(keys).contains("1栋1单元") && !pull.isRefreshing());
        // back on the screen, likewise
        synchronized (DoorServer.class) {
            screen.pause().resume();
            DoorTesting.await(() -> !keys.isLayoutRequested());
            assertFalse(ChatJobs.rows(keys).contains("东门"));
        }
        DoorTesting.await(() -> ChatJobs.rows(keys).contains("1栋1单元") && !pull.isRefreshing());
    }
}
