package com.ov.opendoor.meilin.utils.encoding.qr_codescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alritro.park.start.Phone;
import com.alritro.stubs.StandIns;
import com.ov.opendoor.R;
import com.ov.opendoor.meilin.activity.DoorTesting;
import com.ov.opendoor.meilin.activity.OpenDoorKActivity;
import com.ov.opendoor.meilin.bean.YaoShi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MipcaActivityCaptureTest {

    @Test
    public void scanningADoorQrOpensItWithItsKey() throws Exception {
        StandIns.startAll();
        Application app = RuntimeEnvironment.getApplication();
        DoorTesting.issueKeys("单元门");
        OpenDoorKActivity door = Robolectric.buildActivity(OpenDoorKActivity.class,
                new Intent(app, OpenDoorKActivity.class).putExtra("community_id", "p-1")).setup().get();
        TextView title = (TextView) door.findViewById(R.id.tv_dangqianshebei);
        DoorTesting.await(() -> title.getText().toString().startsWith("自动开门已开启"));
        door.findViewById(R.id.ll_erweima).performClick();
        Intent scan = shadowOf(door).getNextStartedActivity();
        // a code of no key's door goes back to the door screen, which finished itself when it opened the scanner
        MipcaActivityCapture unknown = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        // "12345" is the serial of no issued key. The scanner opens the door screen again, keeps
        // the community id and finishes.
        Phone.scan(unknown.camera, "12345");
        Intent back = shadowOf(unknown).getNextStartedActivity();
        assertEquals(OpenDoorKActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("p-1", back.getStringExtra("community_id"));
        assertTrue(unknown.isFinishing());
        // A fresh capture is built from the same intent, because the first one is finishing.
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();

        // This code's serial matches an issued key. That key comes back under "sdkKey", with
        // "canjia" set.
        Phone.scan(capture.camera, "7A0B1C2D3E4F5");

        Intent open = shadowOf(capture).getNextStartedActivity();
        assertEquals(OpenDoorKActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("canjia", false));
        assertEquals("7A0B1C2D3E4F5", ((YaoShi) open.getSerializableExtra("sdkKey")).getDevice_sncode());
        assertTrue(capture.isFinishing());
    }
}
