package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The pager's page menu: rotate, rename, add a to-do and delete, confirmed in their dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageActionsTest {

    private PagerFragmentImpl pager;

    private void menu(int title) {
        menu(pager, title);
    }

    /** Opens the page menu and taps the action of that title. */
    static void menu(PagerFragmentImpl pager, int title) {
        // The page menu opens as a dialog, and the latest dialog is searched below.
        pager.onPageMoreClick(pager.getView());
        BinderSession.idle();
        String text = RuntimeEnvironment.getApplication().getString(title);
        List<View> views = new ArrayList<>();
        // A breadth-first search for the view whose text matches the title, so the menu's layout
        // need not be known.
        views.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.remove(0);
            // contentEquals compares the CharSequence, which may be styled, with the plain title.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                BinderSession.idle();
                return;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        // The test fails naming the action the menu lacked.
        throw new AssertionError("no action " + text);
    }

    /** Confirms the dialog now shown, typing the text first where it asks for one. */
    private static void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pass null for dialogs with no text field, such as the delete confirmation.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        }
        // The dialog may be a support AlertDialog or a framework one. The two classes are
        // unrelated, so each needs its own cast.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        BinderSession.idle();
    }

    @Test
    public void pageIsRotatedRenamedGivenAToDoAndDeleted() throws Exception {
        BinderSession session = new BinderSession();
        BinderFile file = session.image("Photo");
        BinderPage page = file.getFirstPage();
        PagerActivity activity = session.openPager(file);
        pager = (PagerFragmentImpl) activity.getSupportFragmentManager().findFragmentByTag(PagerFragmentImpl.TAG);

        // a page without annotations turns at once
        menu(R.string.Rotate_Page);
        // A page at 0 degrees turns to 90 after one rotation.
        assertEquals(90, page.getRotation());

        menu(R.string.Rename_File);
        confirm("Holiday");
        assertEquals("Holiday", file.getName());

        menu(R.string.Add_a_To_Do);
        confirm("Print it");
        assertTrue(session.todoNames().contains("Print it"));

        menu(R.string.Delete_File);
        // Delete asks for confirmation only, with no text.
        confirm(null);
        assertTrue(page.isDeleted());
        assertNotNull(activity);
    }
}
