/*
 * Shows the favorites list as a fragment stacked by the search activity, with its own action bar:
 * onViewCreated inflates the bar from a ViewStub, titles it Favorited_Items and wires its left
 * button to pop the back stack.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.binder.R;

public class EmbedFavoritesFragment extends FavoritesFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewStub stub_actionbar = (ViewStub) view.findViewById
                (R.id.stub_actionbar);
        View actionbar = stub_actionbar.inflate();
        View btnBack = actionbar.findViewById(R.id.btn_left_text);
        btnBack.setOnClickListener(this);
        TextView tvTitle = (TextView) actionbar.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.Favorited_Items);
        // The bar is inflated before the parent's onViewCreated runs, so it is in place when the
        // list is set up.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Replaces FavoritesFragment.onClick, so only btn_left_text is handled and the parent's close
     * button is not.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            goBack();
        }
    }

    private void goBack() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

}
