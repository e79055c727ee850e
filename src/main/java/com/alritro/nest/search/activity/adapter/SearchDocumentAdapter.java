/*
 * Fills the document rows of the search results from a list of FileBean, passed to ArrayAdapter
 * with resource id 0 so that getView inflates item_search_document itself. Each row shows an icon,
 * the name run through KeywordUtil.matcherSearchTitle with the keyword, and a modification time
 * hidden for folders. It also shows a formatted size, an arrow for folders outside edit mode and a
 * checkbox in edit mode. Every visibility and the checked state are set on each bind, so a
 * recycled row keeps nothing from the file it showed before.
 */
package com.alritro.nest.search.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.search.utils.KeywordUtil;
import com.alritro.park.R;

import java.util.List;

/**
 * 功能：搜索结果中文档条目数据填充
 *
 */
public class SearchDocumentAdapter extends ArrayAdapter<FileBean> {

    private Context context;

    private LayoutInflater  inflater;

    private String keyword = "";

    /**
     * 实例化
     * @param context
     */
    public SearchDocumentAdapter(Context context, List<FileBean> listData, String keyword) {
        super(context, 0, listData);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.keyword = keyword;
        NSMeapLogger.i("keyword :: " + keyword);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FileBean entity = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_document, parent, false);
        }

        // document icon
        ImageView mImage = (ImageView) convertView.findViewById(R.id.item_search_document_image);
        // An icon of 0 means the bean carries no resource, so the generic other-type icon is used
        // instead.
        if (entity.getIcon() != 0) {
            mImage.setBackgroundResource(entity.getIcon());
        } else {
            mImage.setBackgroundResource(R.mipmap.icon_document_type_other_share);
        }

        // document name
        TextView mName = (TextView) convertView.findViewById(R.id.item_search_document_name);
        mName.setText(KeywordUtil.matcherSearchTitle(context, R.color.color_A027B6, entity.getName(), keyword));

        // document timestamp
        TextView timestamp = (TextView) convertView.findViewById(R.id.item_search_document_modified_time);
        timestamp.setText(entity.getTime());
        //文件是文件夹 则隐藏掉时间
        if(entity.isFolder()){
            timestamp.setVisibility(View.GONE);
        }else{
            timestamp.setVisibility(View.VISIBLE);
        }

        // document size
        TextView size = (TextView) convertView.findViewById(R.id.item_search_document_size);
        // Any exception from convertStorage leaves the size column showing "0" instead of ending
        // the bind.
        try {
            size.setText(DocumentUtils.convertStorage(entity.getSize()));
        } catch (Exception e) {
            size.setText("0");
        }

        // right arrow
        ImageView arrow = (ImageView) convertView.findViewById(R.id.item_search_document_right_arrow);
        // A folder shows the drill-down arrow only outside edit mode; in edit mode the checkbox is
        // shown instead.
        if (entity.isFolder() && !entity.isEdit()) {
            arrow.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(View.GONE);
        }

        // checkbox
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.item_search_document_checkbox);
        if (entity.isEdit()) {
            cb.setVisibility(View.VISIBLE);
        } else {
            cb.setVisibility(View.GONE);
        }
        // The checked state is applied even while the box is hidden, so it is already right when
        // edit mode shows it.
        cb.setChecked(entity.isSelected());
        return convertView;
    }
}
