package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.pageview.comment.CommentsFragment;
import com.belrazo.binder.ui.pageview.comment.DecoratedComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Page comments from the pager: one written, changed, then deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageCommentsTest {

    @Test
    public void commentIsWrittenChangedAndDeleted() throws Exception {
        BinderSession session = new BinderSession();
        BinderFile file = session.image("Photo");
        BinderPage page = file.getFirstPage();
        // Opened at the page's comments, so the comments fragment is already in the pager
        // fragment's child manager.
        PagerActivity activity = BinderSession.show(PagerActivity.class, PagerActivity.getCommentAtPageStartIntent(
                RuntimeEnvironment.getApplication(), session.binder, null, file));
        CommentsFragment comments = (CommentsFragment) ((PagerFragmentImpl) activity.getSupportFragmentManager()
                .findFragmentByTag(PagerFragmentImpl.TAG)).getChildFragmentManager()
                .findFragmentById(R.id.layout_comments_holder);

        ((EditText) comments.getView().findViewById(R.id.et_comments)).setText("Looks good");
        comments.getView().findViewById(R.id.btn_send).performClick();
        BinderSession.idle();
        ListView list = comments.getListView();
        // The rows go into the failure message, so a failure shows what the list held.
        assertTrue(ChatJobs.rows(list).toString(), ChatJobs.rows(list).contains("Looks good"));
        assertEquals(1, page.getCommentCount());
        // The only comment is at position 0.
        DecoratedComment written = (DecoratedComment) list.getAdapter().getItem(0);

        // The change is made through the fragment's update handler, with the comment and its new
        // text.
        comments.onPageCommentUpdate(written, "Looks better");
        BinderSession.idle();
        assertTrue(ChatJobs.rows(list).toString(), ChatJobs.rows(list).contains("Looks better"));

        // the comment's menu (Copy, Delete, Modify): Delete
        comments.onItemLongClick(list, list.getChildAt(0), 0, 0);
        // clickOnItem counts from 0, so 1 is Delete.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        BinderSession.idle();
        // Both the list and the page's comment count drop to empty.
        assertEquals("[]", ChatJobs.rows(list).toString());
        assertEquals(0, page.getCommentCount());
    }
}
