/*
 * Plays an audio or video message. onCreate reads the MessageContentBean from the "message" extra,
 * then initView fills the title and text, wires two play check boxes and a seek bar, and finally
 * hands all the playback views plus the message URL to a MediaPlayerUtil. The message type decides
 * the layout: "video" keeps the surface view and the play tag, and any other type keeps the play
 * button and shows the visualizer. The view listeners all act on mMediaPlayer, and onDestroy stops
 * it if it is still playing.
 */
package com.alritro.nest.message.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.utils.MediaPlayerUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.VisualizerView;
import com.alritro.park.R;

public class MessageDetailMediaActivity extends BasicActivity{
    
    private MessageContentBean message;
    private TextView mName;
    private CheckBox mPlay;
    private SeekBar mSeekBar;
    private TextView mTime;
    private CheckBox mPlayTag;
    private ProgressBar mProgressBar;
    private TextView mPlayedLength;
    private SurfaceView mSurfaceView;
    /**
     * Assigned as the last step of initView; the check-box and seek-bar listeners registered
     * earlier call into it, so they work only once initView has finished.
     */
    private MediaPlayerUtil mMediaPlayer;
    private RelativeLayout relativeLayout;
    private VisualizerView visualizerView;
    private TitleView mTitleView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail_voice);
        message = (MessageContentBean)getIntent().getExtras().get("message");
        initView();
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        // Same module-to-title mapping as the image detail screen: an unknown non-empty module
        // leaves the layout's title.
        if (!TextUtils.isEmpty(message.getModule())) {
            if ("infoMsg".equals(message.getModule())) {
                mTitleView.setTitle(R.string.module_infoMsg);
            } else if ("noticeMsg".equals(message.getModule())) {
                mTitleView.setTitle(R.string.module_noticeMsg);
            } else if ("todoMsg".equals(message.getModule())) {
                mTitleView.setTitle(R.string.module_todoMsg);
            } else if ("sysMsg".equals(message.getModule())) {
                mTitleView.setTitle(R.string.module_sysMsg);
            }
        }else{
            mTitleView.setTitle(message.getModule());
        }
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }

        });
        mName = (TextView)findViewById(R.id.content);
        mName.setText(message.getTitle());
        mPlay = (CheckBox) findViewById(R.id.media_play);
        mPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking starts playback only when the message has a URL; unchecking always
                // pauses, whatever the URL.
                if(isChecked){
                    if (!TextUtils.isEmpty(message.getMsgUrl())) {
                        mMediaPlayer.play();
                    }
                }else{
                    mMediaPlayer.pause();
                }
            }
        });
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the bar position to milliseconds in proportion to the clip length, e.g.
                // progress 30 of max 100 on a 200000 ms clip seeks to 60000 ms. Only the released
                // position is used; dragging itself does not seek.
                int progress = seekBar.getProgress() * mMediaPlayer.mediaPlayer.getDuration()
                        / seekBar.getMax();
                mMediaPlayer.mediaPlayer.seekTo(progress);
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        mTime = (TextView)findViewById(R.id.media_length);
        mPlayTag = (CheckBox) findViewById(R.id.media_play_tag);
        // Same play/pause rule as mPlay; only one of the two boxes stays visible for a given
        // message type.
        mPlayTag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if (!TextUtils.isEmpty(message.getMsgUrl())) {
                        mMediaPlayer.play();
                    }
                }else{
                    mMediaPlayer.pause();
                }
            }
        });
        // The play tag starts disabled; it is passed to MediaPlayerUtil along with the other views
        // below.
        mPlayTag.setEnabled(false);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        mPlayedLength = (TextView)findViewById(R.id.media_length_played);
        relativeLayout = (RelativeLayout)findViewById(R.id.media_operare_area);
        
        // For video, visualizerView stays null; for any other type, mSurfaceView stays null, and
        // MediaPlayerUtil receives whichever one is null as it is.
        if ("video".equals(message.getType())) {
            mSurfaceView = (SurfaceView)findViewById(R.id.surfaceView);
            mPlay.setVisibility(View.GONE);
        }else{
            mPlayTag.setVisibility(View.GONE);
            visualizerView = (VisualizerView) findViewById(R.id.visualizerview);
            visualizerView.setVisibility(View.VISIBLE);
        }
        mMediaPlayer = new MediaPlayerUtil(relativeLayout, visualizerView, mPlayTag, mPlay, mProgressBar, mSeekBar, mTime, mPlayedLength, mSurfaceView, message.getMsgUrl());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping is skipped when playback never started or is not currently running.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }
}
