/*
 * Text view whose enabled text color and compound-drawable tint follow the navigation foreground
 * branding when nav customization is on. When it is off, the text keeps the textColor read from
 * the layout at construction and the drawables stay untinted. BrandableTextView decides when these
 * values are applied and what disabled looks like.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class NavFgTextView extends BrandableTextView {

    /**
     * Captured once, in every constructor, after the superclass constructor returns. It is the
     * fallback used whenever nav customization is off.
     */
    private int defaultTextColor;

    /**
     * With no attribute set, the lookup resolves only from the theme, and gives black if the theme
     * defines no textColor.
     */
    public NavFgTextView(Context context) {
        super(context);
        this.readTextColorAttribute(context, null);
    }

    public NavFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readTextColorAttribute(context, attrs);
    }

    public NavFgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readTextColorAttribute(context, attrs);
    }

    public NavFgTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.readTextColorAttribute(context, attrs);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().isNavCustomizeEnabled() ? OrgBranding.getInstance().getNavFgColorFilter() : null;
    }

    /**
     * Called by the base class on attach and on setEnabled(true), so toggling nav customization
     * takes effect on the next such call.
     */
    @Override
    protected int getNormalTextColor() {
        return OrgBranding.getInstance().isNavCustomizeEnabled() ? OrgBranding.getInstance().getNavFgColor() : this.defaultTextColor;
    }

    /**
     * The requested array holds one attribute, so index 0 is textColor. getColor falls back to
     * Color.BLACK when it is absent. The TypedArray is recycled right after reading, as the
     * framework requires.
     */
    private void readTextColorAttribute(Context context, AttributeSet attrs) {
        int[] attrsArray = new int[]{
                android.R.attr.textColor
        };
        TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
        this.defaultTextColor = ta.getColor(0, Color.BLACK);
        ta.recycle();
    }
}
