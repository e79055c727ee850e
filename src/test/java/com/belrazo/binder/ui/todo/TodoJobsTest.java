package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.alritro.nest.AppDriver;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.todo.list.TodoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A to-do made from the chat's to-do mode shows in the binder's to-do tab, where it is completed; the tab opens again. */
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
    }
}
