/*
 * Adds a remove-contact flow to the member profile screen. A click on the list group at index 1
 * opens a confirmation dialog, and confirming it asks the presenter to remove the contact. The
 * remove-from-contacts option, which the base class passes to its shared binder list adapter, is
 * switched on unless the fragment arguments turn it off.
 */
package com.belrazo.binder.ui.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.AlertDialogFragment;

/**
 * A Fragment to display the profile of a contact.
 *
 */
public class ContactProfileFragment extends MemberProfileFragment {
    public static final String ARG_SHOW_REMOVE_FROM_CONTACTS = "show_remove_from_contacts";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isRemoveFromContactsVisible() {
        // The base onCreate reads this while building its adapter, so the argument must be set
        // before the fragment is created. With no arguments, or no such key, the option stays on.
        if (getArguments() != null) {
            return getArguments().getBoolean(ARG_SHOW_REMOVE_FROM_CONTACTS, true);
        } else {
            return true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ExpandableListView listView = (ExpandableListView) super.getListView();
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                // Group index 1 is the one that triggers removal. Clicks on other groups only get
                // the default handling.
                if (groupPosition == 1) {
                    showRemoveContactConfirmDialog();
                }
                // Returning false keeps the list's default expand or collapse behaviour, even when
                // the dialog is shown.
                return false;
            }
        });
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // The tag matches the one given in showRemoveContactConfirmDialog, so positive clicks from
        // other dialogs are ignored. After onDestroy the presenter is null and this does nothing.
        if ("remove_contact_confirm_dlg".equals(tag)) {
            if (mPresenter != null) {
                mPresenter.removeContact();
            }
        }
    }

    private void showRemoveContactConfirmDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.do_you_want_to_delete_the_contact);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        // This fragment listens to both buttons, but only the positive one is acted on, in
        // onClickPositive.
        super.showDialog(builder.create(), "remove_contact_confirm_dlg");
    }
}
