package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.alritro.nest.AppDriver;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.pageview.BinderSession;
import com.belrazo.binder.ui.todo.list.TodoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A to-do's detail: its copy-or-move action sheet's "Move to", then a binder picked, moves the to-do there. */
@RunWith(RobolectricTestRunner.class)
public class TodoMoveTest {

    /**
     * Reads a binder's to-do names straight from the interactor, apart from any screen. onError
     * throws, so a failed fetch cannot pass as an empty list in the assertFalse below.
     */
    private static List<String> todoNames(String binderId) {
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        final List<String> names = new ArrayList<>();
        BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
        todos.init(binder, null);
        todos.retrieveAllTodoList(new Interactor.Callback<List<BinderTodo>>() {
            @Override
            public void onCompleted(List<BinderTodo> response) {
                for (BinderTodo todo : response) {
                    names.add(todo.getName());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        // The callback may come later on the main looper. Idling lets it fill names before the
        // interactor is cleaned up and the list returned.
        ChatJobs.idle();
        todos.cleanup();
        return names;
    }

    @Test
    public void todoMovedThroughItsActionSheet() throws Exception {
        String bob = ChatJobs.link("bob");
        ChatJobs.link("alice");
        // The archive binder is the move's target.
        UserBinder archive = ChatJobs.binderWith("Archive");
        ChatJobs.chatWith(bob);
        FragmentActivity binder = ChatJobs.started();

        // a to-do from the chat's to-do mode, opened from the binder's to-do tab
        binder.findViewById(R.id.btn_chat_dropdown).performClick();
        PopupMenu modes = ShadowPopupMenu.getLatestPopupMenu();
        // Picks the chat's to-do mode, so the sent text becomes a to-do.
        shadowOf(modes).getOnMenuItemClickListener().onMenuItemClick(modes.getMenu().findItem(0));
        ((EditText) binder.findViewById(R.id.et_input)).setText("file the receipts");
        binder.findViewById(R.id.btn_send).performClick();
        ChatJobs.idle();
        binder.findViewById(R.id.btn_todo).performClick();
        ChatJobs.idle();
        TodoListFragment todos = ChatJobs.find(binder.getSupportFragmentManager(), TodoListFragment.class);
        ListView list = todos.getListView();
        BinderTodo todo = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof BinderTodo) {
                todo = (BinderTodo) list.getAdapter().getItem(i);
                list.performItemClick(null, i, i);
            }
        }
        ChatJobs.idle();
        // The chat binder's id is noted before the move, to check afterwards that the to-do left
        // it.
        String chatBinder = todo.getBinderId();

        // the detail drawer's row "copy or move", on screen: a frame drawn lets the drawer slide in
        BinderSession.drawn(binder);
        View copyOrMove = binder.findViewById(R.id.tv_task_copy_or_move);
        assertTrue(copyOrMove.isShown());
        copyOrMove.performClick();
        ChatJobs.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet holds exactly these three entries, in this order.
        assertEquals(Arrays.asList("Copy to", "Move to", "Cancel"), AppDriver.texts(sheet.getWindow().getDecorView()));
        ChatJobs.tap(sheet.getWindow().getDecorView(), "Move to");
        ChatJobs.idle();

        // the binder chooser, where the archive is picked
        FragmentActivity chooser = ChatJobs.startedFrom(binder);
        SelectBinderFragment binders = ChatJobs.find(chooser.getSupportFragmentManager(), SelectBinderFragment.class);
        ListView rows = binders.getListView();
        // The archive is matched by binder id, not by title.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof UserBinder && archive.getBinderId().equals(((UserBinder) row).getBinderId())) {
                rows.performItemClick(null, i, i);
            }
        }
        ChatJobs.idle();
        assertEquals("Move successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(todoNames(archive.getBinderId()).contains("file the receipts"));
        // The to-do is moved, not copied: the chat's binder no longer has it.
        assertFalse(todoNames(chatBinder).contains("file the receipts"));
    }
}
