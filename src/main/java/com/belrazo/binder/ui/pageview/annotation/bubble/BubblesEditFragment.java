/*
 * Edits a speech bubble annotation passed in as a BubbleTagData under the "BubbleTagData"
 * argument. onCreate copies its image index, text and voice path into fields, and the view setup
 * shows the text in an edit field whose background is the matching bubble drawable. It also wires
 * the recorder panel and text-style panel to the inherited editing logic. Confirming builds a new
 * BubbleTagData, places it in the hosting activity's result Intent and finishes the activity;
 * cancelling finishes without a result. The drawable table's row is chosen by whether an audio
 * path exists.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;

public class BubblesEditFragment extends AbsVoiceEditFragment implements View.OnClickListener {

    // Row 0: bubbles without audio, row 1: bubbles with audio
    public static final int VOICE_BUBBLE_IMAGE_ARRAY[][] = {
            {R.drawable.speech_bubble_1_noaudio, R.drawable.speech_bubble_2_noaudio, R.drawable.speech_bubble_3_noaudio, R.drawable.speech_bubble_4_noaudio,
            R.drawable.speech_bubble_5_noaudio, R.drawable.speech_bubble_6_noaudio},
            {R.drawable.speech_bubble_1, R.drawable.speech_bubble_2, R.drawable.speech_bubble_3, R.drawable.speech_bubble_4,
                    R.drawable.speech_bubble_5, R.drawable.speech_bubble_6}
    };

    private View rootView;

    private ImageButton leftButton;
    private ImageButton rightButton;

    private int resIndex = 0;
    private String textString = "";

    private FrameLayout voiceTextLayout;

    private ResizeLinearLayout rootLayout;

    @Override
    protected int getTitle() {
        return R.string.Speech_Bubble;
    }

    @Override
    protected void onKeyboardShown() {
        mTextPanel.setVisibility(View.VISIBLE);
        if (voiceTextLayout != null) {
            voiceTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onKeyBoardHidden() {
        mTextPanel.setVisibility(View.GONE);
        if (voiceTextLayout != null) {
            voiceTextLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Without arguments mBubbleTagData stays unset, yet onCreateView and onViewCreated
        // dereference it, so the fragment must always be created with a "BubbleTagData" argument.
        if (getArguments() != null) {
            mBubbleTagData = getArguments().getParcelable("BubbleTagData");
            resIndex = mBubbleTagData.mResIndex;
            textString = mBubbleTagData.mTextString;
            mAudioFilePath = mBubbleTagData.mVoicePath;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bubble_edit, container, false);
        rootLayout = (ResizeLinearLayout) rootView.findViewById(R.id.rll_root);
        if (rootLayout != null) {
            // Registers this fragment as the root layout's resize listener.
            rootLayout.setOnResizeListener(this);
        }
        voiceTextLayout = (FrameLayout) rootView.findViewById(R.id.fl_voice_text);
        mEdtText = (OutlinedEditText) rootView.findViewById(R.id.edt_bubble_text);
        mAudioRecPanel = (AudioRecorderPanel) rootView.findViewById(R.id.audio_rec_panel);
        if (mAudioRecPanel != null) {
            mAudioRecPanel.setOnEventListener(this);
            mAudioRecPanel.setVisibility(View.VISIBLE);
        }
        mEdtText.setText(mBubbleTagData.mTextString);
        // Restores the recorder state only when an audio path arrived with the arguments.
        if (mAudioFilePath != null) {
            initAudioStatus();
        }
        mTextPanel = (TextStyleSelectView) rootView.findViewById(R.id.textPanel);
        mTextPanel.setListener(this);
        refreshUI();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftButton = (ImageButton) view.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            leftButton.setSelected(true);
        }
        rightButton = (ImageButton) view.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }
        if (mAudioFilePath != null) {
            initAudioStatus();
        }
        if (!TextUtils.isEmpty(mBubbleTagData.mTextString)) {
            mEdtText.setText(mBubbleTagData.mTextString);
        }
        // The edit view always uses row 0, the no-audio bubble, whatever the audio state; for
        // example, mResIndex 2 gives speech_bubble_3_noaudio.
        mEdtText.setBackgroundResource(VOICE_BUBBLE_IMAGE_ARRAY[0][mBubbleTagData.mResIndex]);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEdtText != null) {
            mEdtText.requestFocus();
            // The keyboard is requested after a 500 ms delay, and the fragment may have been
            // detached by then, so a null activity ends the runnable without touching the input
            // service.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(mEdtText,0);
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two text buttons are handled here; any other view id, including btn_left and
        // btn_right, falls through and does nothing.
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            cancelEdit();
        } else if (id == R.id.btn_right_text) {
            confirmEdit();
        }

    }

    /**
     * Releases the player and closes without setting a result, so the caller sees a cancel.
     */
    private void cancelEdit() {
        releaseAudioPlayer();
        dismiss();
    }

    private void confirmEdit() {
        // The player is released before the result is built, so no playback continues after the
        // activity finishes.
        releaseAudioPlayer();
        BubbleTagData newTagData = new BubbleTagData(true);
        newTagData.mVoicePath = mAudioFilePath;
        newTagData.mIsVoice = mAudioFilePath != null;
        newTagData.mTextString = mEdtText.getText().toString();
        // The row follows the audio state at confirm time; for example, with an audio path present
        // and resIndex 3, the value is VOICE_BUBBLE_IMAGE_ARRAY[1][3], which is speech_bubble_4.
        newTagData.mResId = VOICE_BUBBLE_IMAGE_ARRAY[newTagData.mIsVoice ? 1 : 0][resIndex];
        newTagData.mIsFontBold = mBubbleTagData.mIsFontBold;
        newTagData.mIsFontItalic = mBubbleTagData.mIsFontItalic;
        newTagData.mFontSize = mBubbleTagData.mFontSize;
        newTagData.mFontColor = mBubbleTagData.mFontColor;
        newTagData.mOutlineColor = mBubbleTagData.mOutlineColor;
        newTagData.mFontName = mBubbleTagData.mFontName;
        newTagData.mAlign = mBubbleTagData.mAlign;
        newTagData.mResIndex = mBubbleTagData.mResIndex;
        // Called only after every field has been filled in, so whatever it compares against
        // mBubbleTagData sees the final values.
        newTagData.checkDataChangedWithOldData(mBubbleTagData);

        Intent intent = new Intent();
        intent.putExtra("BubbleTagData", newTagData);
        // The result must be set before finish() so the caller receives RESULT_OK together with
        // the extra.
        getActivity().setResult(Activity.RESULT_OK, intent);
        dismiss();
    }

    protected void dismiss() {
        getActivity().finish();
    }

}
