package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.AbsUITableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITableHeaderView;

/**
 * A grouped table laid out as a plain vertical list (for use inside a scroll view): each group's
 * header, then its cells, rebuilt from the adapter on notifyDataSetChanged.
 */
public class ListViewLayout extends LinearLayout {
    private UITableViewAdapter adapter;
    private OnCellClickListener cellClickListener;
    private final SparseArray<UITableHeaderView> headers = new SparseArray<UITableHeaderView>();
    private final SparseArray<AbsUITableCellView> cells = new SparseArray<AbsUITableCellView>();

    public ListViewLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(UITableViewAdapter adapter) {
        this.adapter = adapter;
        // Views made by the previous adapter must not be passed back to the new one as views to
        // refill.
        headers.clear();
        cells.clear();
        notifyDataSetChanged();
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.cellClickListener = listener;
        // Cells already built get the listener here; cells built later get it in
        // notifyDataSetChanged.
        for (int i = 0; i < cells.size(); i++) {
            cells.valueAt(i).setOnCellClickListener(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public void notifyDataSetChanged() {
        // Every child is removed and re-added; kept headers and cells are handed back to the
        // adapter for their place, so it can refill them.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        int groups = adapter.numberOfGroups();
        int position = 0;
        for (int group = 0; group < groups; group++) {
            int rows = adapter.numberOfRows(group);
            // Position counts headers and cells together in the order they are added; a header
            // takes row -1. A null view still uses up its position.
            IndexPath headerPath = new IndexPath(position++, group, -1, groups, rows);
            UITableHeaderView header = adapter.headerViewForGroup(context, headerPath,
                    adapter.headerItemForGroup(context, headerPath), headers.get(group));
            if (header != null) {
                header.setIndexPath(headerPath);
                headers.put(group, header);
                addView(header);
            }
            for (int row = 0; row < rows; row++) {
                IndexPath path = new IndexPath(position++, group, row, groups, rows);
                // Keys stay distinct only while each group has under 1000 rows: group 1, row 2 is
                // 1002.
                int key = group * 1000 + row;
                AbsUITableCellView cell = adapter.cellViewForRow(context, path,
                        adapter.cellItemForRow(context, path), cells.get(key));
                if (cell != null) {
                    cell.setIndexPath(path);
                    cell.setOnCellClickListener(cellClickListener);
                    cells.put(key, cell);
                    addView(cell);
                }
            }
        }
    }
}
