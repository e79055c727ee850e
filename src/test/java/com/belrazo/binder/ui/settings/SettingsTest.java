package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alritro.stubs.core.UiBaseRequests;
import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.adapter.CellMenuPreferenceAdapter;
import com.belrazo.binder.ui.adapter.CellMenuRowAdapter;
import com.belrazo.binder.ui.adapter.CellMenuRowItem;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.SdkUser;
import com.belrazo.binder.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Settings, for a user signed up by e-mail: the profile shows name and e-mail, the editor saves
 * both, a picture from the gallery becomes the avatar, the verification mail is sent again and
 * its link takes the banner away, help opens the support site and a feedback mail, and log out
 * goes back to sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void menuRowRecycledFromASwitchRowHidesTheSwitch() {
        View row = CellMenuRowAdapter.newView(RuntimeEnvironment.getApplication());
        CellMenuRowAdapter.Holder holder = (CellMenuRowAdapter.Holder) row.getTag();
        CellMenuRowItem alerts = new CellMenuRowItem(0, "Alerts", CellMenuPreferenceAdapter.VIEW_TYPE_NORMAL);
        alerts.setWidgetType(CellMenuRowItem.WidgetType.Switch);
        CellMenuRowAdapter.bindView(row, holder, alerts, false);
        CellMenuRowAdapter.bindView(row, holder, new CellMenuRowItem(0, "About", CellMenuPreferenceAdapter.VIEW_TYPE_NORMAL), false);
        assertEquals(View.GONE, holder.switchView.getVisibility());
    }

    @Test
    public void switchRowRecycledForAnotherItemLeavesTheFirstItemsListener() {
        View row = CellMenuRowAdapter.newView(RuntimeEnvironment.getApplication());
        CellMenuRowAdapter.Holder holder = (CellMenuRowAdapter.Holder) row.getTag();
        CellMenuRowItem alerts = new CellMenuRowItem(0, "Alerts", CellMenuPreferenceAdapter.VIEW_TYPE_NORMAL);
        alerts.setWidgetType(CellMenuRowItem.WidgetType.Switch);
        alerts.setOnCheckedChangeListener((button, checked) -> alerts.setChecked(checked));
        CellMenuRowAdapter.bindView(row, holder, alerts, false);
        CellMenuRowItem sounds = new CellMenuRowItem(0, "Sounds", CellMenuPreferenceAdapter.VIEW_TYPE_NORMAL);
        sounds.setWidgetType(CellMenuRowItem.WidgetType.Switch);
        sounds.setChecked(true);
        CellMenuRowAdapter.bindView(row, holder, sounds, false);
        assertFalse(alerts.isChecked());
    }

    @Test
    public void menuRowWithAnIconLaysOut() {
        View row = CellMenuRowAdapter.newView(RuntimeEnvironment.getApplication());
        CellMenuRowItem help = new CellMenuRowItem("/sdcard/help.png", null, "Help", null, CellMenuPreferenceAdapter.VIEW_TYPE_NORMAL);
        CellMenuRowAdapter.bindView(row, (CellMenuRowAdapter.Holder) row.getTag(), help, false);
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(row.getMeasuredHeight() > 0);
    }

    @Test
    public void menuRowRecycledFromARowWithoutIconShowsTheIcon() {
        View row = CellMenuRowAdapter.newView(RuntimeEnvironment.getApplication());
        CellMenuRowAdapter.Holder holder = (CellMenuRowAdapter.Holder) row.getTag();
        CellMenuRowAdapter.bindView(row, holder, new CellMenuRowItem(0, "About", CellMenuPreferenceAdapter.VIEW_TYPE_NORMAL), false);
        CellMenuRowAdapter.bindView(row, holder, new CellMenuRowItem(R.drawable.image_frame, "Help", CellMenuPreferenceAdapter.VIEW_TYPE_NORMAL), false);
        assertEquals(View.VISIBLE, holder.icon.getVisibility());
    }

    @Test
    public void editProfileVerifyEmailLogOut() throws Exception {
        SdkUser.signUp("grace@example.com", "Grace", "Hopper", "cobol");
        Activity settings = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ChatJobs.idle();
        assertEquals("Grace Hopper", text(settings, R.id.tv_name));
        assertEquals("grace@example.com", text(settings, R.id.tv_email));

        // the profile editor saves the new name and e-mail
        settings.findViewById(R.id.text_view_container).performClick();
        Activity editor = ChatJobs.startedFrom(settings);
        ((EditText) editor.findViewById(R.id.edt_first_name)).setText("Amazing Grace");
        ((EditText) editor.findViewById(R.id.edit_profile_email)).setText("grace@navy.example");
        editor.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();
        assertTrue(editor.isFinishing());
        assertEquals("Amazing Grace Hopper", text(settings, R.id.tv_name));
        assertEquals("grace@navy.example", text(settings, R.id.tv_email));

        // the avatar: a picture from the gallery, cropped, gives the user's three sizes
        settings.findViewById(R.id.iv_avatar).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.choose_picture));
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "grace.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        ChatJobs.idle();
        UserObject me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        assertTrue(me.getPicture4x(), new File(me.getPicture4x()).isFile());
        assertTrue(new File(me.getPicture()).isFile() && new File(me.getPicture2x()).isFile());

        // the unverified e-mail's banner: resend, then the mail's link verifies it
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        View banner = settings.findViewById(R.id.btn_resend_confirmation);
        assertNotNull(banner);
        banner.performClick();
        ChatJobs.idle();
        assertTrue(UiBaseRequests.openVerificationMail("grace@navy.example"));
        ChatJobs.idle();
        assertTrue(MyProfileInteractorImpl.getInstance().getCurrentUser().isEmailVerified());
        assertEquals(0, list.getHeaderViewsCount());

        // help: the FAQ opens the support site in a browser, feedback a mail to the feedback address
        SdkUser.tapRow(list, 2);
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://support.example", site.getAction() + " " + site.getDataString());
        SdkUser.tapRow(list, 3);
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " mailto:feedback@support.example", mail.getAction() + " " + mail.getDataString());

        // log out, confirmed, ends the session and opens sign-in
        SdkUser.tapRow(list, 5);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(android.R.id.button1).performClick();
        ChatJobs.idle();
        assertFalse(SdkFactory.getBinderSdk().isLoggedIn());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }


    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
