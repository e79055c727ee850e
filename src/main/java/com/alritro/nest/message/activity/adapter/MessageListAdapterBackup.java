/*
 * Displays every message in a single row layout and varies each row by its data. Each row shows
 * the shared icon from iconUrl, title decorations chosen by message type, an optional message
 * image, and a time stamp only where more than a minute has passed since the previous message.
 * Rows reuse a ViewHolder stored in the view's tag. notifyDataSetChanged shows the noMessage view
 * when the list is empty and hides it otherwise.
 */
package com.alritro.nest.message.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.utils.DateUtil;
import com.alritro.park.R;

import java.util.List;

/**
 * <b>功能：</b>消息中心的适配器<br>
 */
public class MessageListAdapterBackup extends ArrayAdapter<MessageContentBean>{
    private LayoutInflater inflater;
    private Context context;
    private TextView noMessage;
    private String iconUrl;
    private DisplayImageOptions options;
    public MessageListAdapterBackup(Context context, List<MessageContentBean> objects, TextView noMessage){
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Same loading settings as in MessageListAdapter, except that the system-message icon is
        // used while loading, on failure and for an empty URI.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.icon_message_module_sys_msg)
                .showImageOnFail(R.mipmap.icon_message_module_sys_msg)
                .showImageOnLoading(R.mipmap.icon_message_module_sys_msg)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
        this.noMessage = noMessage;
    }

    /**
     * Sets the one icon URL used by every row; rows bound afterwards pick it up.
     */
    public void setIconUrl(String iconUrl){
        this.iconUrl = iconUrl;
    }
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        MessageContentBean message = getItem(position);
        ViewHolder holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_message_list_backup, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_message_list_icon);
            holder.name = (TextView) convertView.findViewById(R.id.item_message_list_name);
            holder.summary = (TextView) convertView.findViewById(R.id.item_message_list_summary);
            holder.image = (ImageView) convertView.findViewById(R.id.item_message_list_image);
            holder.content = (TextView) convertView.findViewById(R.id.item_message_list_content);
            holder.time = (TextView) convertView.findViewById(R.id.item_message_list_time);
            holder.item_message_see_the_details = (LinearLayout) convertView.findViewById(R.id.item_message_see_the_details);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Every row loads the same iconUrl, and until setIconUrl is called the options' empty-URI
        // placeholder is shown.
        ImageLoader.getInstance().displayImage(iconUrl, holder.icon, options);
        holder.name.setText(message.getTitle());
        holder.summary.setText(message.getSummary());
        // File messages get an attachment icon on the left and an arrow on the right. Because &&
        // binds tighter than ||, "cmd" messages always lose all decorations, and "text" messages
        // lose them only when they have no URL. Every other case keeps just the arrow.
        if("file".equals(message.getType())){
            holder.name.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_message_attachment, 0, R.mipmap.icon_message_arrow_right, 0);
        }else if(("text".equals(message.getType()) && TextUtils.isEmpty(message.getMsgUrl())
                || "cmd".equals(message.getType()))){
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }else{
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_message_arrow_right, 0);
        }
        // Rows without an image URL hide the image view, so a recycled row does not keep showing
        // an earlier message's picture.
        if (!TextUtils.isEmpty(message.getMsgImageUrl())) {
            holder.image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(message.getMsgImageUrl(), holder.image, options,new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The image view's height is set to the loaded bitmap's pixel height, as in
                    // MessageListAdapter.
                    int mViewHeight = bitmap.getHeight();
                    ViewGroup.LayoutParams para = view.getLayoutParams();
                    para.height = mViewHeight;
                    view.setLayoutParams(para);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            holder.image.setVisibility(View.GONE);
        }
        // show the time only for the first item or after a gap of more than a minute
        if(position==0||(position > 0 && message.getCreateTime() - getItem(position-1).getCreateTime() > 60000L)){
            // For example, createTime 1,070,000 after a previous 1,000,000 gives a gap of 70,000
            // ms, which is more than 60,000, so the time is shown. A gap of exactly 60,000 hides
            // it.
            holder.time.setText(DateUtil.dateFormatWithTime(""+message.getCreateTime(), context));
            holder.time.setVisibility(View.VISIBLE);
        }else{
            holder.time.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Runs after the base notification so the empty-state view matches the current count each
        // time the caller reports a change.
        super.notifyDataSetChanged();
        if(getCount() == 0){
            noMessage.setVisibility(View.VISIBLE);
        }else{
            noMessage.setVisibility(View.GONE);
        }
    }

    private class ViewHolder{
        ImageView icon;
        TextView name;
        TextView summary;
        ImageView image;
        TextView attachment;
        TextView content;
        TextView time;
        LinearLayout item_message_see_the_details;
    }
}
