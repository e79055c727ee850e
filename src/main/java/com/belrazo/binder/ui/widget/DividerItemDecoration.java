package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the list divider under each row of a vertical list that the listener allows.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public interface OnDividerListener {
        boolean isDividerEnabled(RecyclerView parent, int position, long id);
    }

    private final Drawable divider;
    private OnDividerListener listener;

    public DividerItemDecoration(Context context, AttributeSet attrs) {
        // The theme's listDivider may be null. In that case no space is reserved and nothing is
        // drawn.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    public void setOnDividerListener(OnDividerListener listener) {
        this.listener = listener;
    }

    private boolean hasDivider(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        // Rows without an adapter position, such as ones being removed, get no divider.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        // Without a listener, every row gets a divider.
        return listener == null || listener.isDividerEnabled(parent, position, parent.getChildItemId(child));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider != null && hasDivider(parent, view)) {
            // Reserves the divider's height below the row so the divider does not overlap the next
            // row.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Dividers span the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent, child)) {
                // Drawn in the space reserved by getItemOffsets, just under the child's bottom
                // edge.
                int top = child.getBottom();
                divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
                divider.draw(c);
            }
        }
    }
}
