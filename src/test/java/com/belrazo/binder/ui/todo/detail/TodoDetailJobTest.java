package com.belrazo.binder.ui.todo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.todo.list.TodoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** A to-do opened from the binder's to-do tab shows its detail, where it is flagged and assigned. */
@RunWith(RobolectricTestRunner.class)
public class TodoDetailJobTest {

    @Test
    public void todoOpenedFlaggedAndAssignedInItsDetail() throws Exception {
        String bob = ChatJobs.link("bob");
        ChatJobs.link("alice");
        ChatJobs.chatWith(bob);
        FragmentActivity binder = ChatJobs.started();
        binder.findViewById(R.id.btn_chat_dropdown).performClick();
        PopupMenu modes = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(modes).getOnMenuItemClickListener().onMenuItemClick(modes.getMenu().findItem(0));
        ((EditText) binder.findViewById(R.id.et_input)).setText("call the venue");
        binder.findViewById(R.id.btn_send).performClick();
        ChatJobs.idle();
        binder.findViewById(R.id.btn_todo).performClick();
        ChatJobs.idle();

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
    }
}
