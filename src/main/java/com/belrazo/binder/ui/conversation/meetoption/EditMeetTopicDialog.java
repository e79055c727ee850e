/*
 * Shows an alert dialog with one text field for editing a meeting topic, and reports the entered
 * text to a registered listener when Done is pressed. On first creation the field is filled from
 * the "topic" argument set by newInstance. After recreation it is filled from the saved mTopic.
 * onSaveInstanceState copies the field's current text into mTopic before Icepick stores it. Both
 * buttons hide the soft keyboard, and Cancel reports nothing.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UIDevice;

import icepick.Icepick;
import icepick.State;

public class EditMeetTopicDialog extends DialogFragment {

    public interface OnEditTopicListener {
        public void onMeetTopicChanged(String topic);
    }

    private EditText topicEditText;
    /**
     * A plain field that is not saved with the state, so after the dialog is recreated the caller
     * must set the listener again or Done reports nothing.
     */
    private OnEditTopicListener editTopicListener;

    /**
     * Package-private rather than private because the Icepick helper in this package reads and
     * writes it directly.
     */
    @State
    String mTopic;

    public static EditMeetTopicDialog newInstance(String topic) {
        EditMeetTopicDialog dlg = new EditMeetTopicDialog();
        Bundle args = new Bundle();
        args.putString("topic", topic);
        dlg.setArguments(args);

        return dlg;
    }

    public void setOnEditTopicListener(OnEditTopicListener l) {
        editTopicListener = l;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores first, so mTopic already holds the saved text before updateTopicText runs; a
        // null bundle leaves it untouched.
        Icepick.restoreInstanceState(this, savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.Topic);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        topicEditText = (EditText) inflater.inflate(R.layout.edit_meet_topic, null);
        // Arguments are read only on first creation; reading them after recreation would overwrite
        // the user's edited text with the original topic.
        if (savedInstanceState == null) {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                mTopic = bundle.getString("topic");
            }
        }
        // A null or empty topic leaves the freshly inflated field as it is.
        updateTopicText();

        builder.setView(topicEditText);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editTopicListener != null) {
                    // Sends the field's current text even if it is unchanged or empty.
                    editTopicListener.onMeetTopicChanged(topicEditText.getText().toString());
                }
                UIDevice.hideSoftKeyboard(getActivity(), topicEditText);

            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(), topicEditText);
            }
        });

        return builder.create();
    }

    private void updateTopicText() {
        if (topicEditText != null && !TextUtils.isEmpty(mTopic)) {
            topicEditText.setText(mTopic);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Relies on onCreateDialog having run, since topicEditText is assigned only there.
        mTopic = topicEditText.getText().toString();
        Icepick.saveInstanceState(this, outState);
    }
}
