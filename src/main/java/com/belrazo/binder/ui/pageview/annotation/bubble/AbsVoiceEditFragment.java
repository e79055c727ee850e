/*
 * Base fragment for editing a bubble annotation that pairs styled text with an optional voice
 * clip. Events from AudioRecorderPanel drive the shared AudioRecorder singleton and a MediaPlayer,
 * and mAudioFilePath is the state they share: it is set when recording starts, cleared when start
 * fails or the clip is deleted, and gates playback. Events from TextStyleSelectView write into
 * mBubbleTagData and mirror each change onto mEdtText, while refreshUI pushes the whole model onto
 * both widgets at once. Layout resizes become keyboard shown or hidden callbacks through a
 * Handler, and subclasses supply the title and those two callbacks.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chat.AudioRecorder;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsVoiceEditFragment extends MXFragment implements MediaPlayer.OnCompletionListener, SimpleBarConfigurationFactory, AudioRecorderPanel.OnAudioRecordEventListener, ResizeLinearLayout.OnResizeListener, TextStyleSelectView.TextStyleListener {
    private static Logger logger = LoggerFactory.getLogger(AbsVoiceEditFragment.class);

    protected OutlinedEditText mEdtText;
    protected AudioRecorderPanel mAudioRecPanel;
    protected BubbleTagData mBubbleTagData;
    private MediaPlayer mMediaPlayer;
    protected String mAudioFilePath;
    protected TextStyleSelectView mTextPanel;

    /**
     * Resize results are posted back as messages, so the keyboard callbacks run in a later message
     * on the handler's thread rather than inside OnResize.
     */
    private ResizeHandler keyboardHandler = new ResizeHandler();

    /**
     * Restores the panel for an existing clip at mAudioFilePath. It reads the clip's duration
     * metadata, which is given in milliseconds, and shows the panel in its done state with whole
     * seconds. Nothing happens when no path is set.
     */
    public void initAudioStatus() {
        if (mAudioFilePath != null) {
            mMediaPlayer = new MediaPlayer();
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            FileInputStream fsVoiceFile = null;
            try {
                fsVoiceFile = new FileInputStream(mAudioFilePath);
                mmr.setDataSource(fsVoiceFile.getFD());

                String sDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(sDuration)) {
                    // Integer division truncates: a duration of 65432 ms becomes 65 s, which the
                    // panel shows as 01:05.
                    long duration = Long.parseLong(sDuration) / 1000;
                    mAudioRecPanel.initRecState(AudioRecorderPanel.RecorderState.REC_DONE, (int) duration);
                }
            } catch (Throwable t) {
                logger.error("initAudioStatus", t);
            } finally {
                if (fsVoiceFile != null) {
                    try {
                        fsVoiceFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops any recording in progress, then stops and releases the player. stop may throw if the
     * player never started; that is caught so reset and release still run.
     */
    protected void releaseAudioPlayer() {
        AudioRecorder.getInstance().stop(false);
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
    }

    @Override
    public void onStartRecord(View v) {
        // Each recording gets a fresh file in the temp folder, and its path is kept so play and
        // delete can find it.
        AudioRecorder.getInstance().setRecordPath(ApplicationDelegate.getTempFolder());
        AudioRecorder.getInstance().createFilePath();
        mAudioFilePath = AudioRecorder.getInstance().getRecordAbsPath();
        if (mAudioFilePath == null) {
            logger.error("onStartRecord getRecordAbsPath is null");
            return;
        }
        // A recorder that fails to start leaves no recording to play or save.
        if (!AudioRecorder.getInstance().start()) {
            mAudioFilePath = null;
        }
    }

    @Override
    public void onStopRecord(View v) {
        AudioRecorder.getInstance().stop(false);
    }

    @Override
    public void onPlayRecord(View v) {
        if (mAudioFilePath != null) {
            FileInputStream fsVoiceFile = null;
            try {
                // Each play builds a new player on the saved file, and onCompletion later releases
                // it.
                mMediaPlayer = new MediaPlayer();
                fsVoiceFile = new FileInputStream(mAudioFilePath);
                mMediaPlayer.setDataSource(fsVoiceFile.getFD());
                mMediaPlayer.setOnCompletionListener(this);

                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } finally {
                try {
                    if (fsVoiceFile != null) {
                        fsVoiceFile.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPauseRecord(View v) {

    }

    @Override
    public void onResumeRecord(View v) {

    }

    @Override
    public void onDeleteRecord(View v) {
        // Removes the recording file, if any, and clears the path so playback sees no clip. The
        // result of delete is not checked.
        if (mAudioFilePath != null) {
            File f = new File(mAudioFilePath);
            if (f.exists()) {
                f.delete();
            }
            mAudioFilePath = null;
        }
    }

    /**
     * Called when the start button is tapped. If RECORD_AUDIO is already granted, the panel starts
     * recording at once. Otherwise the permission is requested with code 104, and recording starts
     * only from onRequestPermissionsResult. The two request branches differ only in logging.
     */
    @Override
    public void checkPermission(View v) {
        if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                logger.info("Request <RECORD_AUDIO> permission");
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 104);
            } else {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 104);
            }
        } else {
            mAudioRecPanel.startRecording(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        // Only code 104, the one used in checkPermission, is handled. An empty result array counts
        // as denied.
        switch (requestCode) {
            case 104: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mAudioRecPanel.startRecording(null);
                        return;
                    }
                }
                logger.warn("Permission RECORD_AUDIO was not granted.");
                return;
            }
        }
    }

    /**
     * Ignores completions from any player but the current one, then releases it and lets the panel
     * copy the recorded length back into the replay label.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mMediaPlayer != null && mp == mMediaPlayer) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mAudioRecPanel.setPlayDone(null);
        }
    }

    @Override
    public void OnResize(int w, int h, int ow, int oh) {
        // A drop from old height oh to new height h, say 1200 to 700, counts as shrinking and is
        // sent as arg1 1; an equal or larger height sends 0.
        boolean hide = oh > h ? true : false;
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = hide ? 1 : 0;
        keyboardHandler.sendMessage(msg);
    }

    /**
     * Each style callback stores the value in mBubbleTagData first, then rebuilds the typeface
     * from the model so font, bold and italic combine.
     */
    @Override
    public void onFont(String fontName) {
        mBubbleTagData.mFontName = fontName;
        mEdtText.setTypeface(mBubbleTagData.getTypeface());
    }

    @Override
    public void onFontBold(boolean isBold) {
        mBubbleTagData.mIsFontBold = isBold;
        mEdtText.setTypeface(mBubbleTagData.getTypeface());
    }

    @Override
    public void onFontItalic(boolean isItalic) {
        mBubbleTagData.mIsFontItalic = isItalic;
        mEdtText.setTypeface(mBubbleTagData.getTypeface());
    }

    @Override
    public void onFontColor(int color) {
        mBubbleTagData.mFontColor = color;
        mEdtText.setFontColor(color);
    }

    @Override
    public void onOutlineColor(int color) {
        mBubbleTagData.mOutlineColor = color;
        mEdtText.setOutlineColor(color);
    }

    @Override
    public void onAlign(String align) {
        mBubbleTagData.mAlign = align;
        applyAlign(align);
    }

    @Override
    public void onTextEditDone() {
        // Hides the soft keyboard for the edit text's window.
        InputMethodManager imm = (InputMethodManager) mEdtText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdtText.getWindowToken(), 0);
    }

    @Override
    public void onFontSizeSmaller() {
        // Each tap changes mFontSize by one; given the conversion in updateTextSize, that is one
        // pixel on screen.
        mBubbleTagData.mFontSize -= 1;
        updateTextSize();
    }

    @Override
    public void onFontSizeBigger() {
        mBubbleTagData.mFontSize += 1;
        updateTextSize();
    }

    /**
     * Maps the stored alignment to gravity, ignoring case. A null or unrecognised value leaves the
     * current gravity unchanged.
     */
    private void applyAlign(String align) {
        if ("center".equalsIgnoreCase(align)) {
            mEdtText.setGravity(Gravity.CENTER);
        } else if ("start".equalsIgnoreCase(align)) {
            mEdtText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else if ("end".equalsIgnoreCase(align)) {
            mEdtText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }

    /**
     * mFontSize is kept in pixels, and setTextSize takes scaled pixels, so it is divided by
     * scaledDensity: 30 at density 2 becomes 15 sp, which renders as 30 px.
     */
    private void updateTextSize() {
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        float size = mBubbleTagData.mFontSize / scale;
        mEdtText.setTextSize(size);
    }

    /**
     * Copies the whole model onto the edit text and the style panel, so mEdtText, mTextPanel and
     * mBubbleTagData must all be set first. Null colours are skipped for the edit text so its
     * current colours stay.
     */
    protected void refreshUI() {
        updateTextSize();
        if (mBubbleTagData.mFontColor != null) {
            mEdtText.setFontColor(mBubbleTagData.mFontColor);
        }
        if (mBubbleTagData.mOutlineColor != null) {
            mEdtText.setOutlineColor(mBubbleTagData.mOutlineColor);
        }
        mEdtText.setTypeface(mBubbleTagData.getTypeface());
        mEdtText.setStrokeWidth(mBubbleTagData.mStrokeWidth);
        applyAlign(mBubbleTagData.mAlign);

        mTextPanel.setBold(mBubbleTagData.mIsFontBold);
        mTextPanel.setItalic(mBubbleTagData.mIsFontItalic);
        mTextPanel.setAlign(mBubbleTagData.mAlign);
        mTextPanel.setFontColor(mBubbleTagData.mFontColor);
        if (mBubbleTagData.mOutlineColor != null) {
            mTextPanel.setOutlineColor(mBubbleTagData.mOutlineColor);
        }
        mTextPanel.setFontName(mBubbleTagData.mFontName);
    }

    /**
     * Returns a configuration that defers to setActionBar, so subclasses change the bar by
     * overriding that method.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean createMode) {
        SimpleBarConfiguration config = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                setActionBar(actionBarView);
            }
        };
        return config;
    }

    protected void setActionBar(ActionBarView actionBarView) {
        actionBarView.setTitle(getTitle());
        actionBarView.showLeftButtonAsNormal(R.string.Cancel);
        actionBarView.showRightButtonAsBold(R.string.Done);
    }

    protected abstract int getTitle();
    protected abstract void onKeyBoardHidden();
    protected abstract void onKeyboardShown();

    class ResizeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An arg1 of 1 means the layout shrank and calls onKeyboardShown; any other
                    // value calls onKeyBoardHidden.
                    boolean hide = msg.arg1 == 1 ? true : false;
                    if (hide) {
                        onKeyboardShown();
                    } else {
                        onKeyBoardHidden();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
