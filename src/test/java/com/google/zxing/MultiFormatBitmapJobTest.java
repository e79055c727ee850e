package com.google.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.view.AppQRDialog;
import com.alritro.park.R;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The market's app QR dialog draws, with MultiFormatBitmap, a QR code that reads back as the app's link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiFormatBitmapJobTest {

    @Test
    public void theAppQrDialogShowsACodeOfTheAppsLink() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppBean app = new AppBean();
        app.setAppKey("app-42");
        AppQRDialog dialog = new AppQRDialog();
        Bundle args = new Bundle();
        args.putSerializable(AppQRDialog.KEY_APP_BEAN, app);
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "QRDialog");
        shadowOf(Looper.getMainLooper()).idle();

        ImageView image = (ImageView) dialog.getView().findViewById(R.id.image_qr);
        Bitmap code = ((BitmapDrawable) image.getBackground()).getBitmap();
        assertEquals(600, code.getWidth());
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("http://market.example/a/app-42", new QRCodeReader().decode(binary).getText());
    }
}
