package com.ov.opendoor.meilin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.alritro.park.start.Phone;
import com.alritro.stubs.StandIns;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.ov.opendoor.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = DoorTesting.DoorApWifi.class)
public class OpenDoorKActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandIns.startAll();
        context = RuntimeEnvironment.getApplication();
        Phone.accelerometer();
    }

    private void shake() {
        Phone.shake();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
    }

    private OpenDoorKActivity doorScreen() throws Exception {
        Intent intent = new Intent(context, OpenDoorKActivity.class).putExtra("community_id", "p-1");
        OpenDoorKActivity door = Robolectric.buildActivity(OpenDoorKActivity.class, intent).setup().get();
        final TextView title = (TextView) door.findViewById(R.id.tv_dangqianshebei);
        DoorTesting.await(() -> title.getText().toString().startsWith("自动开门已开启"));
        return door;
    }

    @Test
    public void choosesAKeyFromTheKeyList() throws Exception {
        DoorTesting.issuePublicDoorKey();
        OpenDoorKActivity door = doorScreen();
        door.findViewById(R.id.rl_yaoshiliebiao).performClick();
        ShadowActivity.IntentForResult request = shadowOf(door).getNextStartedActivityForResult();
        YaoShiLieBiaoActivity list = Robolectric.buildActivity(YaoShiLieBiaoActivity.class, request.intent).setup().get();
        final ListView keys = ((PullToRefreshListView) list.findViewById(R.id.yaoshiliebiaolist)).getRefreshableView();
        DoorTesting.await(() -> ChatJobs.rows(keys).contains("东门"));
        ChatJobs.tapItem(keys, "东门");
        assertEquals(100, shadowOf(list).getResultCode());
        shadowOf(door).receiveResult(request.intent, 100, shadowOf(list).getResultIntent());
        assertTrue(((TextView) door.findViewById(R.id.tv_dangqianshebei)).getText().toString()
                .startsWith("当前钥匙:东门(DEV-"));
    }

    @Test
    public void showsTheDoorQrCodeOfTheKeys() throws Exception {
        DoorTesting.issueKeys("单元门");
        OpenDoorKActivity door = doorScreen();
        door.findViewById(R.id.saoyisao).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ImageView qr = (ImageView) popup.getContentView().findViewById(R.id.img_erweima);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
    }

    @Test
    public void shakeOpensWithAValidKeyAndSendsARefusedKeyToApply() throws Exception {
        DoorTesting.issuePublicDoorKey();
        DoorTesting.doorInWifiRange(context, "LL112312345");
        Intent intent = new Intent(context, OpenDoorKActivity.class).putExtra("community_id", "p-1")
                .putExtra("community_name", "一号小区");
        ActivityController<OpenDoorKActivity> controller = Robolectric.buildActivity(OpenDoorKActivity.class, intent).setup();
        final TextView title = (TextView) controller.get().findViewById(R.id.tv_dangqianshebei);
        DoorTesting.await(() -> title.getText().toString().startsWith("自动开门已开启"));

        // without location permission the first shake asks for it; once granted, a shake opens
        shake();
        DoorTesting.await(() -> shadowOf(controller.get()).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shake();
        DoorTesting.await(() -> title.getText().toString().startsWith("已成功开启:东门"));
        // auto-open stays on: the keys reload and the next shake opens again
        DoorTesting.await(() -> title.getText().toString().startsWith("自动开门已开启"));
        shake();
        DoorTesting.await(() -> title.getText().toString().startsWith("已成功开启:东门"));

        DoorTesting.post("module", "property_admin", "action", "revoke", "sncode", "112312345");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        shake();
        DoorTesting.await(() -> title.getText().toString().startsWith("开启失败:东门"));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShenQingYaoShiActivity.class.getName(), next.getComponent().getClassName());
        DoorTesting.await(() -> DoorTesting.post("module", "sde", "action", "get_open_log", "user_id", "")
                .getJSONArray("return_data").length() >= 2);
    }
}
