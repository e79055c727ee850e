/*
 * Keeps a reference to its single to-do fragment across recreation and lets that fragment consume
 * back presses before default handling.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Full-screen activity hosting {@link MyTodoFragment}.
 */
public class MyTodoActivity extends MXStackActivity {
	
	private MyTodoFragment myTodoFragment;

	@Override
	protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {

        if(savedInstanceState == null){
            myTodoFragment = new MyTodoFragment();
            push(myTodoFragment, "tag_task_list");

        }else{
            // After recreation the fragment manager has already restored the fragment, so it is
            // looked up by the same tag used when it was pushed.
            myTodoFragment = (MyTodoFragment) findFragmentByTag("tag_task_list");
        }
	}

	@Override
    public void onBackPressed() {
		boolean result = false;
		if (myTodoFragment != null) {
			result = myTodoFragment.onBack();
		}

		if (!result) {
			super.onBackPressed();
		}
	}

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
