package com.ov.opendoor.meilin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.AppDriver;
import com.alritro.stubs.StandIns;
import com.alritro.stubs.door.DoorServer;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.handmark.pulltorefresh.library.PullToRefreshJobTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ov.opendoor.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoorScreensTest {
    private OpenDoorKActivity door;

    @Before
    public void setUp() {
        StandIns.startAll();
        Application app = RuntimeEnvironment.getApplication();
        door = Robolectric.buildActivity(OpenDoorKActivity.class,
                new Intent(app, OpenDoorKActivity.class).putExtra("community_id", "p-1")).setup().get();
    }

    /** Clicks a door screen entry and starts the screen it opens. */
    private <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void appliesForAKeyAndSeesTheApplicationsAndTheOpenRecords() throws Exception {
        ShenQingYaoShiActivity apply = open(door, R.id.ll_shenqingyaoshi, ShenQingYaoShiActivity.class);
        type(apply, R.id.et_name, "张三");
        type(apply, R.id.et_phone, "13800000000");
        type(apply, R.id.tv_yinghangkanema, "一号小区");
        apply.findViewById(R.id.tv_gonggongmen).performClick();
        apply.findViewById(R.id.shenqingtixian).performClick();
        DoorTesting.await(() -> shadowOf(apply).peekNextStartedActivity() != null);
        ShenQingJiLuActivity applications = Robolectric.buildActivity(ShenQingJiLuActivity.class,
                shadowOf(apply).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) applications.findViewById(R.id.qingqiu_liebiao);
        // the application shows, pending
        DoorTesting.await(() -> AppDriver.texts(list).contains("张三") && AppDriver.texts(list).contains("审核中"));
        JSONArray mine = DoorTesting.post("module", "sde", "action", "get_sdkey_apply_list", "user_id", "",
                "community_id", "p-1").getJSONArray("return_data");
        assertTrue(mine.toString().contains("\"true_name\":\"张三\""));

        String token = DoorTesting.post("module", "sde", "action", "get_save_token").getJSONObject("return_data").getString("save_token");
        DoorTesting.post("module", "sde", "action", "open_log_submit", "user_id", "", "subd[save_token]", token,
                "subd[door_eq_id]", "d2", "subd[is_success]", "Y", "subd[community_id]", "p-1");
        KaiMenJiLuActivity records = open(door, R.id.ll_kaimen, KaiMenJiLuActivity.class);
        RecyclerView logs = (RecyclerView) records.findViewById(R.id.qingqiu_liebiao);
        DoorTesting.await(() -> AppDriver.texts(logs).contains("1栋1单元") && AppDriver.texts(logs).contains("成功"));

        // offline, both record screens stop their loading spinner
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        KaiMenJiLuActivity offlineRecords = open(door, R.id.ll_kaimen, KaiMenJiLuActivity.class);
        assertFalse(((SwipeRefreshLayout) offlineRecords.findViewById(R.id.sr_shuxin)).isRefreshing());
        ShenQingJiLuActivity offlineApplications = Robolectric.buildActivity(ShenQingJiLuActivity.class,
                new Intent(apply, ShenQingJiLuActivity.class)).setup().get();
        assertFalse(((SwipeRefreshLayout) offlineApplications.findViewById(R.id.sr_shuxin)).isRefreshing());
    }

    @Test
    public void makesAVisitorPassSharesItBySmsAndListsTheHistory() throws Exception {
        VisitorPasses passes = open(door, R.id.ll_fangketongxing, VisitorPasses.class);
        type(passes, R.id.person, "李四");
        type(passes, R.id.iphone, "13900000000");
        type(passes, R.id.community_id, "p-1");
        type(passes, R.id.community_name, "一号小区");
        type(passes, R.id.room_id, "r101");
        type(passes, R.id.room_address, "1栋101");
        passes.findViewById(R.id.shengcheng).performClick();
        DoorTesting.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.yanzhengma) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.yanzhengma)).length() == 6);
        Dialog pass = ShadowDialog.getLatestDialog();
        // the pass's QR picture, fetched from its URL
        ImageView qr = (ImageView) pass.findViewById(R.id.tu);
        DoorTesting.await(() -> qr.getDrawable() != null);
        // on a 320x470 screen the whole pass is seen, scrolled down to its used times
        TextView times = (TextView) pass.findViewById(R.id.cishu);
        times.requestRectangleOnScreen(new Rect(0, 0, times.getWidth(), times.getHeight()), true);
        AppDriver.settle(300);
        assertEquals("1次", times.getText().toString());
        assertTrue(AppDriver.seen(times));
        pass.findViewById(R.id.fenxiang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.app_duanxin).performClick();
        Intent sms = shadowOf(passes).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("/qr/"));

        VisitorPasserHistory history = open(passes, R.id.lishi, VisitorPasserHistory.class);
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.listview)).getRefreshableView();
        DoorTesting.await(() -> ChatJobs.rows(list).toString().contains("李四  13900000000"));
        // pulled down, the old passes go while they load anew (the server held): a tap on one read past the emptied list
        PullToRefreshListView pull = (PullToRefreshListView) history.findViewById(R.id.listview);
        synchronized (DoorServer.class) {
            PullToRefreshJobTest.pullDown(pull);
            DoorTesting.await(() -> !list.isLayoutRequested());
            assertFalse(ChatJobs.rows(list).toString().contains("李四  13900000000"));
        }
        DoorTesting.await(() -> ChatJobs.rows(list).toString().contains("李四  13900000000") && !pull.isRefreshing());
    }

    @Test
    public void offlineTheVisitorHistoryAndTheKeyListStopTheirLoadingSpinner() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Robolectric.buildActivity(VisitorPasserHistory.class, new Intent(door, VisitorPasserHistory.class)).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Robolectric.buildActivity(YaoShiLieBiaoActivity.class, new Intent(door, YaoShiLieBiaoActivity.class)).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void turningAutoOpenOffKeepsTheDoorScreenFromLoadingKeys() {
        ZhinengshebeiSettingActivity settings = open(door, R.id.setting, ZhinengshebeiSettingActivity.class);
        settings.findViewById(R.id.img1).performClick();
        OpenDoorKActivity again = Robolectric.buildActivity(OpenDoorKActivity.class,
                new Intent(settings, OpenDoorKActivity.class).putExtra("community_id", "p-1")).setup().get();
        assertEquals("自动开门已关闭,点击此处选择钥匙",
                ((TextView) again.findViewById(R.id.tv_dangqianshebei)).getText().toString());
    }
}
