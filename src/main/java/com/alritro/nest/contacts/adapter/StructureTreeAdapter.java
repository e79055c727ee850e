/*
 * Lists the departments of an organisation tree in a ListView, each row built from a map whose
 * keys "level", "isExpend", "minHeadURL", "name" and "deptNID" drive indentation, colours, icon,
 * label and navigation. The depth picks one of five colour sets, which repeat for deeper levels.
 * An enter button opens HorOrganStructureActivity for that department through AppManager.
 * notifyData swaps in a new list and redraws it, and a selected position is stored for callers.
 */
package com.alritro.nest.contacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.nest.AppManager;
import com.alritro.nest.contacts.activity.HorOrganStructureActivity;
import com.alritro.nest.utils.Tools;
import com.alritro.park.R;

import java.util.HashMap;
import java.util.List;

public class StructureTreeAdapter extends BaseAdapter {

    /**
     * In each map, "level" is a decimal string starting at 1, "isExpend" a Boolean, and the other
     * values Strings, as the casts in getView require.
     */
    private List<HashMap<String, Object>> mData;
    private Context mContext;
    private DisplayImageOptions options;
    private SharedPreferences sp;
    private String mCurrentUser;
    private String mCompanyId;
    private int mSelectPosition = -1;

    /**
     * These four arrays are indexed in parallel by (level - 1) % 5, so all of them must keep the
     * same five-colour order and length.
     */
    private final int[] tagsNormal = {R.mipmap.icon_contact_tag_blue_normal,
            R.mipmap.icon_contact_tag_green_normal,
            R.mipmap.icon_contact_tag_agreen_normal,
            R.mipmap.icon_contact_tag_yellow_normal,
            R.mipmap.icon_contact_tag_orange_normal};

    private final int[] tagsClick = {R.mipmap.icon_contact_tag_blue_click,
            R.mipmap.icon_contact_tag_green_click,
            R.mipmap.icon_contact_tag_agreen_click,
            R.mipmap.icon_contact_tag_yellow_click,
            R.mipmap.icon_contact_tag_orange_click};
    private final int[] enters = {R.mipmap.icon_contact_enter_blue,
            R.mipmap.icon_contact_enter_green,
            R.mipmap.icon_contact_enter_agreen,
            R.mipmap.icon_contact_enter_yellow,
            R.mipmap.icon_contact_enter_orange};
    private final int[] conners = {R.mipmap.icon_contact_conner_blue,
            R.mipmap.icon_contact_conner_green,
            R.mipmap.icon_contact_conner_agreen,
            R.mipmap.icon_contact_conner_yellow,
            R.mipmap.icon_contact_conner_orange};

    /**
     * Replaces the list reference, not its contents, then redraws every row.
     */
    public void notifyData(List<HashMap<String, Object>> list) {
        mData = list;
        notifyDataSetChanged();
    }

    public StructureTreeAdapter(Context context,
                                List<HashMap<String, Object>> data) {
        mContext = context;
        mData = data;
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.group_normal).showImageOnFail(R.drawable.group_normal)
                .showImageOnLoading(R.drawable.group_normal).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(10)).build();
        // Reads the current user id and company from the "imusername" preferences, with empty
        // strings when absent.
        sp = context.getSharedPreferences("imusername", Context.MODE_PRIVATE);
        mCurrentUser = sp.getString("nid", "");
        mCompanyId = sp.getString("companyName", "");
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HashMap<String, Object> dept = mData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_stucture_tree_list, null);
            holder.tag = (ImageView) convertView.findViewById(R.id.item_structure_tree_tag);
            holder.head = (ImageView) convertView.findViewById(R.id.item_structure_tree_icon);
            holder.name = (TextView) convertView.findViewById(R.id.item_structure_tree_name);
            holder.conner = (ImageView) convertView.findViewById(R.id.item_structure_tree_conner);
            holder.level = (TextView) convertView.findViewById(R.id.item_structure_tree_level);
            holder.enter = (ImageButton) convertView.findViewById(R.id.item_structure_tree_go);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // level must parse as an integer, or Integer.valueOf throws NumberFormatException; level 1
        // is the top.
        int level = Integer.valueOf((String) dept.get("level"));
        // Left padding grows 10dp per level: (level - 1) * 10dp + 10dp, so level 3 gets 30dp
        // converted to pixels; the other paddings are kept.
        convertView.setPadding((level - 1) * Tools.dip2px(mContext, 10) + Tools.dip2px(mContext, 10), convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
        // isExpend must be a non-null Boolean because it is unboxed; expanded rows use the
        // highlighted tag of their level's colour.
        if ((boolean) dept.get("isExpend")) {
            // The index wraps every five levels, so level 6 uses index 0, the same colour as level
            // 1.
            holder.tag.setImageResource(tagsClick[(level - 1) % 5]);
        } else {
            holder.tag.setImageResource(tagsNormal[(level - 1) % 5]);
        }
        if (!TextUtils.isEmpty((String) dept.get("minHeadURL"))) {
            ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext, (String) dept
                    .get("minHeadURL")), holder.head, options);

        } else {
            holder.head.setImageResource(R.drawable.group_normal);
        }
        holder.name.setText((String) dept.get("name"));
        holder.conner.setImageResource(conners[(level - 1) % 5]);
        // Levels below 10 get a leading zero: 7 becomes "07", while 12 stays "12".
        holder.level.setText(level < 10 ? "0" + level : "" + level);
        holder.enter.setImageResource(enters[(level - 1) % 5]);
        // A new listener is attached on each bind and captures this row's map, so a recycled view
        // opens the department it now shows.
        holder.enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent structure_tree = new Intent(mContext, HorOrganStructureActivity.class);
                structure_tree.putExtra("to_department", (String) dept.get("deptNID"));
                // mContext must be an Activity, since it is cast for AppManager.
                AppManager.getAppManager().startActivity((Activity) mContext, structure_tree,
                        mContext.getString(R.string.structure_tree));
            }
        });
        return convertView;
    }

    /**
     * Only stored and returned by getmSelectPosition; -1 means nothing is selected.
     */
    public void setSelectPosition(int position) {
        mSelectPosition = position;
    }

    public int getmSelectPosition() {
        return mSelectPosition;
    }

    static class ViewHolder {
        ImageView tag;
        ImageView head;
        TextView name;
        ImageView conner;
        TextView level;
        ImageButton enter;
    }

}
