/*
 * Base model for table rows that carries a title and a subtitle, each as text or as a string
 * resource id, plus a text color. It extends Observable so that views can watch it. Each of the
 * four title and subtitle setters calls setChanged only when the new value differs from the stored
 * one, while setTextColor never does. Observers are told only once notifyObservers is called after
 * these setters.
 */
package com.belrazo.binder.ui.widget.uitableview.model;

import android.text.TextUtils;

import java.util.Observable;

public abstract class UITableItem extends Observable {

    private int textColor;

    private String title;
    private int titleResId;

    private String subtitle;
    private int subtitleResId;

    public UITableItem(String title) {
        this.title = title;
    }

    public UITableItem() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // The value is compared before it is assigned, so the changed flag reflects a real
        // difference; TextUtils.equals also copes with null on either side.
        if (!TextUtils.equals(this.title, title)) {
            super.setChanged();
        }
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        if (!TextUtils.equals(this.subtitle, subtitle)) {
            super.setChanged();
        }
        this.subtitle = subtitle;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        // Plain int comparison, so switching from id 0 to any real id counts as a change, and
        // setting the same id twice does not.
        if (this.titleResId != titleResId) {
            super.setChanged();
        }
        this.titleResId = titleResId;
    }

    public int getSubtitleResId() {
        return subtitleResId;
    }

    public void setSubtitleResId(int subtitleResId) {
        if (this.subtitleResId != subtitleResId) {
            super.setChanged();
        }
        this.subtitleResId = subtitleResId;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
