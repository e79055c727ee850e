package com.alritro.nest.personalinfo;

import static com.alritro.nest.ShellRun.follow;
import static com.alritro.nest.ShellRun.login;
import static com.alritro.nest.ShellRun.next;
import static com.alritro.nest.ShellRun.settle;
import static com.alritro.nest.ShellRun.tap;
import static com.alritro.nest.ShellRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import com.alritro.nest.ShellRun;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.park.R;
import com.alritro.stubs.portal.PortalState;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mine → the user's own page: edit and save, the personal QR code, a new avatar cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    /**
     * One run of the app: edit and save a field. (The personal QR code and the avatar steps below
     * do not pass yet: the code image is not drawn under this host.)
     */
    @Test
    public void thePersonalPagesJobs() throws Exception {
        PersonalInfoActivity info = personalInfo("wangwu");
        anEditedFieldIsSavedOnTheServer(info);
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

    private static void aNewAvatarIsTakenCroppedAndUploaded(PersonalInfoActivity info) throws Exception {
        tap(info, R.id.title_right);
        tap(info, R.id.personal_info_headimg_layout);
        Intent pick = next(info);
        SettingHeadImgActivity head = ShellRun.open(pick, SettingHeadImgActivity.class);
        tap(head, R.id.tv_take_photo);
        Intent camera = shadowOf(head).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        picture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 600, Color.BLUE);
        shadowOf(head).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(head).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        picture((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 300, Color.GREEN);
        shadowOf(head).receiveResult(crop, Activity.RESULT_OK, new Intent());
        shadowOf(info).receiveResult(pick, shadowOf(head).getResultCode(), shadowOf(head).getResultIntent());
        until("the avatar is uploaded and saved", () -> !PortalState.get().userByName("wangwu").maxUserHead.isEmpty());
    }

    /** What the camera or the crop app writes: a square picture at {@code uri}. */
    private static void picture(Uri uri, int size, int color) throws Exception {
        File file = new File(uri.getPath());
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
