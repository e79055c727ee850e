/*
 * Plain data for one menu row. The label comes either as a string resource id or as provided text,
 * with optional detail text, a disclosure flag, a position type, an id and a padding resource.
 * Constructors without a bExpand argument set disclosure to true, either directly or by chaining.
 * setProvidedValue returns the item so calls can be chained.
 */
package com.belrazo.binder.ui.adapter;

public class SimpleMenuItem {
    protected int mStringResId;
    protected CharSequence mProvidedDetail;
    protected boolean mDisclosure;
    protected int mId;
    protected int mPositionType;
    /**
     * Private, so a subclass that overrides both padding accessors keeps its own value and this
     * one stays at 0.
     */
    private int paddingResId = 0;
    protected CharSequence mProvidedLabel;

    public SimpleMenuItem() {
        super();
    }

    public SimpleMenuItem(int resId, CharSequence detail, int type, boolean bExpand) {
        super();
        mStringResId = resId;
        mProvidedDetail = detail;
        mDisclosure = bExpand;
        mPositionType = type;
    }

    /**
     * Leaves the detail text and provided label null.
     */
    public SimpleMenuItem(int resId, boolean bExpand, int type) {
        mStringResId = resId;
        mDisclosure = bExpand;
        mPositionType = type;
    }

    /**
     * Delegates with disclosure set to true.
     */
    public SimpleMenuItem(CharSequence text, int type) {
        this(text, true, type);
    }

    /**
     * Disclosure is always true here, whatever the detail text is.
     */
    public SimpleMenuItem(CharSequence text, CharSequence detail, int type) {
        mProvidedLabel = text;
        mProvidedDetail = detail;
        mDisclosure = true;
        mPositionType = type;
    }

    public SimpleMenuItem(CharSequence text, boolean bExpand, int type) {
        mProvidedLabel = text;
        mDisclosure = bExpand;
        mPositionType = type;
    }

    public SimpleMenuItem(int resId, int type) {
        this(resId, true, type);
    }

    /**
     * Chains to the four-argument constructor with disclosure set to true.
     */
    public SimpleMenuItem(int resId, CharSequence detailText, int type) {
        this(resId, detailText, type, true);
    }

    public void setPaddingResource(int resid) {
        paddingResId = resid;
    }

    public int getPaddingResource() {
        return paddingResId;
    }

    public CharSequence getProvidedValue() {
        return mProvidedDetail;
    }

    public SimpleMenuItem setProvidedValue(CharSequence provided) {
        mProvidedDetail = provided;
        return this;
    }

    public CharSequence getProvidedLabel() {
        return mProvidedLabel;
    }

    public void setProvidedLabel(CharSequence providedLabel) {
        this.mProvidedLabel = providedLabel;
    }

    public int getStringResId() {
        return mStringResId;
    }

    public boolean isDisclosure() {
        return mDisclosure;
    }

    public void setDisclosure(boolean mDisclosure) {
        this.mDisclosure = mDisclosure;
    }

    public int getType() {
        return mPositionType;
    }

    public void setType(int type) {
        this.mPositionType = type;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }
}
