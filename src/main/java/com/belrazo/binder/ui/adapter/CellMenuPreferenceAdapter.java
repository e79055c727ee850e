/*
 * A list adapter that builds and binds menu-style rows, picking the kind of row from each item's
 * own type code. newView inflates a top, bottom, standalone, header or plain row through
 * CellMenuRowAdapter's static factories. bindView then fills it, either as a header title or
 * through the Holder stored on the view's tag. The dialog flag set by showDialogView is passed to
 * every later bind.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.FilterableArrayAdapter;

public class CellMenuPreferenceAdapter extends FilterableArrayAdapter<CellMenuRowItem> {

    public static final int VIEW_TYPE_TOP = 0;
    public static final int VIEW_TYPE_BOTTOM = 1;
    public static final int VIEW_TYPE_CUSTOMIZE = 5;

    public static final int VIEW_TYPE_NORMAL = 2;
    public static final int VIEW_TYPE_HEADER = 3;
    public static final int VIEW_TYPE_STANDALONE = 4;

    private boolean dialogViewShown = false;

    public CellMenuPreferenceAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // Header rows are inflated without a Holder tag, so they must take the header path rather
        // than the cast below.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                CellMenuRowAdapter.binderHeaderView(view, getItem(position));
                break;
            default:
                // The Holder was attached by newViewWithHolder when CellMenuRowAdapter built the
                // view.
                CellMenuRowAdapter.Holder holder = (CellMenuRowAdapter.Holder) view.getTag();
                CellMenuRowAdapter.bindView(view, holder, getItem(position), dialogViewShown);
                break;
        }
    }

    protected View getStandaloneView(Context context, CellMenuRowItem item) {
        return CellMenuRowAdapter.newStandaloneView(context);
    }

    private View createTopView(Context context, CellMenuRowItem item) {
        return CellMenuRowAdapter.newTopView(context);
    }

    private View createBottomView(Context context, CellMenuRowItem item) {
        return CellMenuRowAdapter.newBottomView(context);
    }

    private View createRowView(Context context, CellMenuRowItem item) {
        // Decorated items get the standard horizontally padded row; others get a row with no
        // padding and no cell background.
        boolean useMenuHead = item.isDecorated();
        return useMenuHead? CellMenuRowAdapter.newView(context) : CellMenuRowAdapter.newOriginalView(context);
    }

    @Override
    protected View newView(Context context, int pos, ViewGroup parent, int viewType) {
        // The type is read again from the item at this position rather than taken from the
        // viewType argument.
        int type = getItemViewType(pos);
        switch (type) {
            case VIEW_TYPE_TOP:
                return createTopView(context, getItem(pos));
            case VIEW_TYPE_BOTTOM:
                return createBottomView(context, getItem(pos));
            case VIEW_TYPE_NORMAL:
                return createRowView(context, getItem(pos));
            case VIEW_TYPE_HEADER:
                return CellMenuRowAdapter.newHeaderView(context);
            case VIEW_TYPE_STANDALONE:
                return getStandaloneView(context, getItem(pos));
            // Any type code not listed, including VIEW_TYPE_CUSTOMIZE, falls back to an ordinary
            // row.
            default:
                return createRowView(context, getItem(pos));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item decides its own layout, so its getType value must be one of the VIEW_TYPE_
        // constants above.
        CellMenuRowItem item = getItem(position);
        return item.getType();
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Only affects rows bound after the call, so callers refresh the list for existing rows to
     * pick it up.
     */
    public void showDialogView(boolean flag) {
        this.dialogViewShown = flag;
    }
}
