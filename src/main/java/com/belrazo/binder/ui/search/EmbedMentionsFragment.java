/*
 * Displays the mentions list as a fragment stacked by the search activity, adding an action bar
 * from a ViewStub, titled Mentions, whose left button pops the fragment back stack.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.binder.R;

public class EmbedMentionsFragment extends MentionsFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The bar is set up before the parent's onViewCreated so it exists when the list is
        // configured.
        ViewStub stub_actionbar = (ViewStub) view.findViewById(R.id.stub_actionbar);
        View actionbar = stub_actionbar.inflate();
        View btnBackText = actionbar.findViewById(R.id.btn_left_text);
        btnBackText.setOnClickListener(this);
        TextView tvTitle = (TextView) actionbar.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.Mentions);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            // This only pops the back stack; the activity stays open.
            goBack();
        }
    }

    private void goBack() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

}
