/*
 * Preference row drawn with a shared layout. Its title is replaced by a branding string when the
 * row is attached, and its accessory view can be shown or hidden. Every constructor applies the
 * same layout.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

public class IconTextPreference extends Preference {

    private boolean accessoryVisible;

    public IconTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyLayout(context);
    }

    public IconTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLayout(context);
    }

    public IconTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLayout(context);
    }

    public IconTextPreference(Context context) {
        super(context);
        applyLayout(context);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // Uses the current title, normally from the XML, as the key for looking up the branded
        // text.
        setTitle(OrgBranding.getInstance().getBrandingString(getTitle().toString()));
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View acc = holder.findViewById(R.id.accessory);
        if (acc != null) {
            // GONE rather than INVISIBLE, so a hidden accessory takes up no space.
            acc.setVisibility(accessoryVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setAccessory(boolean visible) {
        // Requests a rebind only when the value changes. The flag is applied on every bind, so a
        // value set before the first bind still takes effect.
        if (accessoryVisible != visible) {
            accessoryVisible = visible;
            super.notifyChanged();
        }
    }

    private void applyLayout(Context context) {
        super.setLayoutResource(R.layout.layout_preference);
    }
}
