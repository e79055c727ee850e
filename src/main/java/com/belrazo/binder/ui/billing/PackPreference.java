/*
 * Preference row whose layout holds a pack radio group and two plan labels. The host supplies a
 * checked-change listener, plan texts and a hide flag, and each bind applies them again to the
 * newly found views.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * Row with a pack radio group and plan labels. The plan type and limit are kept and applied on
 * each bind, as is needHideView; the other setters act on bound views only.
 */
public class PackPreference extends Preference {
    /**
     * Stored so it can be attached to the radio group on each bind; a listener set after binding
     * takes effect only at the next bind.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener;
    /**
     * View references from the latest bind; they are null until the first bind, so check does
     * nothing before then.
     */
    private RadioGroup packGroup;
    private TextView planTypeView;
    private TextView planLimitView;
    private String planType;
    private String planLimit;

    /**
     * When true, each bind ends by hiding the radio group and the limit label.
     */
    private boolean needHideView = false;

    public boolean isNeedHideView() {
        return needHideView;
    }

    public void setNeedHideView(boolean b) {
        needHideView = b;
    }

    public PackPreference(Context context) {
        super(context);

        applyLayout(context);
    }

    public PackPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyLayout(context);
    }

    public PackPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyLayout(context);
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    public void check(int resId) {
        if (packGroup != null) {
            packGroup.check(resId);
        }
    }

    public void hideViews() {
        if (packGroup != null) packGroup.setVisibility(View.GONE);
        if(packGroup != null) planLimitView.setVisibility(View.GONE);
        // With the other controls hidden, the type label gets extra vertical padding, 12 dp above
        // and 18 dp below, converted to pixels for the display.
        if(packGroup != null) planTypeView.setPadding(0, dpToPx(12), 0, dpToPx(18));
    }

    /**
     * Scales dp by the display density and truncates toward zero; at a density of 2.0, 12 dp
     * becomes 24 px.
     */
    private int dpToPx(int dp) {
        Resources r = getContext().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        packGroup = (RadioGroup)holder.findViewById(R.id.radio_group_pack);
        if (packGroup != null) {
            packGroup.setOnCheckedChangeListener(checkedListener);
        }
        planTypeView = (TextView)holder.findViewById(R.id.tv_your_plan);
        planLimitView = (TextView)holder.findViewById(R.id.tv_plan_limitations);
        // Applying the stored texts again here is what makes values set before binding appear.
        setPlanType(planType);
        setPlanLimit(planLimit);
        // Hiding runs last, so it overrides the visibility that setPlanLimit just gave the limit
        // label.
        if (isNeedHideView()) {
            hideViews();
        }
    }

    public void setPlanType(String pt) {
        planType = pt;
        // An empty type leaves the label's previous text in place instead of clearing it.
        if(planTypeView != null && !TextUtils.isEmpty(pt)) {
            planTypeView.setText(pt);
        }
    }

    public void setPlanLimit(String pl) {
        planLimit = pl;
        if(planLimitView != null) {
            // An empty limit hides the label rather than showing a blank line.
            if(!TextUtils.isEmpty(pl)) {
                planLimitView.setText(pl);
                planLimitView.setVisibility(View.VISIBLE);
            } else {
                planLimitView.setVisibility(View.GONE);
            }
        }
    }

    private void applyLayout(Context context) {
        super.setLayoutResource(R.layout.layout_pack_pref);
    }
}
