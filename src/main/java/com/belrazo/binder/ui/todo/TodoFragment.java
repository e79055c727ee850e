package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;

/**
 * A binder's to-do tab: the binder's to-do list (its arguments carry the "UserBinderVO"). The
 * list exists from construction, so the binder screen can hand it the detail drawer's events
 * before the child is attached.
 */
public class TodoFragment extends MXFragment {
    private TodoListFragment todoListFragment;

    /**
     * Creates the list on the first call, so callers can reach it before onViewCreated has
     * attached it.
     */
    public TodoListFragment getTodoListFragment() {
        if (todoListFragment == null) {
            todoListFragment = new TodoListFragment();
        }
        return todoListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // The id lets the child manager find the list again after the fragment is recreated.
        root.setId(R.id.todo_list_container);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child manager already holds a list; reuse it, so no second list
        // gets added.
        TodoListFragment attached = (TodoListFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_list_container);
        if (attached != null) {
            todoListFragment = attached;
        } else {
            // The arguments pass straight through, so the list receives the UserBinderVO.
            FragmentUtil.addFragmentById(getChildFragmentManager(), getTodoListFragment(), getArguments(), R.id.todo_list_container);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list gets the hint only while it is added; hints given earlier are not replayed.
        if (todoListFragment != null && todoListFragment.isAdded()) {
            todoListFragment.setUserVisibleHint(isVisibleToUser);
        }
    }
}
