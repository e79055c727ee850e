package com.belrazo.binder.ui.todo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.todo.list.TodoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A to-do opened from the binder's to-do tab shows its detail, where it is flagged, assigned, commented on, described and
 * given a reminder. */
@RunWith(RobolectricTestRunner.class)
public class TodoDetailJobTest {

    @Test
    public void todoFlaggedAssignedCommentedDescribedAndRemindedInItsDetail() throws Exception {
        String bob = ChatJobs.link("bob");
        FragmentActivity binder = ChatJobs.todoFromChat(bob, "call the venue");

        ListView list = ChatJobs.find(binder.getSupportFragmentManager(), TodoListFragment.class).getListView();
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof BinderTodo) {
                at = i;
            }
        }
        BinderTodo todo = (BinderTodo) list.getAdapter().getItem(at);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
        ChatJobs.idle();
        TodoDetailFragment detail = ChatJobs.find(binder.getSupportFragmentManager(), TodoDetailFragment.class);
        assertNotNull(detail);
        assertEquals("call the venue", ((TextView) detail.getView().findViewById(R.id.title_text)).getText().toString());
        CheckBox flag = (CheckBox) detail.getView().findViewById(R.id.chk_task_favorite);
        flag.performClick();
        ChatJobs.idle();
        assertTrue(todo.isMarked());

        detail.getView().findViewById(R.id.tv_set_assignee).performClick();
        FragmentActivity assign = ChatJobs.startedFrom(binder);
        ListView members = ChatJobs.find(assign.getSupportFragmentManager(),
                com.belrazo.binder.ui.todo.detail.assignee.TodoAssigneeListFragment.class).getListView();
        int bobAt = -1;
        for (int i = 1; i < members.getAdapter().getCount(); i++) {
            if (!((com.belrazo.binder.model.entity.UserObject) members.getAdapter().getItem(i)).isMyself()) {
                bobAt = i;
            }
        }
        assertTrue(ChatJobs.rows(members).toString(), bobAt > 0);
        members.performItemClick(null, bobAt, bobAt);
        ChatJobs.idle();
        assertEquals(bob, todo.getAssignee().getUniqueId());

        detail.getView().findViewById(R.id.tv_add_comment).performClick();
        FragmentActivity comments = ChatJobs.startedFrom(binder);
        ChatJobs.idle();
        ((TextView) comments.findViewById(R.id.edt_send_comment)).setText("booked for friday");
        comments.findViewById(R.id.btn_send).performClick();
        ChatJobs.idle();
        assertEquals(1, todo.getCommentCount());

        ListView details = (ListView) detail.getView().findViewById(R.id.details_content);
        // the footer's note, the one the detail listens to
        details.getAdapter().getView(details.getAdapter().getCount() - 1, null, details).findViewById(R.id.tv_task_note).performClick();
        FragmentActivity note = ChatJobs.startedFrom(binder);
        ChatJobs.idle();
        ((EditText) note.findViewById(R.id.et_comment)).setText("ask for the back room");
        note.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();
        assertEquals("ask for the back room", todo.getNote());

        detail.getView().findViewById(R.id.tv_reminder_me).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatJobs.idle();
        assertTrue(todo.getReminderTime() > 0);
    }
}
