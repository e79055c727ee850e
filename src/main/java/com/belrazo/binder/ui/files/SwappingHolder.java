/*
 * Adds background swapping to a MultiSelector-bound holder: it keeps one drawable for selection
 * mode and one for normal mode and applies whichever matches the current selectable flag. The
 * selected state itself lives in the item view's activated flag rather than in a field.
 */
package com.belrazo.binder.ui.files;

import android.graphics.drawable.Drawable;
import android.view.View;

public class SwappingHolder extends MultiSelectorBindingHolder implements SelectableHolder {
    private boolean selectable = false;

    private Drawable selectionModeBackground;
    private Drawable defaultModeBackground;

    public SwappingHolder(View itemView, MultiSelector multiSelector) {
        super(itemView, multiSelector);
    }

    public SwappingHolder(View itemView) {
        // Creates a holder with no MultiSelector.
        this(itemView, null);
    }

    public Drawable getSelectionModeBackgroundDrawable() {
        return selectionModeBackground;
    }

    public void setSelectionModeBackgroundDrawable(Drawable selectionModeBackgroundDrawable) {
        this.selectionModeBackground = selectionModeBackgroundDrawable;
        // Applied at once only while in selection mode; otherwise it takes effect on the next
        // switch into selection mode.
        if (selectable) {
            itemView.setBackgroundDrawable(this.selectionModeBackground);
        }
    }

    public Drawable getDefaultModeBackgroundDrawable() {
        return defaultModeBackground;
    }

    public void setDefaultModeBackgroundDrawable(Drawable defaultModeBackgroundDrawable) {
        this.defaultModeBackground = defaultModeBackgroundDrawable;
        if (!selectable) {
            itemView.setBackgroundDrawable(this.defaultModeBackground);
        }
    }

    @Override
    public boolean isActivated() {
        return itemView.isActivated();
    }

    @Override
    public void setActivated(boolean isActivated) {
        itemView.setActivated(isActivated);
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void setSelectable(boolean isSelectable) {
        boolean changed = isSelectable != selectable;

        selectable = isSelectable;

        Drawable background = selectable ? selectionModeBackground : defaultModeBackground;
        // The background is swapped only on a real mode change and only to a non-null drawable, so
        // an unset drawable leaves whatever background the view already had.
        if (changed && background != null) {
            itemView.setBackgroundDrawable(background);
        }
    }
}
