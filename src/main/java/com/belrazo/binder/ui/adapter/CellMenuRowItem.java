/*
 * Holds the data for one row of a menu list. It adds icon sources, a subtitle, header state, a
 * compound-button widget kind with its checked state and listener, padding and text color to the
 * label, detail, disclosure flag and position type inherited from SimpleMenuItem. The class only
 * stores values and hands them back through its getters, so a setter's change shows only when
 * something next reads the item. The single-CharSequence constructor builds a header row by
 * tagging it with the header view type of CellMenuPreferenceAdapter.
 */
package com.belrazo.binder.ui.adapter;

import android.widget.CompoundButton;

public class CellMenuRowItem extends SimpleMenuItem {

    public enum WidgetType {
        Switch, Checkbox, Radio, None;
    }

    /**
     * Only the int-icon constructor sets this; there is no setter, so it stays 0 for every other
     * constructor.
     */
    protected int mIconRedId = 0;
    protected int mDefaultIconRedId = 0;
    /**
     * Defaults to true, so the icon frame is on unless setIconFrame(false) is called.
     */
    protected boolean mbIconFrame = true;
    protected CharSequence mIconPath;
    protected CharSequence mHeaderTitle;
    protected boolean mIsHeader = false;
    protected boolean mIsDecorated = true;
    protected CharSequence mSubTitleText;
    protected int mDisclosureResId = 0;
    protected int mIconProvidedResId = 0;
    protected int mResPadding = 0;
    protected boolean mIsConstItem = false;
    /**
     * The widget defaults to None, unchecked and with no listener until the setters below are
     * used.
     */
    protected WidgetType mWidgetType = WidgetType.None;
    protected boolean mIsChecked = false;
    protected CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
    protected int mTextColor;

    public CellMenuRowItem() {
        super();
    }

    public CellMenuRowItem(CharSequence iconPath, String subTitle, String label, String detail, int type) {
        super(label, detail, type);
        mSubTitleText = subTitle;
        mIconPath = iconPath;
    }

    /**
     * The implicit no-argument super constructor runs here, so label, detail, resource id and
     * disclosure keep their defaults (null, 0, false); only the header fields and position type
     * are filled.
     */
    public CellMenuRowItem(CharSequence headerTitle) {
        mIsHeader = true;
        mHeaderTitle = headerTitle;
        // The header view type overwrites whatever position type the base constructor left.
        mPositionType = CellMenuPreferenceAdapter.VIEW_TYPE_HEADER;
    }

    /**
     * Passing a null detail resolves to SimpleMenuItem(CharSequence, CharSequence, int), which
     * also forces disclosure to true.
     */
    public CellMenuRowItem(int iconResId, String label, int type) {
        super(label, null, type);
        mSubTitleText = null;
        mIconRedId = iconResId;
    }

    public CellMenuRowItem(CharSequence text, boolean bExpand, int type) {
        super(text, bExpand, type);
    }

    public CellMenuRowItem(int resId, boolean bExpand, int type) {
        super(resId, bExpand, type);
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return mOnCheckedChangeListener;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean isChecked) {
        this.mIsChecked = isChecked;
    }

    public WidgetType getWidgetType() {
        return mWidgetType;
    }

    public void setWidgetType(WidgetType widgetDoor) {
        this.mWidgetType = widgetDoor;
    }

    public void setConstItem(boolean bConst) {
        mIsConstItem = bConst;
    }

    public boolean isConstItem() {
        return mIsConstItem;
    }

    public void setIconFrame(boolean bShow) {
        mbIconFrame = bShow;
    }

    public boolean isShowIconFrame() {
        return mbIconFrame;
    }

    public void setProvidedIconRes(int resid) {
        mIconProvidedResId = resid;
    }

    public int getProvidedIconRes() {
        return mIconProvidedResId;
    }

    @Override
    public void setPaddingResource(int resid) {
        mResPadding = resid;
    }

    @Override
    public int getPaddingResource() {
        return mResPadding;
    }

    public void setIconPath(CharSequence icon) {
        mIconPath = icon;
    }

    public void setSubTitle(CharSequence subTitle) {
        mSubTitleText = subTitle;
    }

    public CharSequence getSubTitle() {
        return mSubTitleText;
    }

    public CharSequence getIconPath() {
        return mIconPath;
    }

    public int getIconResId() {
        return mIconRedId;
    }

    public void setDefaultResId(int resid) {
        mDefaultIconRedId = resid;
    }

    public int getDefaultResId() {
        return mDefaultIconRedId;
    }

    public boolean isDecorated() {
        return mIsDecorated;
    }

    public void setDecorated(boolean bDecorated) {
        mIsDecorated = bDecorated;
    }

    public void setDisclosureResId(int resid) {
        mDisclosureResId = resid;
    }

    public int getDisclosureResId() {
        return mDisclosureResId;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
    }
}
