package com.belrazo.binder.ui.files;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A RecyclerView holder that reads and toggles its row's selection through a MultiSelector.
 */
public abstract class MultiSelectorBindingHolder extends RecyclerView.ViewHolder implements SelectableHolder {
    protected final MultiSelector mMultiSelector;

    public MultiSelectorBindingHolder(View itemView, MultiSelector multiSelector) {
        super(itemView);
        // Holders of one list share one MultiSelector, which keeps the selection while holders are
        // recycled.
        mMultiSelector = multiSelector;
    }
}
