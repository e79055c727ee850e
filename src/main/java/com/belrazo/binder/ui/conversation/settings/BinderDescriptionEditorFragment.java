/*
 * Shows an edit dialog, at least six lines tall, prefilled with the description passed to
 * newInstance and with the cursor placed at the end. Done sends the text to the target fragment,
 * which must be a BinderSettingsFragment, and hides the keyboard. Cancel only hides the keyboard.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UIDevice;

public class BinderDescriptionEditorFragment extends DialogFragment {

    public static final String ARG_DESCRIPTION = "description";

    /**
     * The given text is stored under ARG_DESCRIPTION, the key that onCreateDialog reads back.
     */
    public static BinderDescriptionEditorFragment newInstance(String oldName) {
        BinderDescriptionEditorFragment frag = new BinderDescriptionEditorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION, oldName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Edit);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_with_edit, null);
        EditText editView = (EditText) contentView.findViewById(R.id.editText);
        editView.setMinLines(6);
        // Falls back to an empty string when the argument is missing; setSelection runs only for
        // non-empty text and puts the cursor after the last character.
        String content = super.getArguments().getString(ARG_DESCRIPTION, "");
        editView.setText(content);
        if (!TextUtils.isEmpty(content)) {
            editView.setSelection(content.length());
        }

        builder.setView(contentView);

        // getTargetFragment must return a BinderSettingsFragment, since the result is cast before
        // setDescription is called with the edited text.
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                ((BinderSettingsFragment)getTargetFragment()).setDescription(editView.getText().toString());
                UIDevice.hideSoftKeyboard(getActivity(), editView);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(), editView);
            }
        });

        return builder.create();
    }
}
