/*
 * Lists saved search keywords, one row per string, each with a search icon, the keyword text and a
 * delete icon. The delete icon of every row shares the caller's click listener and carries its
 * keyword as a tag under R.id.menu, so that listener can tell which keyword was tapped.
 */
package com.alritro.nest.search.activity.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.park.R;

import java.util.List;

/**
 * 搜索关键字适配器
 * 
 * @ClassName: SearchKeywordAdapter
 */
public class SearchKeywordAdapter extends ArrayAdapter<String> {
    private Context context;
    private View.OnClickListener onClickListener;

    /**
     * 实例化
     * 
     * @param context 上下文
     */
    public SearchKeywordAdapter(Context context, List<String> keys,
            View.OnClickListener onClickListener) {
        super(context, 0, keys);
        this.context = context;
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final String key = getItem(position);
        View view = null;
        if (convertView == null) {
            // Inflated without a parent, so layout attributes on the item's root view are not
            // applied from a parent.
            view = LayoutInflater.from(context).inflate(R.layout.item_search_key, null);
        } else {
            view = convertView;
        }
        // 绑定图标
        ImageView imageView = (ImageView) view.findViewById(R.id.item_search_image);
        imageView.setBackgroundResource(R.drawable.ic_search);
        // 绑定key
        TextView textView = (TextView) view.findViewById(R.id.item_search_key);
        textView.setText(key);
        // 绑定x点击事件
        ImageView imageView_del = (ImageView) view.findViewById(R.id.item_search_image_del);
        // Re-tagged on every bind because a recycled row would otherwise still report the keyword
        // it showed before.
        imageView_del.setTag(R.id.menu,key);
        imageView_del.setEnabled(true);
        imageView_del.setOnClickListener(this.onClickListener);
        return view;
    }
}
