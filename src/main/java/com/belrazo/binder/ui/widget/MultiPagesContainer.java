package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The pages of a multi-page file: a title bar over a horizontal list of the pages.
 */
public class MultiPagesContainer extends LinearLayout {
    private final TextView titleView;
    private final RecyclerView recyclerView;

    public MultiPagesContainer(Context context) {
        this(context, null);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        // 8 dp of padding on each side of the title, turned into pixels by the screen density.
        int padding = (int) (getResources().getDisplayMetrics().density * 8);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView = new RecyclerView(context);
        // Horizontal and not reversed; the caller sets the pages' adapter through getRecyclerView.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitlebarColor(int color) {
        // The title bar is the title view itself, so this colors only its background.
        titleView.setBackgroundColor(color);
    }
}
