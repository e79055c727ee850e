/*
 * Horizontal, centred row of indicator dots for a paged guide. create appends one ImageView per
 * page with the first one shown as selected. current repaints every child so only the given index
 * is selected, and records that index for getCurrentNum.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alritro.park.R;

/**
 * 点引导页
 */
public class DotGuideView extends LinearLayout {

    /**
     * Index last passed to current; create does not change it.
     */
    private int currentCount = 0;

    public DotGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);
    }

    /**
     * 创建点
     *
     * @param count 点个数
     */
    public void create(final int count) {
        // Dots are appended after any existing children, so calling create twice adds a second
        // set; a count of zero or less adds none.
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setPadding(2, 2, 2, 2);
            if (i == 0) {
                iv.setImageResource(R.drawable.ic_indicator_selected);
            } else {
                iv.setImageResource(R.drawable.ic_indicator_normal);
            }
            addView(iv);
        }
    }

    /**
     * 设置选定索引 0开始
     */
    public void current(int current) {
        // An out-of-range index still gets stored, but no dot matches it and all dots show as
        // normal.
        currentCount = current;
        int COUNT = getChildCount();
        for (int i = 0; i < COUNT; i++) {
            // Every child is cast to ImageView, so children should only be added through create.
            ImageView iv = (ImageView) getChildAt(i);
            if (i == current) {
                iv.setImageResource(R.drawable.ic_indicator_selected);
            } else {
                iv.setImageResource(R.drawable.ic_indicator_normal);
            }
        }
    }

    /**
     * 获取当前点
     */
    public int getCurrentNum(){
    	return currentCount;
    }

}
