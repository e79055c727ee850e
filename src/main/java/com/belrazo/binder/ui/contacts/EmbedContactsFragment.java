package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The contacts list at the root of the contacts tab's stack: its teams, phone contacts and
 * business directory open in that stack (the tab's host activity keeps no stack of its own).
 */
public class EmbedContactsFragment extends ContactsFragment {

    @Override
    protected void navigateToTeamView(Bundle parms) {
        // Only inside the contacts tab does it push onto the tab's stack. Anywhere else, the base
        // navigation runs.
        if (getParentFragment() instanceof TabContactsFragment) {
            ((TabContactsFragment) getParentFragment()).navigateToTeams(parms);
        } else {
            super.navigateToTeamView(parms);
        }
    }

    @Override
    protected void navigateToMobileView(Bundle parms) {
        if (getParentFragment() instanceof TabContactsFragment) {
            ((TabContactsFragment) getParentFragment()).navigateToMobile(parms);
        } else {
            super.navigateToMobileView(parms);
        }
    }

    @Override
    protected void navigateToBizView(Bundle parms) {
        // The tab has no method for the business directory, so it is built here from parms and
        // pushed under "biz".
        if (getParentFragment() instanceof TabContactsFragment) {
            ((TabContactsFragment) getParentFragment()).push(Fragment.instantiate(getContext(), BizDirectoryFragment.class.getName(), parms), "biz");
        } else {
            super.navigateToBizView(parms);
        }
    }
}
