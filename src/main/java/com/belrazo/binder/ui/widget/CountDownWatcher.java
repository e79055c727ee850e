package com.belrazo.binder.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Counts down on screen, showing the seconds left over the activity, and removes the count when
 * it finishes. Subclasses act in onFinish (calling super to remove the count).
 */
public abstract class CountDownWatcher extends CountDownTimer {
    private TextView countView;

    public CountDownWatcher(Context context, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        // Only an Activity can host the count. With any other context nothing is shown, but the
        // timer still runs.
        if (context instanceof Activity) {
            countView = new TextView(context);
            countView.setTextSize(64);
            countView.setGravity(Gravity.CENTER);
            ((Activity) context).addContentView(countView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (countView != null) {
            // Rounds up to whole seconds: 2001 ms shows 3 and 1000 ms shows 1.
            countView.setText(String.valueOf((millisUntilFinished + 999) / 1000));
        }
    }

    @Override
    public void onFinish() {
        // The parent is checked because the view may already have been detached.
        if (countView != null && countView.getParent() instanceof ViewGroup) {
            ((ViewGroup) countView.getParent()).removeView(countView);
        }
        // Once cleared, later ticks and a second onFinish do nothing.
        countView = null;
    }
}
