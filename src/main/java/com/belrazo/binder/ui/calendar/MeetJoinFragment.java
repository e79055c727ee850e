package com.belrazo.binder.ui.calendar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;

/**
 * Starts a meet now (ARG_MEET_TYPE 1) or joins one by its meet id (2, the id from
 * ARG_JOIN_MEET_ID, editable unless ARG_MEET_ID_EDIT_ENALBE is false).
 */
public class MeetJoinFragment extends MXFragment implements View.OnClickListener,
        LiveMeetManager.OnMeetStartCallback, LiveMeetManager.OnMeetJoinCallback {
    public static final String TAG = "meet_join_fragment";
    public static final String ARG_MEET_TYPE = "meet_type";
    public static final String ARG_JOIN_MEET_ID = "join_meet_id";
    public static final String ARG_MEET_ID_EDIT_ENALBE = "meet_id_edit_enable";

    private EditText input;

    private int getMeetType() {
        // With no arguments or no type, the fragment starts a meet (type 1).
        return getArguments() != null ? getArguments().getInt(ARG_MEET_TYPE, 1) : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(inflater.getContext());
        Button button = new Button(inflater.getContext());
        button.setOnClickListener(this);
        if (getMeetType() == 1) {
            input.setHint(R.string.Topic);
            button.setText(R.string.Start);
        } else {
            input.setHint(R.string.Meet_ID);
            input.setId(R.id.et_meet_id);
            // Arguments are read directly here. A type other than 1 is only possible when
            // arguments exist.
            Bundle args = getArguments();
            input.setText(args.getString(ARG_JOIN_MEET_ID));
            // The id stays editable unless the argument is false.
            input.setEnabled(args.getBoolean(ARG_MEET_ID_EDIT_ENALBE, true));
            button.setText(R.string.Join);
        }
        root.addView(input);
        root.addView(button);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so a field holding only spaces counts as empty.
        String text = input.getText().toString().trim();
        if (getMeetType() == 1) {
            // An empty topic is passed as null.
            LiveMeetManager.getInst().startMeet(TextUtils.isEmpty(text) ? null : text, null, this);
        } else if (!TextUtils.isEmpty(text)) {
            // Inner spaces are removed too. Example: "123 456 789" becomes "123456789".
            LiveMeetManager.joinCall(text.replace(" ", ""), this);
        }
    }

    @Override
    public void onMeetStarted(String sessionId) {
        // Opens the meet screen first, then tears down this activity's adaptive UI.
        Navigator.navigateToMeet(getContext(), new Bundle());
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onMeetStartFailed(int errorCode, String message) {
        showError(message);
    }

    @Override
    public void onMeetJoined(String sessionId) {
        // Opens the meet screen first, then tears down this activity's adaptive UI.
        Navigator.navigateToMeet(getContext(), new Bundle());
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onMeetJoinFailed(int errorCode, String message) {
        showError(message);
    }
}
