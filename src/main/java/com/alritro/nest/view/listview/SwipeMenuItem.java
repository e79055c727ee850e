package com.alritro.nest.view.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单项: background, width (px), icon and/or title.
 */
public class SwipeMenuItem {

    private final Context mContext;
    private String title;
    /**
     * Title size in sp; 14 unless set.
     */
    private int titleSize = 14;
    /**
     * ARGB colour; 0, which is transparent, until set.
     */
    private int titleColor;
    /**
     * Drawable resource id; 0 means no icon.
     */
    private int icon;
    private Drawable background;
    /**
     * Width in px; 0 until set, which leaves the item no width.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle(int resId) {
        setTitle(mContext.getString(resId));
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
