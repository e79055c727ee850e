package com.alritro.nest.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alritro.nest.view.VisualizerView;

import java.io.IOException;
import java.util.Locale;

/**
 * 音视频播放: plays the message's audio or video URL. The spinner shows while it prepares; then
 * the play boxes are enabled, the length is shown, and the seek bar and played time follow the
 * playback every second. Audio draws its waveform on the visualizer; video shows on the surface.
 */
public class MediaPlayerUtil implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    public MediaPlayer mediaPlayer;

    private final RelativeLayout operateArea;
    private final VisualizerView visualizerView;
    private final CheckBox playTag;
    private final CheckBox play;
    private final ProgressBar progressBar;
    private final SeekBar seekBar;
    private final TextView time;
    private final TextView playedLength;
    private final String url;
    private Visualizer visualizer;
    private boolean prepared;
    private boolean playWhenPrepared;
    private final Handler handler = new Handler();
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (prepared && mediaPlayer.getDuration() > 0) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition() * seekBar.getMax() / mediaPlayer.getDuration());
                playedLength.setText(format(mediaPlayer.getCurrentPosition()));
            }
            if (isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public MediaPlayerUtil(RelativeLayout operateArea, VisualizerView visualizerView, CheckBox playTag,
                           CheckBox play, ProgressBar progressBar, SeekBar seekBar, TextView time,
                           TextView playedLength, SurfaceView surfaceView, String url) {
        this.operateArea = operateArea;
        this.visualizerView = visualizerView;
        this.playTag = playTag;
        this.play = play;
        this.progressBar = progressBar;
        this.seekBar = seekBar;
        this.time = time;
        this.playedLength = playedLength;
        this.url = url;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        play.setEnabled(false);
        if (surfaceView != null) {
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    mediaPlayer.setDisplay(holder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });
        }
        prepare();
    }

    private void prepare() {
        if (url == null || url.length() == 0) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        progressBar.setVisibility(View.GONE);
        play.setEnabled(true);
        playTag.setEnabled(true);
        operateArea.setVisibility(View.VISIBLE);
        time.setText(format(mp.getDuration()));
        if (visualizerView != null) {
            try {
                visualizer = new Visualizer(mp.getAudioSessionId());
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                        visualizerView.updateVisualizer(waveform);
                    }

                    @Override
                    public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);
                visualizer.setEnabled(true);
            } catch (RuntimeException e) {
                // no audio effects on this device: the waveform stays empty
                visualizer = null;
            }
        }
        if (playWhenPrepared) {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        play.setChecked(false);
        playTag.setChecked(false);
        handler.removeCallbacks(progress);
    }

    public void play() {
        if (!prepared) {
            playWhenPrepared = true;
            return;
        }
        mediaPlayer.start();
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    public void pause() {
        playWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        handler.removeCallbacks(progress);
        if (visualizer != null) {
            visualizer.release();
        }
        if (prepared) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        prepared = false;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    private static String format(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
