/*
 * Shows a dialog for editing a binder description. newInstance stores the old text in the
 * arguments, and onCreateDialog puts it in a six-line field with the cursor at the end. Done hands
 * the edited text to the ChatPresenter given through setChatPresenter. The presenter is held only
 * in a field, so without that call Done just hides the keyboard.
 */
package com.belrazo.binder.ui.chat;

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
    private ChatPresenter chatPresenter;

    /**
     * The system recreates fragments through this empty constructor, so the text is passed through
     * the arguments set by newInstance.
     */
    public BinderDescriptionEditorFragment() {
    }

    public static BinderDescriptionEditorFragment newInstance(String oldText) {
        BinderDescriptionEditorFragment frag = new BinderDescriptionEditorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION, oldText);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Edit);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View contentView = inflater.inflate(R.layout.dialog_with_edit, null);

        final EditText editView = (EditText)contentView.findViewById(R.id.editText);
        editView.setMinLines(6);
        // A missing argument becomes an empty string. The cursor is moved to the end only when
        // there is text.
        final String content = super.getArguments().getString(ARG_DESCRIPTION, "");
        editView.setText(content);
        if(!TextUtils.isEmpty(content)) {
            editView.setSelection(content.length());
        }
        builder.setView(contentView);

        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(chatPresenter != null) {
                    // The text is read when the button is pressed, so the presenter receives the
                    // edited text, not the old one.
                    chatPresenter.updateDescription(editView.getText().toString());
                }
                UIDevice.hideSoftKeyboard(getActivity(),editView);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(),editView);
            }
        });

        return builder.create();
    }

    public void setChatPresenter(ChatPresenter presenter) {
        chatPresenter = presenter;
    }

}
