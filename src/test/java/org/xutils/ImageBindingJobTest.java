package org.xutils;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.stubs.StandIns;
import com.ov.opendoor.R;
import com.ov.opendoor.meilin.activity.DoorTesting;
import com.ov.opendoor.meilin.activity.VisitorPasses;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A new visitor pass: its dialog shows the pass's QR picture, fetched from its URL by x.image(). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageBindingJobTest {

    @Before
    public void setUp() {
        StandIns.startAll();
    }

    private static void type(VisitorPasses screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void theNewPassShowsItsQrPicture() throws Exception {
        VisitorPasses passes = Robolectric.buildActivity(VisitorPasses.class,
                new Intent(RuntimeEnvironment.getApplication(), VisitorPasses.class)).setup().get();
        type(passes, R.id.person, "王五");
        type(passes, R.id.iphone, "13700000000");
        type(passes, R.id.community_id, "p-1");
        type(passes, R.id.community_name, "一号小区");
        type(passes, R.id.room_id, "r102");
        type(passes, R.id.room_address, "1栋102");
        passes.findViewById(R.id.shengcheng).performClick();
        DoorTesting.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.yanzhengma) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.yanzhengma)).length() == 6);
        Dialog pass = ShadowDialog.getLatestDialog();
        final ImageView qr = (ImageView) pass.findViewById(R.id.tu);
        DoorTesting.await(() -> qr.getDrawable() != null);
    }
}
