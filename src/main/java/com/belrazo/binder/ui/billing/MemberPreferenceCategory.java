/*
 * Preference category with its own header layout; every constructor applies it, so instances
 * inflated from XML and instances made in code look the same.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.support.v7.preference.PreferenceCategory;
import android.util.AttributeSet;

import com.belrazo.binder.R;

public class MemberPreferenceCategory extends PreferenceCategory {

    public MemberPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyLayout(context);
    }

    public MemberPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLayout(context);
    }

    public MemberPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLayout(context);
    }

    public MemberPreferenceCategory(Context context) {
        super(context);
        applyLayout(context);
    }

    private void applyLayout(Context context) {
        // Set in the constructor so the layout is in place before the category is first bound.
        super.setLayoutResource(R.layout.layout_preference_category);
    }
}
