/*
 * Holds the styling of a text tag: font name, alignment, bold and italic flags, outline and font
 * colors, font size and stroke width. getTypeface turns these values into an Android Typeface.
 */
package com.belrazo.binder.ui.annotation.model;

import android.text.TextUtils;

public class TextTagData {
    public String mFontName;
    public String mAlign;
    public boolean mIsFontBold;
    public boolean mIsFontItalic;
    /**
     * The outline color has a non-null default, while mFontColor starts null.
     */
    public Integer mOutlineColor = 0xFFFFFFFF;
    public Integer mFontColor;
    public float mFontSize;
    public float mStrokeWidth = 5.0f;

    /**
     * The two flags give one style: both set gives BOLD_ITALIC, neither gives NORMAL. A null or
     * empty mFontName falls back to the DEFAULT family with that style.
     */
    public android.graphics.Typeface getTypeface() {
        int style = android.graphics.Typeface.NORMAL;
        if (mIsFontBold && mIsFontItalic) {
            style = android.graphics.Typeface.BOLD_ITALIC;
        } else if (mIsFontBold) {
            style = android.graphics.Typeface.BOLD;
        } else if (mIsFontItalic) {
            style = android.graphics.Typeface.ITALIC;
        }

        return TextUtils.isEmpty(mFontName) ?
                android.graphics.Typeface.create(android.graphics.Typeface.DEFAULT, style) :
                android.graphics.Typeface.create(mFontName, style);
    }

    @Override
    public String toString() {
        return "TextTagData{" +
                "mFontName='" + mFontName + '\'' +
                ", mAlign='" + mAlign + '\'' +
                ", mIsFontBold=" + mIsFontBold +
                ", mIsFontItalic=" + mIsFontItalic +
                ", mOutlineColor=" + mOutlineColor +
                ", mFontColor=" + mFontColor +
                ", mFontSize=" + mFontSize +
                '}';
    }
}
