/*
 * Recording panel that switches among three views: the start button, a recording layout with an
 * elapsed timer and stop button, and a done layout with play, delete and a replay countdown. Taps
 * become OnAudioRecordEventListener calls, while the state field and TimerHandler drive a
 * one-second tick that counts up while recording and down while playing. Seconds are kept as
 * Integer tags on the two labels: recordTime holds elapsed seconds, and replayTime holds the
 * remaining playback seconds negated. onFinishInflate must run first, since the other methods use
 * the views it looks up.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.R;

public class AudioRecorderPanel extends FrameLayout implements View.OnClickListener{

    private RecorderState state;
    private TextView recordTime;
    private FrameLayout recordingLayout;
    private FrameLayout stopLayout;
    private ImageButton startButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageButton playButton;
    private ImageButton deleteButton;
    private TextView replayTime;

    private OnAudioRecordEventListener eventListener;


    private TimerHandler handler = new TimerHandler();

    public AudioRecorderPanel(Context context) {
        super(context);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEventListener(OnAudioRecordEventListener listener) {
        this.eventListener = listener;
    }

    public RecorderState getRecordState() {
        return state;
    }

    /**
     * Returns to the done state after playback. With null, the replay label is reset to the
     * recorded length; otherwise it shows the given text.
     */
    public void setPlayDone(String duration) {
        state = RecorderState.REC_DONE;
        if (duration == null) {
            replayTime.setText(recordTime.getText());
        } else {
            replayTime.setText(duration);
        }
    }

    /**
     * Splits whole seconds into mm:ss, so 125 becomes 02:05, and acts only on REC_DONE. Both
     * labels get the text and the seconds tag, so a later play counts down from it.
     */
    public void initRecState(RecorderState iState, int duration) {
        int minutes = duration / 60;
        int seconds = duration - minutes * 60;
        String strTime = String.format("%1$02d:%2$02d", minutes, seconds);

        if (iState == RecorderState.REC_DONE) {
            showDoneState();
            recordTime.setText(strTime);
            recordTime.setTag(duration);

            replayTime.setText(strTime);
            replayTime.setTag(duration);
        }
    }

    /**
     * Leaving REC_IN_PROGRESS also ends the timer loop, since the next tick finds no matching
     * state.
     */
    private void showDoneState() {
        state = RecorderState.REC_DONE;
        replayTime.setText(recordTime.getText());
        if (stopLayout != null) {
            stopLayout.setVisibility(View.VISIBLE);
        }
        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);
        }
        startButton.setVisibility(View.GONE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Both sub-layouts start hidden so only the start button shows. Buttons inside a missing
        // layout stay null.
        startButton = findViewById(R.id.btn_start_rec);
        startButton.setOnClickListener(this);
        recordingLayout = findViewById(R.id.fl_rec_recording);
        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);

            pauseButton = recordingLayout.findViewById(R.id.btn_pause_rec);
            pauseButton.setOnClickListener(this);
            pauseButton.setEnabled(false); // pausing is not supported

            stopButton = recordingLayout.findViewById(R.id.btn_stop_rec);
            stopButton.setOnClickListener(this);

            recordTime = recordingLayout.findViewById(R.id.tv_rec_time);
        }

        stopLayout = findViewById(R.id.fl_rec_stop);
        if (stopLayout != null) {
            stopLayout.setVisibility(View.GONE);

            playButton = stopLayout.findViewById(R.id.btn_play_rec);
            playButton.setOnClickListener(this);

            deleteButton = stopLayout.findViewById(R.id.btn_delete_rec);
            deleteButton.setOnClickListener(this);

            replayTime = stopLayout.findViewById(R.id.tv_replay_time);
        }
    }

    private boolean isPlaying() {
        return this.state == RecorderState.REC_PLAYING;
    }

    /**
     * Called once recording permission is held. It resets the counter to 0 and schedules the first
     * tick a second later, by which time the state below reads REC_IN_PROGRESS.
     */
    public void startRecording(View view) {
        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.VISIBLE);
        }
        startButton.setVisibility(View.GONE);
        if (eventListener != null) {
            eventListener.onStartRecord(view);
        }
        recordTime.setTag(Integer.valueOf(0));
        recordTime.setText("00:00");
        handler.scheduleTick(1000);

        state = RecorderState.REC_IN_PROGRESS;
    }

    private void onPauseClick(View v) {
        // pausing is not supported
    }

    private void onStopClick(View v) {
        showDoneState();
        if (eventListener != null) {
            eventListener.onStopRecord(v);
        }
    }

    private void onPlayClick(View v) {
        if (!isPlaying()) {
            // The state is set before the tick at delay 0, so the first tick shows the full length
            // at once: a 65 s recording stores -65, shows -01:05, then stores -64.
            state = RecorderState.REC_PLAYING;

            Integer duration = (Integer) recordTime.getTag();
            if (duration == null) {
                duration = 0;
            }
            // a negative tag marks the remaining playback time
            duration = -duration;
            replayTime.setTag(duration);

            handler.scheduleTick(0);
            if (eventListener != null) {
                eventListener.onPlayRecord(v);
            }
        }
    }

    /**
     * Ignored while playing; otherwise returns the panel to its start view before the listener
     * deletes the file.
     */
    private void onDeleteClick(View v) {
        if (!isPlaying()) {
            if (stopLayout != null) {
                stopLayout.setVisibility(View.GONE);
            }
            if (recordingLayout != null) {
                recordingLayout.setVisibility(View.GONE);
            }
            startButton.setVisibility(View.VISIBLE);
            if (eventListener != null) {
                eventListener.onDeleteRecord(v);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_start_rec) {
            // The start button only asks the listener to check permission; recording begins when
            // the listener calls startRecording.
            if (eventListener != null) {
                eventListener.checkPermission(view);
            }
        } else if (id == R.id.btn_pause_rec) {
            onPauseClick(view);
        } else if (id == R.id.btn_stop_rec) {
            onStopClick(view);
        } else if (id == R.id.btn_play_rec) {
            onPlayClick(view);
        } else if (id == R.id.btn_delete_rec) {
            onDeleteClick(view);
        }
    }

    public interface OnAudioRecordEventListener {

        void onStartRecord(View view);

        void onStopRecord(View view);

        void onPlayRecord(View view);

        void onPauseRecord(View view);

        void onResumeRecord(View view);

        void onDeleteRecord(View view);

        void checkPermission(View view);

    }

    public enum RecorderState {
        REC_NONE, REC_IN_PROGRESS, REC_PAUSE, REC_DONE, REC_PLAYING;
    }

    /**
     * Each tick reschedules itself only while the state matches, so changing the state stops the
     * loop after at most one more message.
     */
    private class TimerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (state == RecorderState.REC_IN_PROGRESS) {
                Integer duration = (Integer) recordTime.getTag();
                if (duration == null) {
                    duration = 0;
                }
                // Example: a tag of 59 becomes 60 and shows 01:00.
                duration++;

                int minutes = duration / 60;
                int seconds = duration - minutes * 60;
                recordTime.setText(String.format("%1$02d:%2$02d", minutes, seconds));

                recordTime.setTag(duration);
                sendMessageDelayed(obtainMessage(0), 1000);

            } else if (state == RecorderState.REC_PLAYING) {
                Integer duration = (Integer) replayTime.getTag();
                duration = -duration;
                int minutes = duration / 60;
                int seconds = duration - minutes * 60;
                replayTime.setText(String.format("-%1$02d:%2$02d", minutes, seconds));

                // The countdown stops at 0 but keeps ticking, showing -00:00, until setPlayDone
                // changes the state.
                duration = duration - 1;
                if (duration <= 0) {
                    duration = 0;
                }
                replayTime.setTag(-duration);

                sendMessageDelayed(obtainMessage(0), 1000);
            }
        }

        /**
         * Queues a tick after delay milliseconds; 0 runs it on the next pass of the handler's
         * looper.
         */
        public void scheduleTick(int delay) {
            Message msg = new Message();
            msg.what = 0;
            sendMessageDelayed(msg, delay);
        }
    }
}
