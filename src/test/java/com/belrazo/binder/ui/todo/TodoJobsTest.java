package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.alritro.nest.AppDriver;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.todo.list.TodoListAdapter;
import com.belrazo.binder.ui.todo.list.TodoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** A to-do made from the chat's to-do mode shows in the binder's to-do tab, where it is completed (its row, titled, under the completed heading); the tab opens again; its search leaves the to-dos that match. */
@RunWith(RobolectricTestRunner.class)
public class TodoJobsTest {

    @Test
    public void todoFromChatListedAndCompleted() throws Exception {
        FragmentActivity binder = ChatJobs.todoFromChat(ChatJobs.link("bob"), "book the room");
        TodoListFragment todos = ChatJobs.find(binder.getSupportFragmentManager(), TodoListFragment.class);
        assertNotNull(todos);
        ListView list = todos.getListView();
        assertEquals("[book the room]", ChatJobs.rows(list).toString());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains("book the room")) {
                list.getChildAt(i).findViewById(R.id.task_checkbox).performClick();
            }
        }
        ChatJobs.idle();
        // done, it leaves the open to-dos for the count of the completed ones
        assertEquals("[Completed (1)]", ChatJobs.rows(list).toString());
        // the tab left for the chat and opened again shows the same
        binder.findViewById(R.id.btn_chat).performClick();
        ChatJobs.idle();
        binder.findViewById(R.id.btn_todo).performClick();
        ChatJobs.idle();
        assertEquals("[Completed (1)]", ChatJobs.rows(todos.getListView()).toString());
        // its heading tapped, the completed to-do's row shows under it with its title
        todos.getListView().findViewById(R.id.task_label_section).performClick();
        ChatJobs.idle();
        assertEquals("[Completed (1), book the room]", ChatJobs.rows(todos.getListView()).toString());
        // a second to-do from the chat, then the search leaves the one that matches
        binder.findViewById(R.id.btn_chat).performClick();
        binder.findViewById(R.id.btn_chat_dropdown).performClick();
        PopupMenu modes = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(modes).getOnMenuItemClickListener().onMenuItemClick(modes.getMenu().findItem(0));
        ((EditText) binder.findViewById(R.id.et_input)).setText("prepare slides");
        binder.findViewById(R.id.btn_send).performClick();
        ChatJobs.idle();
        binder.findViewById(R.id.btn_todo).performClick();
        ChatJobs.idle();
        assertEquals("[prepare slides, Completed (1), book the room]", ChatJobs.rows(todos.getListView()).toString());
        ((EditText) todos.getView().findViewById(R.id.et_search)).setText("book");
        ChatJobs.idle();
        assertEquals("[Completed (1), book the room]", ChatJobs.rows(todos.getListView()).toString());
        // the to-do taken out of the list's adapter leaves the list
        TodoListAdapter adapter = (TodoListAdapter) todos.getListAdapter();
        adapter.remove(adapter.getAllShowingTasks().get(0));
        ChatJobs.idle();
        assertEquals("[]", ChatJobs.rows(todos.getListView()).toString());
    }
}
