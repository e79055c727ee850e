package com.belrazo.binder.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListView;

import com.alritro.park.Wait;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.imagepicker.ChoosePhotosActivityIntentWrapper;
import com.belrazo.binder.ui.imagepicker.MultiImagePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo picked from the gallery (the picker hands back its host file path) is sent in the chat,
 * its row showing the photo's thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoMessageTest {

    @Test
    public void pickedPhotoSentAsAFileMessage() throws Exception {
        String bob = ChatJobs.link("bob");
        ChatJobs.link("alice");
        ChatJobs.chatWith(bob);
        FragmentActivity binder = ChatJobs.started();
        File photo = new File(binder.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BinderFragment fragment = ChatJobs.find(binder.getSupportFragmentManager(), BinderFragment.class);
        // the image picker hands back the host file paths of the photos picked
        ChoosePhotosActivityIntentWrapper picked = new ChoosePhotosActivityIntentWrapper(new Intent());
        picked.setAssetPathList(Collections.singletonList(photo.getAbsolutePath()));
        fragment.onActivityResult(7, Activity.RESULT_OK, picked.getIntent());
        ListView list = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        // the photo is scaled on a background thread (ImageProcessor) before it is uploaded; its row shows its name
        Wait.until("the photo's row", () -> ChatJobs.rows(list).contains("beach.png"), () -> {
            Thread.sleep(200);
            ChatJobs.idle();
        });
        // its picture shows the page's thumbnail in place of the whiteboard placeholder (the row's feed names its first page)
        ImageView pic = (ImageView) list.findViewById(R.id.iv_pic_src);
        Wait.until("the photo's thumbnail", () -> pic.isShown() && pic.getHeight() > 0
                && pic.getDrawable() != null && !(pic.getDrawable() instanceof ShapeDrawable), () -> {
            Thread.sleep(200);
            ChatJobs.idle();
        });
    }

    @Test
    public void pickerOpenedAgainAfterADenialAsksForStorage() {
        // the user denied the storage once (not for good): Android now offers a rationale
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        MultiImagePickerActivity picker = Robolectric.buildActivity(MultiImagePickerActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        assertNotNull("the picker did not ask for the storage", asked);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
    }
}
