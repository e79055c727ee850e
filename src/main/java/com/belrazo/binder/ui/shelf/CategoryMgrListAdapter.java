/*
 * Supplies the list rows that show category names. newView inflates the row layout, keeps its name
 * TextView in a ViewHolder stored as the row's tag, and registers the row with ImageRecycler.
 * bindView reads that holder back and writes the item's name into it.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;

public class CategoryMgrListAdapter extends EnhancedArrayAdapter<UserCategory> {

    public class ViewHolder {
        public TextView mTvBinderName;

        /**
         * A null item leaves the row's previous text in place.
         */
        public void bind(Context context, UserCategory userCategory, int position) {
            if (userCategory != null) {
                mTvBinderName.setText(userCategory.getName());
            }
        }
    }

    public CategoryMgrListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        UserCategory userCategory = getItem(position);
        // Relies on newView having tagged every row with its holder.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.bind(context, userCategory, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layout) {
        ViewHolder viewHolder = new ViewHolder();
        final View v = LayoutInflater.from(context).inflate(R.layout.row_category_mgr, null);
        viewHolder.mTvBinderName = (TextView) v.findViewById(R.id.tv_binder_name);
        if (v != null) {
            v.setTag(viewHolder);
        }
        ImageRecycler.addAdapterView(this, v);
        return v;
    }

}
