package com.alritro.nest.message.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.net.ConstantMessage;
import com.alritro.nest.utils.DateUtil;
import com.alritro.park.R;

import java.util.List;

/**
 * <b>功能：</b>消息页的列表：四个消息模块（type 1）和即时通讯会话（type 0）<br>
 */
public class MsgListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private TextView noMessage;
    private List<MessageItem> mList;
    private DisplayImageOptions options;

    public MsgListAdapter(Context context, List<MessageItem> objects, TextView noMessage) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.nopeopleheadimage)
                .showImageOnFail(R.drawable.nopeopleheadimage)
                .showImageOnLoading(R.drawable.nopeopleheadimage)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        this.noMessage = noMessage;
        mList = objects;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public MessageItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_msg, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.msg_icon);
            holder.name = (TextView) convertView.findViewById(R.id.msg_name);
            holder.content = (TextView) convertView.findViewById(R.id.msg_content);
            holder.time = (TextView) convertView.findViewById(R.id.msg_time);
            holder.unread = convertView.findViewById(R.id.msg_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageItem item = getItem(position);
        if (item.getType() == 1) {
            holder.icon.setImageResource(getModuleIcon(item.getModule()));
            holder.name.setText(getModuleName(item.getModule()));
        } else {
            holder.icon.setImageResource(R.drawable.nopeopleheadimage);
            if (!TextUtils.isEmpty(item.getHeadUrl())) {
                ImageLoader.getInstance().displayImage(item.getHeadUrl(), holder.icon, options);
            }
            holder.name.setText(item.getTopic());
        }
        holder.content.setText(item.getContent());
        holder.time.setText(item.getTime() > 0 ? DateUtil.formatDate(item.getTime()) : "");
        holder.unread.setVisibility(item.getUnreadNum() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * The empty hint is shown only when the list has no rows.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (noMessage != null) {
            noMessage.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private String getModuleName(String module) {
        if (ConstantMessage.ModuleType.TYPE_MESSAGE_MODULE_INFO_MSG.equals(module)) {
            return context.getString(R.string.module_infoMsg);
        } else if (ConstantMessage.ModuleType.TYPE_MESSAGE_MODULE_NOTICE_MSG.equals(module)) {
            return context.getString(R.string.module_noticeMsg);
        } else if (ConstantMessage.ModuleType.TYPE_MESSAGE_MODULE_TODO_MSG.equals(module)) {
            return context.getString(R.string.module_todoMsg);
        } else if (ConstantMessage.ModuleType.TYPE_MESSAGE_MODULE_SYS_MSG.equals(module)) {
            return context.getString(R.string.module_sysMsg);
        }
        return module;
    }

    private int getModuleIcon(String module) {
        if (ConstantMessage.ModuleType.TYPE_MESSAGE_MODULE_INFO_MSG.equals(module)) {
            return R.drawable.msg_module_info;
        } else if (ConstantMessage.ModuleType.TYPE_MESSAGE_MODULE_NOTICE_MSG.equals(module)) {
            return R.drawable.msg_module_notice;
        } else if (ConstantMessage.ModuleType.TYPE_MESSAGE_MODULE_TODO_MSG.equals(module)) {
            return R.drawable.msg_module_todo;
        }
        return R.drawable.msg_module_sys;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView content;
        TextView time;
        View unread;
    }
}
