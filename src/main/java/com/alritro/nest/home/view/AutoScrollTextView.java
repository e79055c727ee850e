package com.alritro.nest.home.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alritro.nest.home.bean.NoticeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告跑马灯: shows the notices' titles one after another, every 3 seconds; a tap reports the
 * shown notice's position.
 */
public class AutoScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private static final long INTERVAL = 3000;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<NoticeBean> list = new ArrayList<NoticeBean>();
    /**
     * -1 means nothing has been shown yet. The +1 in showNextNotice makes the first shown index 0.
     */
    private int current = -1;
    private boolean running;
    private OnItemClickListener listener;
    private final Handler handler = new Handler();
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showNextNotice();
            if (running) {
                // The runnable reposts itself only while running, so stopAutoScroll ends the chain
                // even if it is called while the runnable is executing.
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public AutoScrollTextView(Context context) {
        this(context, null);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While no notice is shown (empty list, current -1), a tap reports nothing.
                if (listener != null && current >= 0 && current < list.size()) {
                    listener.onItemClick(current);
                }
            }
        });
    }

    @Override
    public View makeView() {
        TextView t = new TextView(getContext());
        t.setSingleLine(true);
        return t;
    }

    public void setTextList(List<NoticeBean> notices) {
        list.clear();
        // notices must not be null. The list is copied, so later changes to the caller's list are
        // not seen.
        list.addAll(notices);
        current = -1;
        showNextNotice();
    }

    /** the next notice's title (TextSwitcher.setText itself flips the views) */
    private void showNextNotice() {
        if (list.isEmpty()) {
            return;
        }
        // With 3 notices, current runs 0, 1, 2, 0, and so on.
        current = (current + 1) % list.size();
        setText(list.get(current).title);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void startAutoScroll() {
        running = true;
        // Removing the callback first keeps repeated starts from running two chains at once.
        handler.removeCallbacks(next);
        handler.postDelayed(next, INTERVAL);
    }

    public void stopAutoScroll() {
        running = false;
        handler.removeCallbacks(next);
    }
}
