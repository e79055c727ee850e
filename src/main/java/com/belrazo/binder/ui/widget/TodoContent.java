package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A to-do in a chat row: a check mark for its state, its name (struck through once completed),
 * and a spacer above it.
 */
public class TodoContent extends LinearLayout {
    private final View spacer;
    private final CheckBox checkView;
    private final TextView contentView;

    public TodoContent(Context context) {
        this(context, null);
    }

    public TodoContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        spacer = new View(context);
        // An 8 dp gap above the to-do, shown until showSpacer(false).
        addView(spacer, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (getResources().getDisplayMetrics().density * 8)));
        LinearLayout line = new LinearLayout(context);
        checkView = new CheckBox(context);
        // The box only shows the state; tapping it does not toggle it.
        checkView.setClickable(false);
        contentView = new TextView(context);
        line.addView(checkView);
        line.addView(contentView);
        addView(line);
    }

    public void showSpacer(boolean show) {
        spacer.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCompleted(boolean completed) {
        checkView.setChecked(completed);
        // Only the strike-through bit changes; other paint flags, such as anti-aliasing, are kept.
        int flags = contentView.getPaintFlags();
        contentView.setPaintFlags(completed ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void setTodoContent(String content) {
        contentView.setText(content);
    }

    public void setBigShow() {
        // Sizes are in sp, so they follow the user's font scale: 18 here, 14 for the small size.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    public void setSmallShow() {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }
}
