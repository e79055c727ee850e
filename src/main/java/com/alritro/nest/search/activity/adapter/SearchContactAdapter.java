/*
 * Fills the contact rows of the enterprise search results: each User in the supplied list becomes
 * one row. A row shows a rounded avatar, the name passed through KeywordUtil.matcherSearchTitle
 * with the search keyword, the department and the job. getView recycles row views through a holder
 * kept in the view tag, so findViewById runs only when a row is first inflated. The list, context,
 * keyword and image options are fixed at construction and shared by every row.
 */
package com.alritro.nest.search.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.model.User;
import com.alritro.nest.search.utils.KeywordUtil;
import com.alritro.park.R;

import java.util.List;

/**
 * 企业搜索 联系人条目数据填充适配器
 * 
 * @ClassName: SearchContactAdapter
 */
public class SearchContactAdapter extends BaseAdapter {

    /**
     * Backing list read directly by getCount, getItem and getView; the adapter holds this
     * reference and keeps no copy of its own.
     */
    private List<User> userList;
    private Context    context;
    private DisplayImageOptions options;
    private String keyword = "";

    public SearchContactAdapter(Context context, List<User> userList, String keyword) {
        this.userList = userList;
        this.context = context;
        this.keyword = keyword;
        // One option set reused for every avatar load. The default head image stands in while
        // loading, on failure and for an empty URI. Results are cached in memory and on disk, and
        // RoundedBitmapDisplayer(10) rounds the corners with a radius of 10.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.nopeopleheadimage)
                .showImageOnFail(R.drawable.nopeopleheadimage)
                .showImageOnLoading(R.drawable.nopeopleheadimage).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(10))
                .build();
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position rather than the user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        EnterpriseSearchViewHolder enterpriseSearchViewHolder = null;
        if (convertView != null) {
            view = convertView;
            // A recycled row already carries its holder, set in the tag when the row was first
            // inflated.
            enterpriseSearchViewHolder = (EnterpriseSearchViewHolder) view.getTag();
        } else {
            view = View.inflate(context, R.layout.item_search_contact, null);
            enterpriseSearchViewHolder = new EnterpriseSearchViewHolder();
            enterpriseSearchViewHolder.tv_name = (TextView) view.findViewById(R.id.search_item_nick);
            enterpriseSearchViewHolder.tv_post = (TextView) view.findViewById(R.id.search_item_post);
            enterpriseSearchViewHolder.iv_head = (ImageView) view.findViewById(R.id.search_item_head);
            enterpriseSearchViewHolder.tv_department = (TextView) view
                    .findViewById(R.id.search_item_dep);
            view.setTag(enterpriseSearchViewHolder);
        }
        // 数据填充
        User user = userList.get(position);
        if (!TextUtils.isEmpty(user.getMinHeadURL())) {
            ImageLoader.getInstance().displayImage(
                    UcManager.getDownloadUrl(context, user.getMinHeadURL()),
                    enterpriseSearchViewHolder.iv_head, options);
        } else {
            // Cancelling matters on a recycled row: a load still running for the user previously
            // shown in this view could otherwise finish later and replace the default head image.
            ImageLoader.getInstance().cancelDisplayTask(enterpriseSearchViewHolder.iv_head);
            enterpriseSearchViewHolder.iv_head
                    .setImageResource(R.drawable.nopeopleheadimage);
        }

        enterpriseSearchViewHolder.tv_name.setText(KeywordUtil.matcherSearchTitle(context,
                R.color.color_A027B6, user.getName(), keyword));
        enterpriseSearchViewHolder.tv_department.setText(user.getDeptName());
        enterpriseSearchViewHolder.tv_post.setText(user.getJob());
        return view;
    }

    private class EnterpriseSearchViewHolder {
        TextView tv_name;
        TextView tv_post;
        TextView tv_department;
        ImageView iv_head;
    }

}
