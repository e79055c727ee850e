package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What was done to a to-do in a chat row: the action, an optional comment, and a spacer above.
 */
public class TodoActionContent extends LinearLayout {
    private final View spacer;
    private final TextView actionView;
    private final TextView commentView;

    public TodoActionContent(Context context) {
        this(context, null);
    }

    public TodoActionContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        spacer = new View(context);
        // An 8 dp gap above the action, shown until showSpacer(false).
        addView(spacer, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (getResources().getDisplayMetrics().density * 8)));
        actionView = new TextView(context);
        commentView = new TextView(context);
        // The comment row stays hidden until setComment gets a non-empty comment.
        commentView.setVisibility(GONE);
        addView(actionView);
        addView(commentView);
    }

    public void showSpacer(boolean show) {
        spacer.setVisibility(show ? VISIBLE : GONE);
    }

    public void setAction(String action) {
        actionView.setText(action);
    }

    public void setAction(int resId) {
        actionView.setText(resId);
    }

    public void setComment(String comment) {
        // A null or empty comment hides the row; the text is still set, so no old comment is kept.
        commentView.setVisibility(TextUtils.isEmpty(comment) ? GONE : VISIBLE);
        commentView.setText(comment);
    }
}
