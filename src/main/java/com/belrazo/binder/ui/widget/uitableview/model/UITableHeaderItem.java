package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * The title above a group of cells.
 */
public class UITableHeaderItem extends UITableItem {
    public UITableHeaderItem() {
    }

    public UITableHeaderItem(String title) {
        super(title);
    }
}
