package com.belrazo.binder.ui.base;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * Used for retrieving the branding string by string ID
 */
public class MXResources extends Resources {
    /**
     * Shares the original assets, metrics and configuration, so lookups resolve the same resources
     * and only the strings are branded.
     */
    public MXResources(Resources orig) {
        super(orig.getAssets(), orig.getDisplayMetrics(), orig.getConfiguration());
    }

    /**
     * Return the string value associated with a particular resource ID.  It
     * will be stripped of any styled text information.
     * @throws android.content.res.Resources.NotFoundException Throws NotFoundException if the given ID does not exist.
     */
    public String getOrigString(int id) throws NotFoundException {
        // Reads the raw resource through the parent class, so the text is not branded.
        CharSequence res = super.getText(id);
        if (res == null) {
            throw new NotFoundException("String resource ID #0x" + Integer.toHexString(id));
        }

        return res.toString();
    }

    /**
     * Return the branded string value associated with a particular resource ID.
     * @throws NotFoundException Throws NotFoundException if the given ID does not exist.
     */
    @Override
    @NonNull
    public String getString(int id) throws NotFoundException {
        // Resources.getString reads getText, which here gives null for an empty string
        return OrgBranding.getInstance().getBrandingString(getOrigString(id));
    }

    /**
     * Return the branded string value associated with a particular resource ID,
     * substituting the format arguments.
     * @throws NotFoundException Throws NotFoundException if the given ID does not exist.
     */
    @Override
    @NonNull
    public String getString(int id, Object... formatArgs)
            throws NotFoundException {
        return OrgBranding.getInstance().getBrandingString(super.getString(id, formatArgs));
    }

    /**
     * Return the branded text associated with a particular resource ID,
     * or null if the text is empty.
     * @throws NotFoundException Throws NotFoundException if the given ID does not exist.
     */
    @Override
    public CharSequence getText(int id) throws NotFoundException {
        // An empty resource yields null rather than an empty string; branding also turns styled
        // text into a plain String.
        return TextUtils.isEmpty(super.getText(id)) ? null : OrgBranding.getInstance().getBrandingString(super.getText(id).toString());
    }

    /**
     * Return the branded text associated with a particular resource ID,
     * or null if the text is empty.
     */
    @Override
    public CharSequence getText(int id, CharSequence def) {
        // An empty result, including an empty default, yields null instead of def.
        return TextUtils.isEmpty(super.getText(id, def)) ? null : OrgBranding.getInstance().getBrandingString(super.getText(id, def).toString());
    }
}
