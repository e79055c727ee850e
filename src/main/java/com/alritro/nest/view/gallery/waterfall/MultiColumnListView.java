package com.alritro.nest.view.gallery.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 瀑布流列表: the adapter's items in two columns.
 */
public class MultiColumnListView extends GridView {

    public MultiColumnListView(Context context) {
        this(context, null);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always two columns; a numColumns value from the layout attributes is overridden here.
        setNumColumns(2);
    }
}
