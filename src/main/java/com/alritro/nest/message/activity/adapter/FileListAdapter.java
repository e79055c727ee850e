/*
 * Shows a list of file entries, each a map whose "name" value gives both the row label and,
 * through DocumentUtils.getFileIcon, the row icon. Rows are inflated once and then reused through
 * a ViewHolder kept in the view's tag.
 */
package com.alritro.nest.message.activity.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.park.R;

import java.util.HashMap;
import java.util.List;

/**
 * <b>功能：</b>消息中心附件或文档展示的适配器<br>
 */
public class FileListAdapter extends ArrayAdapter<HashMap<String,String>>{

    private LayoutInflater inflater;
    private Context context;

    public FileListAdapter(Context context, List<HashMap<String,String>> objects){
        // Resource id 0 is passed because getView inflates its own row layout and never uses
        // ArrayAdapter's default view creation.
        super(context,0, objects);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        HashMap<String,String> file = getItem(position);
        ViewHolder holder;
        // A row is inflated only when the list has none to recycle, and its child views are looked
        // up once and cached in the tag.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_message_file_list, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.message_file_list_icon);
            holder.name = (TextView) convertView.findViewById(R.id.message_file_list_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.image.setImageResource(DocumentUtils.getFileIcon(context, file.get("name")));
        // A missing "name" shows as empty text, while the icon lookup above still receives the raw
        // value, null included.
        holder.name.setText(file.get("name")==null?"":file.get("name"));
        return convertView;
    }

    private class ViewHolder{
        ImageView image;
        TextView name;
    }
}
