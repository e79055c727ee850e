/*
 * Shows the to-do screen as list and detail child fragments inside a drawer layout whose drawer is
 * locked shut. On first creation it adds both child fragments. After recreation it looks up the
 * restored ones by container id instead. In both cases it then makes the list the drawer's
 * listener and hands the drawer to the detail fragment. On a back press, an open end-side drawer
 * is closed before anything else.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class MyTodoFragment extends MXFragment implements View.OnClickListener, MXActivity.IBackPressedListener, SimpleBarConfigurationFactory {
	private DrawerLayout drawerLayout;

	private TodoListFragment listFragment;
	private TodoDetailFragment detailFragment;

	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_list, container, false);
        return mRootView;
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_left_text) {
			UIDevice.destroyAdaptiveUI(getActivity());
		}
	}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		// Locked closed, so the user can't swipe the drawer open and it opens only from code.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		initChildFragments(savedInstanceState);
	}
	
	@Override
	public SimpleBarConfiguration getBarConfiguration(boolean transitionTitleView) {
		return new SimpleBarConfiguration() {
			@Override
			public void configure(ActionBarView actionbar) {
				actionbar.setTitle(R.string.My_To_Do);
                actionbar.showDefaultBackButton(R.string.Back);

			}
		};
	}

	private void initChildFragments(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			listFragment = new TodoListFragment();
			FragmentUtil.addFragmentById(getChildFragmentManager(), listFragment, null, R.id.todo_list_container);
		} else {
			listFragment = (TodoListFragment) FragmentUtil.findFragmentById(getChildFragmentManager(),
					R.id.todo_list_container);
		}
		// Runs on both paths because a restored list fragment must be attached to the drawer of
		// the newly created view.
		drawerLayout.setDrawerListener(listFragment);

		if (savedInstanceState == null) {
			detailFragment = new TodoDetailFragment();
			Bundle args = new Bundle();
			args.putInt("arg_start_from_tag", 1);
			FragmentUtil.addFragmentById(getChildFragmentManager(), detailFragment, args, R.id.todo_details);
		} else {
			detailFragment = (TodoDetailFragment) FragmentUtil.findFragmentById(getChildFragmentManager(),
					R.id.todo_details);
		}
		// Also runs after each lookup, since the drawer is a new instance every time the view is
		// created.
		detailFragment.setDrawerLayoutContainer(drawerLayout);
	}

	@Override
	public boolean onBack() {
		boolean result = false;

		// Returns true only when it closed the end drawer, which makes the activity skip its
		// default back handling; otherwise false lets the back press proceed.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
			drawerLayout.closeDrawers();
			result = true;
		}

		return result;
	}

}
