/*
 * RadioButton that can paint a small filled red dot near its top-right corner. show stores the
 * flag and invalidates, and onDraw draws the dot over the normal button drawing only while the
 * flag is set.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.alritro.nest.utils.Tools;

/**
 * 带小圆点的RadioButton
 */
public class CircleRadioButton extends RadioButton {

    /**
     * 小圆点半径
     */
    private static final float RADIUS = 4.0f;

    /**
     * Distance in dp from the view's right edge to the dot's right edge.
     */
    private static final float DEFAULT_WIDTH = 30f;

    /**
     * Offset in dp below the view's top edge for the dot's vertical position.
     */
    private static final float DEFAULT_HEIGHT = 5f;

    /**
     * 画笔
     */
    private Paint mPaint;

    /**
     * 是否显示小圆点
     */
    private boolean isShow = false;

    private Context mContext;

    public CircleRadioButton(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CircleRadioButton(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        init();
    }

    /**
     * 初始化画笔
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShow) {
            // The x centre is the view width minus radius minus the 30 dp inset. At density 2 with
            // a 200 px wide button this gives x = 200 - 8 - 60 = 132, y = 8 + 10 = 18 and radius
            // 8.
            canvas.drawCircle(getRight() - getLeft() - Tools.dip2px(mContext, RADIUS) - Tools.dip2px(mContext, DEFAULT_WIDTH), Tools.dip2px(mContext, RADIUS) + Tools.dip2px(mContext, DEFAULT_HEIGHT), Tools.dip2px(mContext, RADIUS), mPaint);
        }
    }


    /**
     * 设置是否显示小圆点
     *
     * @param isShow true 显示 false 不显示
     */
    public void show(boolean isShow) {
        this.isShow = isShow;
        // Forces a redraw so the dot appears or disappears at once.
        invalidate();
    }
}
