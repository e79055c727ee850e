package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * A cell with a title over a subtitle; the subtitle hides when empty.
 */
public class UITextTableCellView extends UIHorizontalTextTableCellView {

    /**
     * The index path places the cell in the table, as for the horizontal cell it extends.
     */
    public UITextTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    /**
     * Only the layout differs from the horizontal cell; the base class binds the title and
     * subtitle views in it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_text;
    }
}
