package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.alritro.park.start.AppSession;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.BinderSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A file's options in the binder's file list: its public link copied, the file downloaded, and copied to another binder through the binder and folder choosers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileActionsTest {

    /** Taps the row of that title in the list dialog now shown. */
    static void choose(int title) {
        // Idles first so the dialog is shown before it is read.
        BinderSession.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        String text = RuntimeEnvironment.getApplication().getString(title);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are compared by their string form with the title's text from the resources; if
            // none matches, the test fails naming that text.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                // Returns after the first match, so only one row is ever clicked.
                BinderSession.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void fileLinkIsCopiedFileIsDownloadedAndCopiedToAnotherBinder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage and downloads are set up before any file is made.
        AppSession.phoneStorageAndDownloads(app);
        BinderSession session = new BinderSession();
        session.image("Photo");
        new UserBindersInteractorImpl().createBinder("Archive", session.<UserBinder>collect());
        BinderSession.idle();
        // last() is the binder the create call delivered.
        UserBinder archive = (UserBinder) session.last();
        FilesFragment files = session.openFiles();

        // the file's row (after the list's heading): share, public link, copy
        files.onFileInfoClick(null, 1, 1);
        // Share, Public Link and Copy are nested dialogs, each chosen once the one before it
        // shows.
        choose(R.string.Share);
        choose(R.string.Public_Link);
        choose(R.string.Copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link must hold the binder's id as a whole path segment.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                .contains("/" + session.binder.getObjectId() + "/"));

        // download: the page's original, with the public link's access token
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The file's options are opened again for each action, since each choice closes them.
        files.onFileInfoClick(null, 1, 1);
        choose(R.string.Download);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download request must be queued.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Uri uri = shadowOf(shadowOf(downloads).getRequest(0)).getUri();
        assertTrue(uri.toString(), uri.getPath().startsWith("/board/" + session.binder.getObjectId() + "/"));
        // The access token must be present and not empty.
        assertTrue(uri.toString(), uri.getQueryParameter("t").length() > 0);

        // copy to: the binder chooser, then the folder chooser's action at the top level
        files.onFileInfoClick(null, 1, 1);
        choose(R.string.Copy_to);
        // The chooser comes as a started intent and is shown by hand from it.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        MXStackActivity activity = BinderSession.show(MXStackActivity.class, chooser);
        BinderSession.pickBinder(activity, "Archive");
        activity.findViewById(R.id.btn_action).performClick();
        BinderSession.idle();

        BinderObject copy = new BinderObject();
        // The copy is checked in Archive's own binder through a fresh listing.
        copy.setObjectId(archive.getBinderId());
        BinderFileFolderInteractorImpl archived = new BinderFileFolderInteractorImpl();
        archived.init(copy, null);
        archived.retrieveSubFiles(null, session.<List<BinderFile>>collect());
        BinderSession.idle();
        @SuppressWarnings("unchecked")
        List<BinderFile> copied = (List<BinderFile>) session.last();
        // One file, named like its source.
        assertEquals(1, copied.size());
        assertEquals("Photo", copied.get(0).getName());
    }
}
