package com.alritro.nest.personalinfo;

import static com.alritro.nest.ShellRun.follow;
import static com.alritro.nest.ShellRun.login;
import static com.alritro.nest.ShellRun.settle;
import static com.alritro.nest.ShellRun.tap;
import static com.alritro.nest.ShellRun.until;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.park.R;
import com.alritro.stubs.portal.PortalState;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mine → the user's own page: edit and save, the personal QR code. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    /**
     * One run of the app: edit and save a field, show the personal QR code.
     */
    @Test
    public void thePersonalPagesJobs() throws Exception {
        PersonalInfoActivity info = personalInfo("wangwu");
        anEditedFieldIsSavedOnTheServer(info);
        thePersonalQrCodeNamesTheUser(info);
    }

    private static PersonalInfoActivity personalInfo(String user) throws InterruptedException {
        MainActivity main = login(user, "123456");
        tap(main, R.id.main_mine);
        settle(300);
        tap(main, R.id.user_name);
        return follow(main, PersonalInfoActivity.class);
    }

    private static void anEditedFieldIsSavedOnTheServer(PersonalInfoActivity info) throws Exception {
        tap(info, R.id.title_right);
        ((com.alritro.nest.view.PersonalInfoEditText) info.findViewById(R.id.personal_info_school)).setText("Park University");
        tap(info, R.id.title_right);
        until("saved", () -> "Park University".equals(PortalState.get().userByName("wangwu").school));
    }

    private static void thePersonalQrCodeNamesTheUser(PersonalInfoActivity info) throws Exception {
        tap(info, R.id.personal_info_qr);
        QRCodeActivity qr = follow(info, QRCodeActivity.class);
        ImageView code = qr.findViewById(R.id.qrcode_code);
        until("the code is drawn", () -> code.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("http://qr.example/c/t-100:u-3", text);
    }
}
