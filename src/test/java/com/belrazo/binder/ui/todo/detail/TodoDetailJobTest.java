package com.belrazo.binder.ui.todo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alritro.nest.AppDriver;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.pageview.BinderSession;
import com.belrazo.binder.ui.todo.detail.assignee.TodoAssigneeListFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.model.vo.InviteesVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/**
 * A to-do opened from the binder's to-do tab shows its detail, where it is flagged, assigned, commented on, described and
 * given a reminder. */
@RunWith(RobolectricTestRunner.class)
public class TodoDetailJobTest {

    /** The texts the binder screen's to-do detail shows. */
    private static List<String> shown(FragmentActivity binder, TodoDetailFragment detail) {
        BinderSession.drawn(binder);
        return AppDriver.texts(detail.getView());
    }

    @Test
    public void todoFlaggedAssignedCommentedDescribedAndRemindedInItsDetail() throws Exception {
        String bob = ChatJobs.link("bob");
        FragmentActivity binder = ChatJobs.todoFromChat(bob, "call the venue");

        ChatJobs.tapItem(ChatJobs.find(binder.getSupportFragmentManager(), TodoListFragment.class).getListView(), "call the venue");
        TodoDetailFragment detail = ChatJobs.find(binder.getSupportFragmentManager(), TodoDetailFragment.class);
        assertNotNull(detail);
        List<String> shown = shown(binder, detail);
        assertEquals("call the venue", shown.get(0));
        CheckBox flag = (CheckBox) detail.getView().findViewById(R.id.chk_task_favorite);
        flag.performClick();
        ChatJobs.idle();

        detail.getView().findViewById(R.id.tv_set_assignee).performClick();
        FragmentActivity assign = ChatJobs.startedFrom(binder);
        // a member invited while the list is open is listed
        BinderObject board = new BinderObject();
        board.setObjectId(ChatJobs.find(assign.getSupportFragmentManager(), TodoAssigneeListFragment.class).getArguments().getString("binder_id"));
        InviteesVO dave = new InviteesVO();
        dave.setEmails(Arrays.asList("dave@example.com"));
        new BinderInteractorImpl(board).inviteMembers(dave, 200, null, false, null);
        ChatJobs.idle();
        assertTrue(AppDriver.texts(assign.getWindow().getDecorView()).contains("dave@example.com"));
        ChatJobs.tapItem(assign.getWindow().getDecorView(), "bob ");
        shown = shown(binder, detail);
        assertTrue(shown.toString(), shown.contains("bob "));

        detail.getView().findViewById(R.id.tv_add_comment).performClick();
        FragmentActivity comments = ChatJobs.startedFrom(binder);
        ChatJobs.idle();
        ((TextView) comments.findViewById(R.id.edt_send_comment)).setText("booked for friday");
        comments.findViewById(R.id.btn_send).performClick();
        ChatJobs.idle();
        shown = shown(binder, detail);
        assertTrue(shown.toString(), shown.contains("booked for friday"));

        detail.getView().findViewById(R.id.tv_task_note).performClick();
        FragmentActivity note = ChatJobs.startedFrom(binder);
        ChatJobs.idle();
        ((EditText) note.findViewById(R.id.et_comment)).setText("ask for the back room");
        note.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();
        shown = shown(binder, detail);
        assertTrue(shown.toString(), shown.contains("ask for the back room"));

        detail.getView().findViewById(R.id.tv_reminder_me).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatJobs.idle();
        // the reminder's time in place of "Remind me"; the flag as the server keeps it
        shown = shown(binder, detail);
        assertFalse(shown.toString(), shown.contains("Remind me"));
        assertTrue(flag.isChecked());
    }
}
