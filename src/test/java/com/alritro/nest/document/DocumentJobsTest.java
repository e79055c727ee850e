package com.alritro.nest.document;

import static com.alritro.nest.AppDriver.back;
import static com.alritro.nest.AppDriver.follow;
import static com.alritro.nest.AppDriver.login;
import static com.alritro.nest.AppDriver.settle;
import static com.alritro.nest.AppDriver.shows;
import static com.alritro.nest.AppDriver.tap;
import static com.alritro.nest.AppDriver.until;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Environment;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import com.alritro.nest.document.activity.SdcardDocumentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.nest.AppDriver;
import com.alritro.nest.contacts.activity.SelectUserActivity;
import com.alritro.nest.document.activity.DocumentMainActivity;
import com.alritro.nest.document.activity.DownloadSingleDocumentActivity;
import com.alritro.nest.document.activity.PersonalDocumentActivity;
import com.alritro.nest.document.activity.PublicDocumentActivity;
import com.alritro.nest.document.activity.ShareConversationDocumentActivity;
import com.alritro.nest.document.activity.ShareDocumentActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.qrcode.CaptureActivity;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.park.R;
import com.alritro.stubs.portal.FeatureState;
import com.alritro.stubs.portal.PortalState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The document jobs after a real login, reached by scanning document codes from Home: a code
 * without an id opens the documents' home (public, personal, shared with me), a code with an id
 * opens that document. A public document is saved to mine, renamed, shared through the user
 * picker, then deleted; a file of the phone is uploaded into mine.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {

    private static CaptureActivity scan(MainActivity main, String code) {
        main.findViewById(R.id.tv_saoyisao).performClick();
        CaptureActivity capture = follow(main, CaptureActivity.class);
        capture.handleDecode(code);
        return capture;
    }

    /** taps the index-th action of the swipe menu of the list row that shows {@code name} */
    private static void rowAction(android.app.Activity list, String name, int index) {
        View row = shows(list.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(index).performClick();
        settle(300);
    }

    private static FeatureState.Doc mine(String name) {
        for (FeatureState.Doc d : FeatureState.get().docs.values()) {
            if ("u-1".equals(d.userId) && name.equals(d.name)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void codesOpenDocumentsThatAreSavedRenamedAndShared() {
        FeatureState docs = FeatureState.get();
        FeatureState.Share share = new FeatureState.Share();
        share.fromUserId = "u-2";
        share.toUserId = "u-1";
        share.doc = docs.doc("u-2", null, "Minutes.txt", 12, "txt");
        docs.shares.add(share);
        // Li Si is one of zhangsan's frequent contacts, whom the user picker lists
        PortalState.get().users.get("u-1").commonContacts.remove("u-2");
        PortalState.get().users.get("u-1").commonContacts.add("u-2");
        try {
            Files.write(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(),
                    "Notes of the visit.".getBytes(StandardCharsets.UTF_8));
            File folder = new File(Environment.getExternalStorageDirectory(), "Visit");
            folder.mkdirs();
            Files.write(new File(folder, "photo.txt").toPath(), "A photo.".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        MainActivity main = login();

        scan(main, ScanExpenUtils.SCAN_URL + "/w/100:d-2");
        DownloadSingleDocumentActivity single = follow(main, DownloadSingleDocumentActivity.class);
        shows(single.getWindow().getDecorView(), "Parking rules.txt");
        back(single, main);

        scan(main, ScanExpenUtils.SCAN_URL + "/w/100:");
        DocumentMainActivity home = follow(main, DocumentMainActivity.class);
        home.findViewById(R.id.radio_button_document_public).performClick();
        PublicDocumentActivity publicDocs = follow(home, PublicDocumentActivity.class);
        tap(publicDocs, "Park handbook.txt");
        DownloadSingleDocumentActivity handbook = follow(publicDocs, DownloadSingleDocumentActivity.class);
        handbook.findViewById(R.id.button_document_save).performClick();
        until("saved to mine", () -> mine("Park handbook.txt") != null);
        back(handbook, publicDocs);
        back(publicDocs, home);

        home.findViewById(R.id.radio_button_document_share).performClick();
        ShareDocumentActivity shared = follow(home, ShareDocumentActivity.class);
        tap(shared, "Li Si");
        ShareConversationDocumentActivity fromLiSi = follow(shared, ShareConversationDocumentActivity.class);
        tap(fromLiSi, "Minutes.txt");
        DownloadSingleDocumentActivity minutes = follow(fromLiSi, DownloadSingleDocumentActivity.class);
        AppDriver.confirmMobileNetwork(minutes);
        shows(minutes.getWindow().getDecorView(), "Download and open");
        back(minutes, fromLiSi);
        back(fromLiSi, shared);
        back(shared, home);

        home.findViewById(R.id.radio_button_document_personal).performClick();
        PersonalDocumentActivity personal = follow(home, PersonalDocumentActivity.class);
        rowAction(personal, "Park handbook.txt", 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(com.cjj.R.id.text)).setText("Handbook");
        rename.findViewById(R.id.confirm).performClick();
        until("renamed", () -> mine("Handbook.txt") != null);

        rowAction(personal, "Handbook.txt", 1);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享到联系人");
        SelectUserActivity picker = follow(personal, SelectUserActivity.class);
        // the box searches the phone's contacts once: after the contacts sync has stored Li Si
        until("contacts synced", () -> UcLibrayDBUtils.getInstance(picker).getUsersByKeyword("Li") != null
            && !UcLibrayDBUtils.getInstance(picker).getUsersByKeyword("Li").isEmpty());
        ((EditText) picker.findViewById(R.id.search)).setText("Li");
        tap(picker, "Li Si");
        picker.findViewById(R.id.title_right).performClick();
        until("shared with Li Si", () -> docs.shares.stream().anyMatch(s -> "u-2".equals(s.toUserId)));
        back(picker, personal);

        rowAction(personal, "Handbook.txt", 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        until("deleted", () -> mine("Handbook.txt") == null);

        // a file of the phone picked for upload goes to the file centre and into mine
        personal.findViewById(R.id.button_upload_file).performClick();
        SdcardDocumentActivity phone = follow(personal, SdcardDocumentActivity.class);
        tap(phone, "notes.txt");
        // the pick stays while a folder is opened, and the phone's button leads back to the top
        tap(phone, "Visit");
        shows(phone.getWindow().getDecorView(), "photo.txt");
        phone.findViewById(R.id.button_document_navigate).performClick();
        shows(phone.getWindow().getDecorView(), "notes.txt");
        phone.findViewById(R.id.title_right).performClick();
        until("picked", phone::isFinishing);
        back(phone, personal);
        until("uploaded", () -> mine("notes.txt") != null);
        shows(personal.getWindow().getDecorView(), "notes.txt");
    }
}
