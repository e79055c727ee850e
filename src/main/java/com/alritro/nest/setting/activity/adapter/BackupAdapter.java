package com.alritro.nest.setting.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alritro.nest.setting.bean.Backup;
import com.alritro.park.R;

import org.apache.commons.io.FileUtils;

import java.util.List;

/**
 * 备份列表: each row shows the backup's time and size.
 */
public class BackupAdapter extends ArrayAdapter<Backup> {

    public BackupAdapter(Context context, List<Backup> list) {
        super(context, R.layout.item_backup, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field is set on each call and no stale text shows.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_backup, parent, false);
        }
        Backup backup = getItem(position);
        ((TextView) convertView.findViewById(R.id.backup_item_time)).setText(backup.getTime());
        ((TextView) convertView.findViewById(R.id.backup_item_size)).setText(FileUtils.byteCountToDisplaySize(backup.getSize()));
        return convertView;
    }
}
