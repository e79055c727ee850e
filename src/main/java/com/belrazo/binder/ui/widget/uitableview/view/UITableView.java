package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belrazo.binder.ui.widget.ListViewLayout;

/**
 * A grouped table of cells, laid out from its adapter.
 */
public class UITableView extends ListViewLayout {
    /**
     * Two constructors so the view can be built in code or inflated from XML.
     */
    public UITableView(Context context) {
        super(context);
    }

    /**
     * The layout inflater calls this constructor when the table is declared in XML.
     */
    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
