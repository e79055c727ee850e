/*
 * Displays the binder's email address, read from the binder_email argument with an empty fallback,
 * and offers to add it to contacts or copy it. Adding to contacts starts an insert-or-edit contact
 * intent and shows a failure toast when no app handles it. Copying puts the address on the
 * clipboard and confirms with a long toast. The bar shows an Email title, a back button unless the
 * screen is the root, and no right button.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class BinderEmailFragment extends MXFragment
        implements View.OnClickListener, SimpleBarConfigurationFactory {

    public static final String ARG_BINDER_EMAIL = "binder_email";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.binder_email_address, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvBinderEmail = (TextView) view.findViewById(R.id.tv_binder_email);
        tvBinderEmail.setText(getBinderEmail());

        Button btnAddToContacts = (Button) view.findViewById(R.id.btn_add_to_contacts);
        btnAddToContacts.setOnClickListener(this);

        Button btnCopyToClipboard = (Button) view.findViewById(R.id.btn_copy_to_clipboard);
        btnCopyToClipboard.setOnClickListener(this);
    }

    /**
     * Read from the arguments on each call, so the display, copy and contact paths all use the
     * same stored value.
     */
    private String getBinderEmail() {
        return getArguments() == null ? "" : getArguments().getString(ARG_BINDER_EMAIL, "");
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Email);

                if (!isRootView) {
                    actionbar.showDefaultBackButton(R.string.Back);
                }
                actionbar.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_to_contacts) {
            addToContacts();
        } else if (id == R.id.btn_copy_to_clipboard) {
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getInstance().getApplication(), getBinderEmail());
            UIDevice.showLongToast(ApplicationDelegate.getInstance().getApplication(), R.string.Copied_Successfully);
        } else if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        }
    }

    private void addToContacts() {
        // The contacts app lets the user choose between a new and an existing contact; with an
        // empty address the intent opens without a prefilled email.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

        String email = getBinderEmail();
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            // The address is labelled as a work email in the new contact entry.
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UIDevice.showLongToast(ApplicationDelegate.getInstance().getApplication(), R.string.Failed);
        }
    }
}
