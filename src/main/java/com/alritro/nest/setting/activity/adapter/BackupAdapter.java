package com.alritro.nest.setting.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alritro.nest.setting.bean.Backup;
import com.alritro.park.R;

import org.apache.commons.io.FileUtils;

import java.util.List;

/**
 * 备份列表: each row shows the backup's time and size.
 */
public class BackupAdapter extends BaseAdapter {

    private final Context context;
    private final List<Backup> list;

    public BackupAdapter(Context context, List<Backup> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_backup, parent, false);
        }
        Backup backup = list.get(position);
        ((TextView) convertView.findViewById(R.id.backup_item_time)).setText(backup.getTime());
        ((TextView) convertView.findViewById(R.id.backup_item_size)).setText(FileUtils.byteCountToDisplaySize(backup.getSize()));
        return convertView;
    }
}
