/*
 * Action panel for a page: the comments, record and more buttons, plus a recording toolbar with a
 * running clip timer. Clicks are routed by view id in onClick to small handlers that forward to
 * the inherited listener. Recording state drives the UI through onRecStarted, onRecPaused,
 * onRecResumed and onRecStopped. These swap the ViewFlipper child, show or hide buttons, and
 * start, pause or reset the Chronometer. The pause and resume toggle lives on the stop-clip
 * button, whose tag records which action the next click performs.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.Chronometer;

public class PageDetailActionPanel extends AbsActionPanel implements
        Chronometer.OnChronometerTickListener {

    public static final int REC_STATE_START = 0;
    public static final int REC_STATE_STOP_DOCK = 1;
    public static final int REC_STATE_STOP_NORMAL = 2;

    private ImageButton commentsButton;
    private ImageButton recordButton;
    private Button recDoneButton;
    private ImageButton moreButton;
    private TextView commentsCountText;

    private TextView clipDurationText;
    private ImageButton stopClipButton;
    private Chronometer chronometer;
    /**
     * Reused on every timer tick, so formatting the duration does not allocate a new builder each
     * second.
     */
    private StringBuilder timeBuilder = new StringBuilder(8);

    private ImageButton thumbnailsButton;
    private ImageButton recThumbnailsButton;
    private ImageButton recAnnotationButton;

    /**
     * Difference between the chronometer base and the current time, taken at pause. It is negative
     * while time has elapsed, and zeroed on stop.
     */
    private long elapsedOffset;
    private View commentsContainer;

    public PageDetailActionPanel(Context context) {
        super(context);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only the comments button may be absent from the layout. The others are used without a
        // null check, so a layout lacking them throws NullPointerException here.
        commentsButton = (ImageButton) findViewById(R.id.page_comments);
        if (commentsButton != null) {
            commentsButton.setOnClickListener(this);
        }
        commentsCountText = (TextView) findViewById(R.id.tv_comments_count);
        commentsContainer = findViewById(R.id.comments_container);

        recordButton = (ImageButton) findViewById(R.id.page_record);
        recordButton.setOnClickListener(this);

        recDoneButton = (Button) findViewById(R.id.page_rec_done);
        recDoneButton.setOnClickListener(this);

        clipDurationText = (TextView) findViewById(R.id.tv_clip_duration);

        stopClipButton = (ImageButton) findViewById(R.id.btn_stop_clip);
        stopClipButton.setOnClickListener(this);

        // The timer is not a view in the layout but a separate instance, which reports to this
        // panel through onChronometerTick.
        chronometer = Chronometer.createInstance();
        chronometer.setOnChronometerTickListener(this);

        moreButton = (ImageButton) findViewById(R.id.page_more);
        moreButton.setOnClickListener(this);

        thumbnailsButton = (ImageButton) findViewById(R.id.page_thumbnails);
        thumbnailsButton.setOnClickListener(this);

        recThumbnailsButton = (ImageButton) findViewById(R.id.page_rec_thumbnails);
        recThumbnailsButton.setOnClickListener(this);

        recAnnotationButton = (ImageButton) findViewById(R.id.page_rec_annotation);
        recAnnotationButton.setOnClickListener(this);
    }

    @Override
    public void onChronometerTick(long hour, long minute, long second) {
        if (clipDurationText != null) {
            clipDurationText.setText(Chronometer.formatElapsedTime(timeBuilder, hour, minute,
                    second));
        }
    }

    /**
     * Clicks are dispatched by view id. Both thumbnail buttons, on the normal and the recording
     * toolbar, open the same thumbnail strip. Unknown ids fall through to the base panel.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.page_comments) {
            onTitleClick(v);
        } else if (id == R.id.page_record) {
            onRedoClick(v);
        } else if (id == R.id.page_more) {
            onUndoClick(v);
        } else if (id == R.id.more_todo) {
            onAfterClick(v);
        } else if (id == R.id.more_delete) {
            handleMoreClick(v);
        } else if (id == R.id.page_thumbnails || id == R.id.page_rec_thumbnails) {
            super.expandThumbnailsView();
        } else if (id == R.id.btn_stop_clip) {
            // The tag is set to "action_pause" by onRecStarted and onIdleTimeout, and to
            // "action_resume" by initPresenter. Any other value, including a null tag, takes the
            // pause path.
            String tag = (String) v.getTag();
            if ("action_resume".equals(tag)) {
                onIdleTimeout();
            } else {
                initPresenter();
            }
        } else if (id == R.id.page_rec_done) {
            // The done button is only made visible while recording is paused, so finishing a
            // recording happens from the paused state.
            if (mOnActionPanelEventListener != null)
                mOnActionPanelEventListener.onStopRec(v);
        } else if (id == R.id.page_rec_annotation) {
            super.annotationButtonPressed();
        } else {
            super.onClick(v);
        }
    }

    private void initPresenter() {
        // Saves how far the timer had run before stopping it. For example, with base 10000 and now
        // 25000, the offset is -15000, meaning 15 s elapsed.
        elapsedOffset = chronometer.getBase() - SystemClock.elapsedRealtime();
        chronometer.stop();
        stopClipButton.setTag("action_resume");
        stopClipButton.setImageResource(R.drawable.start_recording);
        // pause recording
        onRecPaused();
    }

    private void onIdleTimeout() {
        // Moves the base forward by the paused time so the display continues from where it
        // stopped. Resuming at 40000 with offset -15000 gives base 25000, so the timer still shows
        // 15 s.
        chronometer.setBase(SystemClock.elapsedRealtime() + elapsedOffset);
        chronometer.start();
        // Flips the toggle back, so the next click on this button pauses again.
        stopClipButton.setTag("action_pause");
        stopClipButton.setImageResource(R.drawable.pause_recording);

        onRecResumed();
    }

    private void handleMoreClick(View v) {
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onPageDeleteClick(v);
    }

    private void onAfterClick(View v) {
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onPageTodoClick(v);
    }

    private void onUndoClick(View anchor) {
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onPageMoreClick(anchor);
    }

    @Override
    public void onRecStarted() {
        super.onRecStarted();
        if (commentsContainer != null)
            commentsContainer.setVisibility(GONE);

        // Child 1 is the recording toolbar and child 0 the normal one. The cast assumes the main
        // toolbar is a ViewFlipper.
        if (mMainToolbar != null) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(1);
        }
        if (moreButton != null)
            moreButton.setVisibility(View.GONE);

        // Each new recording starts in the running state, so the first click on the toggle pauses.
        if (stopClipButton != null) {
            stopClipButton.setTag("action_pause");
            stopClipButton.setImageResource(R.drawable.pause_recording);
        }

        // The timer counts from zero for each new recording.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    @Override
    public void onRecStopped() {
        super.onRecStopped();
        if (commentsContainer != null)
            commentsContainer.setVisibility(VISIBLE);

        if (mMainToolbar != null) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(0);
        }
        if (recDoneButton != null) {
            recDoneButton.setVisibility(View.GONE);
        }
        if (recAnnotationButton != null) {
            recAnnotationButton.setVisibility(View.VISIBLE);
        }
        if (mBtnLaserPoint != null)
            mBtnLaserPoint.setVisibility(View.VISIBLE);

        if (moreButton != null)
            moreButton.setVisibility(View.VISIBLE);

        if (clipDurationText != null)
            clipDurationText.setText("");

        // Clears the timer and the saved offset so a later recording does not inherit the paused
        // time.
        chronometer.reset();
        elapsedOffset = 0;
    }

    @Override
    public void onRecPaused() {
        super.onRecPaused();

        // While paused, the done button appears, and the annotation and laser buttons are hidden.
        // The laser is also unchecked so it does not stay active.
        if (recDoneButton != null) {
            recDoneButton.setVisibility(View.VISIBLE);
        }
        if (recAnnotationButton != null) {
            recAnnotationButton.setVisibility(View.GONE);
        }
        if (mBtnLaserPoint != null) {
            mBtnLaserPoint.setChecked(false);
            mBtnLaserPoint.setVisibility(View.GONE);
        }
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onPauseRec();
    }

    @Override
    public void onRecResumed() {
        super.onRecResumed();
        // The annotation and laser buttons stay hidden on resume. showPageAnnotationButton or
        // onRecStopped bring them back.
        if (recDoneButton != null) {
            recDoneButton.setVisibility(View.GONE);
        }
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onResumeRec();
    }

    private void onRedoClick(View v) {
        // Removes any pending message with what 1 from the inherited idle handler before the
        // record click is forwarded.
        mIdleHandler.removeMessages(1);
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onPageRecordClick(v);
    }

    private void onTitleClick(View v) {
        // The panel is collapsed and the thumbnail list reset before the comments screen is
        // requested.
        toggleActionPanelState(false);
        resetThumbnailListView();
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onPageCommentsClick(v);
    }

    public void setCommentsCount(int count) {
        if (commentsCountText != null) {
            // Zero hides the badge, 1 to 99 show the number, and anything above 99 shows "..." to
            // keep the badge short. A negative count is shown as its number.
            if (count == 0) {
                commentsCountText.setText("");
                commentsCountText.setVisibility(GONE);
            } else {
                commentsCountText.setVisibility(VISIBLE);
                if (count > 99) {
                    commentsCountText.setText("...");
                } else {
                    commentsCountText.setText(String.valueOf(count));
                }
            }
        }
    }

    public void showPageRecButton(boolean bShown) {
        if (recordButton != null) {
            recordButton.setVisibility(bShown ? VISIBLE : GONE);
        }
    }

    public void showPageCommentsButton(boolean bShown) {
        if (commentsContainer != null) {
            commentsContainer.setVisibility(bShown ? VISIBLE : GONE);
        }
    }

    @Override
    public void showPageAnnotationButton(boolean bShow, boolean bShowLaser) {
        super.showPageAnnotationButton(bShow, bShowLaser);

        if (recAnnotationButton != null) {
            // The in-recording annotation button is kept hidden while recording is paused,
            // matching onRecPaused, even if the caller asks to show it.
            recAnnotationButton.setVisibility(bShow && !isRecPause() ? VISIBLE : GONE);
        }
    }

    public void showRecIndicator(boolean bShown) {
    }
}
