package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Full-screen host of one binder or chat: its BinderFragment gets the intent's extras
 * ("UserBinderVO", "arg_jump_to_tab", ...) as arguments.
 */
public class BinderActivity extends MXStackActivity {

    public static Intent getStartIntent(Context context) {
        Intent i = new Intent(context, BinderActivity.class);
        i.putExtra(EXTRA_FORCE_FULLSCREEN, true);
        return i;
    }

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        // On recreation the fragment manager restores the fragment itself, so only a fresh start
        // pushes one.
        if (savedInstanceState == null) {
            // The fragment's arguments are a copy of the extras, so removing
            // "extra_open_in_binder" from the intent later leaves them unchanged.
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            BinderFragment fragment = new BinderFragment();
            fragment.setArguments(args);
            super.push(fragment, "binder_fragment");
        }
        // The binder's screen draws its own bar (back, title, search, more) in place of the stack's.
        getActionBarView().setVisibility(View.GONE);
    }

    /**
     * Files opened in or shared to the app for this binder ("extra_open_in_binder") are handed to
     * its screen once the binder is on screen, when its chat uploads them.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        Bundle extras = getIntent().getExtras();
        Fragment f = getSupportFragmentManager().findFragmentByTag("binder_fragment");
        // The fragment must already be on the stack under "binder_fragment"; otherwise the files
        // wait for a later resume.
        if (extras != null && extras.containsKey("extra_open_in_binder") && f instanceof BinderFragment) {
            // The key is removed before the hand-off, so the files reach the screen once and later
            // resumes find nothing.
            getIntent().removeExtra("extra_open_in_binder");
            ((BinderFragment) f).updateWithArgs(extras);
        }
    }
}
