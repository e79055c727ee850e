/*
 * Chat list that adds 10% side padding once its width exceeds 600dp, and keeps its original top
 * and bottom padding. The threshold is converted to pixels in the constructors, and the padding is
 * recomputed only when the width changes.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belrazo.binder.ui.util.UIDevice;

public class ChatListView extends ListView {

    /**
     * Static, so every instance shares the value computed by the most recent init.
     */
    private static int maxPaddedWidth = 0;
    private int lastWidth;
    private int lastHeight;

    public ChatListView(Context context) {
        super(context);
        init(context);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // These are the sizes from the previous measure pass, read before super.onMeasure stores
        // new ones, so the padding follows the width one pass late. Example: a measured width of
        // 1000px against a 900px threshold gives 100px on each side.
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        if(lastWidth != w) {
            lastWidth = w;
            int padding = 0;
            if(w > maxPaddedWidth) {
                padding = w * 10 / 100;
            }
            super.setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
        if(lastHeight != h) {
            lastHeight = h;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(Context context) {
        maxPaddedWidth = UIDevice.dip2px(context, 600f);
    }
}
