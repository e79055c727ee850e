package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.nest.AppDriver;
import com.alritro.park.Wait;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.pageview.BinderSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A binder's file list: its files shown (each tile naming its file or folder), a folder created from the options and left, then every file selected and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilesFragmentTest {

    /** The texts the file list shows: its sections' titles and its rows' names. */
    private static List<String> shown(FilesFragment files) {
        // Only the list's texts are taken, in display order: section titles and row names.
        return AppDriver.texts(BinderSession.find(files.getView(), RecyclerView.class));
    }

    private static void confirm(String text) {
        BinderSession.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With null text the dialog is confirmed as it is, for confirms without input.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        }
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BinderSession.idle();
    }

    @Test
    public void filesShowAFolderIsMadeAndSelectedFilesAreDeleted() throws Exception {
        BinderSession session = new BinderSession();
        session.whiteboard("Sketch");
        session.image("Photo");
        FilesFragment files = session.openFiles();
        // The Files heading, then the names in creation order; there is no Folders heading while
        // no folder exists.
        assertEquals("[Files, Sketch, Photo]", shown(files).toString());
        // the photo's row shows its page's thumbnail, loaded by Glide through the page thumbnail loader
        View photo = BinderSession.find(files.getView(), RecyclerView.class).getChildAt(2);
        // Child 2 is Photo: the heading is at 0 and Sketch at 1.
        assertEquals("Photo", ((TextView) photo.findViewById(R.id.tv_name)).getText().toString());
        ImageView thumbnail = (ImageView) photo.findViewById(R.id.iv_icon);
        // Glide loads off the main thread, so each pass sleeps 50 ms and then runs the pending
        // work, until a drawable is set.
        Wait.until("the photo's thumbnail", () -> thumbnail.getDrawable() != null, () -> {
            Thread.sleep(50);
            BinderSession.idle();
        });

        // options: 1 new folder, which opens; back up to the binder's top level
        files.onItemClick(null, null, 1, 1);
        // The new folder is named Drafts and opens once made.
        confirm("Drafts");
        // An empty folder shows no headings at all.
        assertEquals("[]", shown(files).toString());
        files.getView().findViewById(R.id.btn_back_to_parent).performClick();
        BinderSession.idle();
        assertEquals("[Folders, Drafts, Files, Sketch, Photo]", shown(files).toString());
        // each tile, the folder's and the files', shows its whole name under its picture
        BinderSession.layout(files.getActivity());
        RecyclerView grid = BinderSession.find(files.getView(), RecyclerView.class);
        // Tiles 1, 3 and 4 are Drafts, Sketch and Photo; 0 and 2 are headings.
        for (int tile : new int[]{1, 3, 4}) {
            TextView name = (TextView) grid.getChildAt(tile).findViewById(R.id.tv_name);
            View picture = grid.getChildAt(tile).findViewById(R.id.iv_icon);
            int[] nameAt = new int[2];
            int[] pictureAt = new int[2];
            name.getLocationInWindow(nameAt);
            picture.getLocationInWindow(pictureAt);
            // The name is at least as wide as its measured text, so it is not cut off, and it
            // starts at or below the picture's bottom edge.
            assertTrue(name.getText() + ": " + name.getWidth() + " px", name.getWidth() >= name.getPaint().measureText(name.getText().toString())
                    && nameAt[1] >= pictureAt[1] + picture.getHeight());
        }

        // options: 3 select all, then delete
        files.onItemClick(null, null, 3, 3);
        // Select all takes only the files, so the folder stays.
        files.getView().findViewById(R.id.btn_file_delete).performClick();
        confirm(null);
        assertEquals("[Folders, Drafts]", shown(files).toString());
    }
}
