package com.coderhour.tooltip;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;

import android.widget.PopupWindow;

/**
 * Stand-in for coderhour's TooltipPopupWindow (the library is not served): a popup of a content
 * view placed by a target rectangle in screen coordinates. The window position says where:
 * 1 left of the rectangle, 2 right of it, 3 below it, 4 above it (below when there is no room
 * above). The setters chain.
 */
public class TooltipPopupWindow extends PopupWindow {
    public static final int POSITION_LEFT = 1;
    public static final int POSITION_RIGHT = 2;
    public static final int POSITION_BELOW = 3;
    public static final int POSITION_ABOVE = 4;

    private int windowPosition = POSITION_ABOVE;
    private RectF rectF = new RectF();

    public TooltipPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public TooltipPopupWindow setWindowPosition(int windowPosition) {
        this.windowPosition = windowPosition;
        return this;
    }

    public TooltipPopupWindow setRectF(RectF rectF) {
        this.rectF = new RectF(rectF);
        return this;
    }

    public TooltipPopupWindow setBackgroundColor(int color) {
        getContentView().setBackgroundColor(color);
        return this;
    }

    public TooltipPopupWindow setBackgroundColorResource(int colorResId) {
        return setBackgroundColor(getContentView().getResources().getColor(colorResId, null));
    }

    /** Whether touches outside the tooltip reach the views under it (and close the tooltip). */
    public TooltipPopupWindow setOutsideTouchableChain(boolean touchable) {
        setOutsideTouchable(touchable);
        return this;
    }

    /** Shows the tooltip in the window of parent, by the rectangle. */
    public void show(View parent) {
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        Rect r = new Rect();
        rectF.round(r);
        int x;
        int y;
        switch (windowPosition) {
            case POSITION_LEFT:
                x = r.left - w;
                y = r.centerY() - h / 2;
                break;
            case POSITION_RIGHT:
                x = r.right;
                y = r.centerY() - h / 2;
                break;
            case POSITION_BELOW:
                x = r.centerX() - w / 2;
                y = r.bottom;
                break;
            default:
                x = r.centerX() - w / 2;
                y = r.top - h >= 0 ? r.top - h : r.bottom;
                break;
        }
        showAtLocation(parent, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }
}
