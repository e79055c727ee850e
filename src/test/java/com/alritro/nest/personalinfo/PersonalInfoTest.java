package com.alritro.nest.personalinfo;

import static com.alritro.nest.ShellRun.follow;
import static com.alritro.nest.ShellRun.login;
import static com.alritro.nest.ShellRun.next;
import static com.alritro.nest.ShellRun.settle;
import static com.alritro.nest.ShellRun.tap;
import static com.alritro.nest.ShellRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.alritro.nest.ShellRun;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.park.R;
import com.alritro.stubs.portal.PortalState;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.soundcloud.android.crop.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mine → the user's own page: its Company row, edit and save, the personal QR code, a new avatar cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    /**
     * One run of the app: edit and save a field, show the personal QR code, take a new avatar,
     * crop and upload it, and see it on the Mine tab.
     */
    @Test
    public void thePersonalPagesJobs() throws Exception {
        MainActivity main = login("wangwu", "123456");
        tap(main, R.id.main_mine);
        settle(300);
        ImageView avatar = (ImageView) ShellRun.shown(main.getWindow().getDecorView(), R.id.user_head_photo);
        assertNull(avatar.getDrawable());
        tap(main, R.id.user_name);
        PersonalInfoActivity info = follow(main, PersonalInfoActivity.class);
        // the Company row names the tenant whose alias is the user's company id
        assertEquals("Alritro Ltd", ((TextView) info.findViewById(R.id.personal_info_company)).getText().toString());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        anEditedFieldIsSavedOnTheServer(info);
        thePersonalQrCodeNamesTheUser(info);
        aNewAvatarIsTakenCroppedAndUploaded(info);

        // back on the Mine tab, the new avatar is fetched from the file centre and shown
        tap(info, R.id.title_left);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        until("the Mine tab shows the avatar", () -> avatar.getDrawable() != null && !(avatar.getDrawable() instanceof BitmapDrawable));
    }

    /** The sex picker opened on "Female" and finished at once gives "Female". */
    @Test
    @Config(application = Application.class)
    public void aPickerFinishedAtOnceGivesTheChoiceItShows() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DegreeDialog picker = new DegreeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("selectedIndex", 1);
        bundle.putStringArray("degree", screen.getResources().getStringArray(R.array.sex));
        picker.setArguments(bundle);
        picker.show(screen.getFragmentManager(), "SexDialog");
        String[] picked = new String[1];
        picker.setDegreeDialogListener(choice -> picked[0] = choice);
        settle(300);
        picker.getView().findViewById(R.id.dialog_personal_info_finish).performClick();
        assertEquals("Female", picked[0]);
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
        assertEquals("http://qr.example/c/100:u-3", text);
    }

    private static void aNewAvatarIsTakenCroppedAndUploaded(PersonalInfoActivity info) throws Exception {
        tap(info, R.id.title_right);
        tap(info, R.id.personal_info_headimg_layout);
        Intent pick = next(info);
        SettingHeadImgActivity head = ShellRun.open(pick, SettingHeadImgActivity.class);
        tap(head, R.id.tv_take_photo);
        Intent camera = shadowOf(head).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        picture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(head).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // the crop intent goes to the screen that the phone has for it
        Intent crop = shadowOf(head).getNextStartedActivity();
        ResolveInfo cropper = head.getPackageManager().resolveActivity(crop, 0);
        CropImageActivity cropping = ShellRun.open(new Intent(crop).setClassName(
                cropper.activityInfo.packageName, cropper.activityInfo.name), CropImageActivity.class);
        settle(1000);
        tap(cropping, com.soundcloud.android.crop.R.id.btn_done);
        until("cropped", cropping::isFinishing);
        shadowOf(head).receiveResult(crop, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
        shadowOf(info).receiveResult(pick, shadowOf(head).getResultCode(), shadowOf(head).getResultIntent());
        until("the avatar is uploaded and saved", () -> !PortalState.get().userByName("wangwu").maxUserHead.isEmpty());
    }

    /** What the camera writes: a picture at {@code uri}. */
    private static void picture(Uri uri) throws Exception {
        File file = new File(uri.getPath());
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
