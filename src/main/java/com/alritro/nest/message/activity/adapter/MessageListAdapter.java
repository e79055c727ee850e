package com.alritro.nest.message.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alritro.UcManager;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.utils.DateUtil;
import com.alritro.park.R;

import java.util.List;

/**
 * <b>功能：</b>根据消息类型展示消息<br>
 */
public class MessageListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Empty-state view supplied by the caller; only notifyDataSetChanged changes its visibility,
     * so it keeps its initial state until the first notification.
     */
    private TextView noMessage;
    private String iconUrl;
    /**
     * The caller's own list rather than a copy, so items the caller adds or removes appear once
     * notifyDataSetChanged is called.
     */
    private List<MessageContentBean> mList;
    private DisplayImageOptions options;

    /**
     * Types must stay within 0 to 3 because getViewTypeCount reports 4 and ListView keeps its
     * recycled views separately for each type.
     */
    private final int ITEM_TYPE_INFORMATION = 0;
    private final int ITEM_TYPE_NOTICE = 1;
    private final int ITEM_TYPE_TODO = 2;
    private final int ITEM_TYPE_SYSTEM = 3;

    public MessageListAdapter(Context context, List<MessageContentBean> objects,
                              TextView noMessage) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Shared by every image load: the default head image stands in while loading, on failure
        // and for an empty URI. Bitmaps are decoded as RGB_565, downsampled, cached in memory and
        // on disk, and drawn with a corner radius of 20.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.nopeopleheadimage)
                .showImageOnFail(R.drawable.nopeopleheadimage)
                .showImageOnLoading(R.drawable.nopeopleheadimage)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
        this.noMessage = noMessage;
        mList = objects;
    }

    public void setIconUrl(String iconUrl){
        this.iconUrl = iconUrl;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Each comparison puts the literal first, so a null module falls through to the default
        // instead of throwing.
        String module = ((MessageContentBean) getItem(position)).getModule();
        if ("infoMsg".equals(module)) {
            return ITEM_TYPE_INFORMATION;
        } else if ("noticeMsg".equals(module)) {
            return ITEM_TYPE_NOTICE;
        } else if ("todoMsg".equals(module)) {
            return ITEM_TYPE_TODO;
        } else if ("sysMsg".equals(module)) {
            return ITEM_TYPE_SYSTEM;
        }
        // BaseAdapter returns 0 here, so any other module, null included, gets the information
        // layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object object = getItem(position);
        int type = getItemViewType(position);
        // With no view to reuse, the layout for this type is inflated, its children are cached in
        // a type-specific holder stored as the tag, and the row is filled.
        if (convertView == null) {
            switch (type) {
                case ITEM_TYPE_INFORMATION: {
                    ViewHolderInformation information = new ViewHolderInformation();
                    convertView = inflater.inflate(R.layout.item_message_type_information, parent, false);
                    information.name = (TextView) convertView.findViewById(R.id.item_message_type_information_name);
                    information.time = (TextView) convertView.findViewById(R.id.item_message_type_information_time);
                    information.image = (ImageView) convertView.findViewById(R.id.item_message_type_information_image);
                    information.summary = (TextView) convertView.findViewById(R.id.item_message_type_information_summary);
                    information.layout_see_details = (LinearLayout) convertView.findViewById((R.id.item_message_type_information_details));
                    convertView.setTag(information);
                    initViewHolderInformation(information, (MessageContentBean) object);
                }
                break;
                case ITEM_TYPE_NOTICE: {
                    ViewHolderNotice notice = new ViewHolderNotice();
                    convertView = inflater.inflate(R.layout.item_message_type_notice, parent, false);
                    notice.name = (TextView) convertView.findViewById(R.id.item_message_type_notice_name);
                    notice.time = (TextView) convertView.findViewById(R.id.item_message_type_notice_time);
                    notice.summary = (TextView) convertView.findViewById(R.id.item_message_type_notice_summary);
                    notice.layout_see_details = (LinearLayout) convertView.findViewById(R.id.item_message_type_notice_details);
                    convertView.setTag(notice);
                    initViewHolderNotice(notice, (MessageContentBean) object);
                }
                break;
                case ITEM_TYPE_TODO: {
                    ViewHolderTodo todo = new ViewHolderTodo();
                    convertView = inflater.inflate(R.layout.item_message_type_todo, parent, false);
                    todo.icon = (ImageView) convertView.findViewById(R.id.item_message_type_todo_icon);
                    todo.name = (TextView) convertView.findViewById(R.id.item_message_type_todo_name);
                    todo.summary = (TextView) convertView.findViewById(R.id.item_message_type_todo_summary);
                    todo.time = (TextView) convertView.findViewById(R.id.item_message_type_todo_time);
                    convertView.setTag(todo);
                    initViewHolderTodo(todo, (MessageContentBean) object);
                }
                break;
                case ITEM_TYPE_SYSTEM: {
                    ViewHolderSystem system = new ViewHolderSystem();
                    convertView = inflater.inflate(R.layout.item_message_type_system, parent, false);
                    system.name = (TextView) convertView.findViewById(R.id.item_message_type_system_name);
                    system.time = (TextView) convertView.findViewById(R.id.item_message_type_system_time);
                    system.summary = (TextView) convertView.findViewById(R.id.item_message_type_system_summary);
                    system.layout_see_details = (LinearLayout) convertView.findViewById(R.id.item_message_type_system_details);
                    convertView.setTag(system);
                    initViewHolderSystem(system, (MessageContentBean) object);
                }
                break;
                // Not reached, because getItemViewType returns only 0 to 3.
                default:
                    break;
            }
        } else {
            // ListView passes back only views that were created for the same type, so casting the
            // tag to that type's holder matches what was stored above.
            switch (type) {
                case ITEM_TYPE_INFORMATION: {
                    ViewHolderInformation information = (ViewHolderInformation) convertView.getTag();
                    initViewHolderInformation(information, (MessageContentBean) object);
                }
                break;
                case ITEM_TYPE_NOTICE: {
                    ViewHolderNotice notice = (ViewHolderNotice) convertView.getTag();
                    initViewHolderNotice(notice, (MessageContentBean) object);
                }
                break;
                case ITEM_TYPE_TODO: {
                    ViewHolderTodo todo = (ViewHolderTodo) convertView.getTag();
                    initViewHolderTodo(todo, (MessageContentBean) object);
                }
                break;
                case ITEM_TYPE_SYSTEM: {
                    ViewHolderSystem system = (ViewHolderSystem) convertView.getTag();
                    initViewHolderSystem(system, (MessageContentBean) object);
                }
                break;
                default:
                    break;
            }
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after the base notification so the empty-state view follows the list size on every
        // change; for example, clearing the list and notifying shows noMessage.
        if (getCount() == 0) {
            noMessage.setVisibility(View.VISIBLE);
        } else {
            noMessage.setVisibility(View.GONE);
        }
    }

    private void initViewHolderInformation(ViewHolderInformation information, MessageContentBean informationBean) {
        information.name.setText(informationBean.getTitle());
        information.time.setText(DateUtil.formatDate(informationBean.getCreateTime()));
        information.summary.setText(informationBean.getSummary());
        // Without an image URL the image view is hidden, which also clears an image that a
        // recycled row was still showing.
        if (!TextUtils.isEmpty(informationBean.getMsgImageUrl())) {
            information.image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(informationBean.getMsgImageUrl(), information.image, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The view takes the bitmap's pixel height; for example, a bitmap 300 pixels
                    // tall makes the view 300 pixels tall whatever its width.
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
            information.image.setVisibility(View.GONE);
        }
    }

    private void initViewHolderNotice(ViewHolderNotice notice, MessageContentBean noticeBean) {
        notice.name.setText(noticeBean.getTitle());
        notice.time.setText(DateUtil.formatDate(noticeBean.getCreateTime()));
        notice.summary.setText(noticeBean.getSummary());
    }

    private void initViewHolderTodo(ViewHolderTodo todo, MessageContentBean todoBean) {
        // The stored head value is turned into a full download address by UcManager.getDownloadUrl
        // before loading.
        if (!TextUtils.isEmpty(todoBean.getUserHead())) {
            ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context,todoBean.getUserHead()), todo.icon, options);
        } else {
            // Cancelling first stops a load still pending from this row's earlier binding, so it
            // cannot replace the default head image set on the next line.
            ImageLoader.getInstance().cancelDisplayTask(todo.icon);
            todo.icon.setImageResource(R.drawable.nopeopleheadimage);
        }
        todo.name.setText(todoBean.getTitle());
        // The summary comes from the text_message_from string filled with the sender's name, not
        // from the bean's summary.
        todo.summary.setText(context.getString(R.string.text_message_from, todoBean.getUserName()));
        todo.time.setText(DateUtil.dateFormat("" + todoBean.getCreateTime(), context));
    }

    private void initViewHolderSystem(ViewHolderSystem system, MessageContentBean systemBean) {
        system.name.setText(systemBean.getTitle());
        system.time.setText(DateUtil.formatDate(systemBean.getCreateTime()));
        system.summary.setText(systemBean.getSummary());
        // The details link appears only when a message URL is present and the type is not "cmd".
        if (TextUtils.isEmpty(systemBean.getMsgUrl()) || "cmd".equals(systemBean.getType())) {
            system.layout_see_details.setVisibility(View.GONE);
        } else {
            system.layout_see_details.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each holder class caches the child views of one row layout, so rebinding a recycled row
     * needs no further findViewById calls.
     */
    private class ViewHolderInformation {
        TextView name;
        TextView time;
        ImageView image;
        TextView summary;
        LinearLayout layout_see_details;
    }

    private class ViewHolderNotice {
        TextView name;
        TextView time;
        TextView summary;
        LinearLayout layout_see_details;
    }

    private class ViewHolderTodo {
        ImageView icon;
        TextView name;
        TextView summary;
        TextView time;
    }

    private class ViewHolderSystem {
        TextView name;
        TextView time;
        TextView summary;
        LinearLayout layout_see_details;
    }

}
