/*
 * Inflater factory that lets the activity's AppCompat delegate create each view. It then passes
 * the text and hint of any TextView, including subclasses such as buttons and edit fields, through
 * OrgBranding.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.OrgBranding;

public class MXInflaterFactory implements LayoutInflaterFactory {
    private AppCompatActivity activity;

    public MXInflaterFactory(AppCompatActivity appCompatActivity) {
        activity = appCompatActivity;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View v = activity.getDelegate().createView(parent, name, context, attrs);
        // When the delegate returns null for a tag, the instanceof check fails and null is
        // returned, so the inflater falls back to its default creation.
        return applyBranding(v);
    }

    private View applyBranding(View v) {
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // Empty text or hint is left as it is. Non-empty values are replaced by their branded
            // form, built from toString, so any styling spans are lost.
            if (!TextUtils.isEmpty(tv.getText())) {
                tv.setText(OrgBranding.getInstance().getBrandingString(tv.getText().toString()));
            }

            if (!TextUtils.isEmpty(tv.getHint())) {
                tv.setHint(OrgBranding.getInstance().getBrandingString(tv.getHint().toString()));
            }
        }

        return v;
    }
}
