/*
 * Fills the message notification rows of the search results from MessageContentBean items. Each
 * row gets an icon picked from the message type and the creation time formatted as a date. The
 * title and summary are both run through KeywordUtil.matcherSearchTitle with the search keyword.
 */
package com.alritro.nest.search.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.search.utils.KeywordUtil;
import com.alritro.park.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 功能：搜索结果中消息通知条目数据填充
 *
 */
public class SearchMessageAdapter extends ArrayAdapter<MessageContentBean> {

    private Context context;

    private LayoutInflater inflater;

    private String keyword = "";

    public SearchMessageAdapter(Context context, List<MessageContentBean> listData, String keyword) {
        super(context, 0, listData);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.keyword = keyword;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MessageContentBean entity = getItem(position);

        // Rows are reused when given, and every field below is set on each bind, so nothing
        // carries over from the previous message.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_message, parent, false);
        }

        // message icon
        ImageView mImage = (ImageView) convertView.findViewById(R.id.item_search_notice_image);
        // Starts at the system-message icon, which stays for any type outside the six matched
        // below. This includes a null type, since each check calls equals on the literal. For
        // example, type "voice" gives the music icon and "link" the image-and-text icon.
        int resUrl = R.mipmap.icon_message_module_sys_msg;
        //text image file voice video link
        if ("text".equals(entity.getType())) {
            resUrl = R.mipmap.icon_message_type_txt;
        } else if("image".equals(entity.getType())) {
            resUrl = R.mipmap.icon_message_type_image;
        } else if("file".equals(entity.getType())) {
            resUrl = R.mipmap.icon_message_type_attachment;
        } else if("voice".equals(entity.getType())) {
            resUrl = R.mipmap.icon_message_type_music;
        } else if("video".equals(entity.getType())) {
            resUrl = R.mipmap.icon_message_type_video;
        } else if("link".equals(entity.getType())) {
            resUrl = R.mipmap.icon_message_type_image_and_txt;
        }
        mImage.setBackgroundResource(resUrl);

        // message title
        TextView mName = (TextView) convertView.findViewById(R.id.item_search_message_title);
        mName.setText(KeywordUtil.matcherSearchTitle(context, R.color.color_A027B6, entity.getTitle(), keyword));

        // message timestamp
        TextView timestamp = (TextView) convertView.findViewById(R.id.item_search_message_time);
        // A new formatter is built for each bind, with pattern yyyy/MM/dd HH:mm in the default
        // locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        // The creation time is wrapped as a Long, which SimpleDateFormat.format treats as
        // milliseconds since the epoch; 0 prints as 1970/01/01 00:00 in UTC.
        String date = sdf.format(Long.valueOf(entity.getCreateTime()));
        timestamp.setText(date);

        // message summary
        TextView summary = (TextView) convertView.findViewById(R.id.item_search_message_content);
        summary.setText(KeywordUtil.matcherSearchTitle(context, R.color.color_A027B6, entity.getSummary(), keyword));
        return convertView;
    }
}
