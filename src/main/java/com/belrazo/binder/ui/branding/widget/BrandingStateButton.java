/*
 * Button that switches between a branded "meet" look and a fixed secondary look only when activate
 * or deactivate is called. Nothing is applied on construction or attach, so the button shows its
 * layout style until one of those is called. The branded background is a pressed/normal state list
 * built on the first activate and cached.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.Button;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingStateButton extends Button {

    /**
     * Null until the first activate. It is kept across deactivate, so later activations reuse it,
     * along with the meet color it was built with.
     */
    private StateListDrawable backgroundDrawable;

    public BrandingStateButton(Context context) {
        super(context);
    }

    public BrandingStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandingStateButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only calls the superclass; no branding is applied here.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Text color comes from the meet foreground branding color, and the background from the cached
     * state list.
     */
    public void activate() {
        setTextColor(OrgBranding.getInstance().getMeetForegroundColor());
        if(backgroundDrawable == null) {
            this.backgroundDrawable = createStateBackground(R.drawable.bg_meet_button_normal);
        }
        super.setBackgroundDrawable(this.backgroundDrawable);
    }

    /**
     * Uses fixed resources rather than branding values. The cached branded background stays in
     * backgroundDrawable for the next activate.
     */
    public void deactivate() {
        setTextColor(getResources().getColor(R.color.mxCommon2));
        setBackgroundResource(R.drawable.stateful_secondary_button);
    }

    /**
     * The resource is loaded twice, once for each state, and cast to GradientDrawable, so it must
     * be a shape drawable or the cast throws. The pressed copy gets alpha 50 of 255.
     * StateListDrawable takes the first matching set, so pressed+enabled must come before enabled.
     * A disabled button matches neither set and draws no background.
     */
    private StateListDrawable createStateBackground(@DrawableRes int normal) {
        GradientDrawable normalDrawable = (GradientDrawable)getResources().getDrawable(normal);
        normalDrawable.setColor(OrgBranding.getInstance().getMeetColor());
        GradientDrawable pressedDrawable = (GradientDrawable)getResources().getDrawable(normal);
        pressedDrawable.setColor(OrgBranding.getInstance().getMeetColor());
        pressedDrawable.setAlpha(50);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, normalDrawable);
        return stateListDrawable;
    }
}
