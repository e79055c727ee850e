package com.belrazo.binder.ui.files;

/**
 * A list row that can be shown in selection mode and marked selected (activated).
 */
public interface SelectableHolder {
    void setSelectable(boolean selectable);

    boolean isSelectable();

    void setActivated(boolean activated);

    boolean isActivated();

    /**
     * The position MultiSelector keys the selection by.
     */
    int getPosition();

    long getItemId();
}
