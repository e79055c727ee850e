package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * The invite screen's content for a restricted binder: the business directory in invite mode,
 * titled on the host's action bar.
 */
public class OrgMembersFragment extends BizDirectoryFragment {

    public void setActionBar(ActionBarView actionBar) {
        // With no host action bar, the screen is left untitled.
        if (actionBar != null) {
            getBarConfiguration(true).configure(actionBar);
        }
    }
}
