/*
 * Feeds a grid of import sources, one cell per FileImportEntry. Each cell shows an icon above a
 * label, chosen by the entry's id. Ids 0 to 9 and 17 map to fixed drawables and strings. Any other
 * id is resolved through the partner cloud storage provider, and the cell is blanked when that
 * lookup gives nothing.
 */
package com.belrazo.binder.ui.importer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.ArrayList;
import java.util.List;

public class FileImportAdapter extends BaseAdapter {
    private List<FileImportEntry> entries;

    /**
     * Copies the given entries into a list owned by the adapter, so later changes to the caller's
     * list do not reach the grid. A null list makes addAll throw.
     */
    public FileImportAdapter(List<FileImportEntry> data) {
        entries = new ArrayList<>();
        entries.clear();
        entries.addAll(data);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        FileImportEntry item = entries.get(position);
        // The entry's own id is returned rather than the position, and getView switches on the
        // same id.
        return item.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A cell is inflated only when there is no view to reuse. Its holder is stored in the tag,
        // so recycled cells skip the findViewById lookup.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.layout_addview_gridview_cell, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.ItemText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileImportEntry item = entries.get(position);
        // Every branch sets both the drawable and the text, because a recycled cell still shows
        // whatever entry it displayed before.
        switch (item.getId()) {
            case 0:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_note, 0, 0);
                holder.label.setText(R.string.Note);
                break;
            case 1:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_newpage, 0, 0);
                holder.label.setText(R.string.Whiteboard);
                break;
            case 2:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_local_sd, 0, 0);
                holder.label.setText(R.string.Local);
                break;
            case 3:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_gallery, 0, 0);
                holder.label.setText(R.string.Gallery);
                break;
            case 4:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_photo, 0, 0);
                holder.label.setText(R.string.Camera);
                break;
            case 5:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_browser, 0, 0);
                holder.label.setText(R.string.web);
                break;
            case 6:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_desktop, 0, 0);
                holder.label.setText(R.string.Desktop);
                break;
            case 7:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_location, 0, 0);
                holder.label.setText(R.string.Location);
                break;
            case 8:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_binderpage, 0, 0);
                holder.label.setText(R.string.Binder);
                break;
            case 9:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cloud_dropbox, 0, 0);
                holder.label.setText(R.string.Dropbox);
                break;
            case 17:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_more, 0, 0);
                holder.label.setText(R.string.More);
                break;
            default:
                // Other entries come from the partner's cloud storage provider, if any
                boolean applied = false;
                // The partner factory and its cloud storage provider may each be null. In either
                // case the default branch falls through to the blank cell.
                PartnerServiceFactory serviceFactory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
                if (serviceFactory != null) {
                    CloudStorageServiceProvider cloudStorageProvider = serviceFactory.getCloudStorageProvider();
                    if (cloudStorageProvider != null) {
                        int iconRes = cloudStorageProvider.getIconRes(item);
                        int labelRes = cloudStorageProvider.getLabelRes(item);
                        // A zero resource id means the provider has nothing for this entry. Both
                        // the icon and the label must be non-zero, so a half-filled cell is never
                        // shown.
                        if (iconRes != 0 && labelRes != 0) {
                            holder.label.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
                            holder.label.setText(labelRes);
                            applied = true;
                        }
                    }
                }
                // Clears the icon and text so that an unresolved entry does not inherit the
                // content of a recycled cell.
                if (!applied) {
                    holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.label.setText(null);
                }

        }
        return convertView;
    }


    static class ViewHolder {
        TextView label;
    }
}
