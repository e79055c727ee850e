/*
 * Supplies the rows of a list of SearchTag items. newView inflates the tag row layout and caches
 * its icon, title and subtitle views in a ViewHolder stored as the view's tag. bindView later
 * reads that holder back to fill in the icon and title for a position. getItemId returns the tag's
 * own id instead of the position, so item click listeners can switch on that id.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.vo.SearchTag;

public class SearchTagsAdapter extends EnhancedArrayAdapter<SearchTag> {

    public SearchTagsAdapter(Context context) {
        super(context);
    }

    /**
     * Caches the row's child views so that bindView does not repeat findViewById on every bind.
     */
    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        SearchTag tag = super.getItem(position);
        // This relies on convertView having been built by newView, because the holder is only ever
        // attached there.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.icon.setImageResource(tag.getIconResId());
        holder.title.setText(tag.getTitle());

    }

    @Override
    protected View newView(Context ctx, int position, ViewGroup parent, int layout) {
        // Inflate a new view and set up the view holder for future use.
        View view = LayoutInflater.from(ctx).inflate(R.layout.layout_search_tag, null);

        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) view.findViewById(R.id.avatar);
        holder.title = (TextView) view.findViewById(R.id.tv_title);
        holder.subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        view.setTag(holder);

        return view;
    }

    @Override
    public long getItemId(int position) {
        SearchTag tag = super.getItem(position);
        return tag.getId();
    }
}
