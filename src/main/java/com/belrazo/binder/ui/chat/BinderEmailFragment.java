/*
 * Shows a binder's email address, passed in the arguments under ARG_BINDER_EMAIL, with buttons
 * that add it to the device contacts or copy it to the clipboard. onClick handles both of those
 * buttons and the action bar's left and right text buttons, which go back or close the screen. The
 * action bar shows a Back button only when this is not the root view, and a Cancel button on the
 * right in both cases.
 */
package com.belrazo.binder.ui.chat;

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

public class BinderEmailFragment extends MXFragment  implements View.OnClickListener, SimpleBarConfigurationFactory {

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
     * Missing arguments and a missing key both give an empty string, so the text view, clipboard
     * and contact intent get an empty string instead of null.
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
                if (!isRootView)
                    actionbar.showDefaultBackButton(R.string.Back);
                else
                    actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.btn_add_to_contacts == id) {
            addToContacts();
        } else if (R.id.btn_copy_to_clipboard == id) {
            // The address is read from the arguments again on each click, not from the text view.
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), getBinderEmail());
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        } else if (R.id.btn_left_text == id) {
            UIDevice.popFragment(getActivity());
        } else if (R.id.btn_right_text == id) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    /**
     * Opens the system screen for adding to a new or existing contact. The email is filled in as a
     * work address only when it is non-empty, so an empty address opens the screen with no email
     * filled in. If no app can handle the intent, a Failed toast is shown instead.
     */
    private void addToContacts() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        String email = getBinderEmail();
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
        }
    }
}
