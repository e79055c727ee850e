package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.todo.list.TodoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A to-do made from the chat's to-do mode shows in the binder's to-do tab, where it is completed. */
@RunWith(RobolectricTestRunner.class)
public class TodoJobsTest {

    @Test
    public void todoFromChatListedAndCompleted() throws Exception {
        FragmentActivity binder = ChatJobs.todoFromChat(ChatJobs.link("bob"), "book the room");
        TodoListFragment todos = ChatJobs.find(binder.getSupportFragmentManager(), TodoListFragment.class);
        assertNotNull(todos);
        ListView list = todos.getListView();
        List<String> rows = ChatJobs.rows(list);
        System.out.println(rows);
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof BinderTodo) {
                at = i;
            }
        }
        BinderTodo todo = (BinderTodo) list.getAdapter().getItem(at);
        assertEquals("book the room", todo.getName());
        CheckBox done = (CheckBox) list.getAdapter().getView(at, null, list).findViewById(R.id.task_checkbox);
        done.performClick();
        ChatJobs.idle();
        assertTrue(todo.isCompleted());
    }
}
