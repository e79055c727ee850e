package com.belrazo.binder.ui.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;

/**
 * One category name a row; the selected category is checked.
 */
public class CategoriesViewAdapter extends EnhancedArrayAdapter<UserCategory> {
    private final boolean selectable;
    /**
     * Null means no row is checked. The match is by id, not by reference.
     */
    private UserCategory selectCategory;

    public CategoriesViewAdapter(Context context, boolean selectable) {
        super(context);
        this.selectable = selectable;
    }

    /**
     * Takes effect on the next bind. The list is not notified here.
     */
    public void setSelectCategory(UserCategory category) {
        this.selectCategory = category;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layout) {
        // Inflated with no parent, so the layout params of the row's root are not applied.
        return LayoutInflater.from(context).inflate(R.layout.row_category_mgr, null);
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        UserCategory category = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_binder_name);
        name.setText(BinderUtil.getCategoryDisplayTitle(category));
        // A row is checked only when the adapter is selectable and both ids match. A null selected
        // id never matches.
        boolean selected = selectable && selectCategory != null && selectCategory.getId() != null
                && selectCategory.getId().equals(category.getId());
        // Set on every bind, even to none, because row views are reused.
        name.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? R.drawable.acessory_checkmark : 0, 0);
    }
}
