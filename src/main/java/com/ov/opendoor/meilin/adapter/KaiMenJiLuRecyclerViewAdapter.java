/*
 * Shows door-open log entries (KMJiLu) in a RecyclerView, one kaimenjilu row per entry.
 * onCreateViewHolder inflates the row and wraps it in ViewHolderTwo, which finds its views once.
 * onBindViewHolder then resets that recycled row and fills it from the entry at the given
 * position, turning status and type codes into display text. The list is held by reference, so the
 * row count follows the caller's list, and the caller must notify the adapter after changing it.
 */
package com.ov.opendoor.meilin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ov.opendoor.R;
import com.ov.opendoor.meilin.bean.KMJiLu;

import java.util.List;

public class KaiMenJiLuRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Must be non-null, since getItemCount calls size() on it; single entries may be null and are
     * bound as blank rows.
     */
    private List<KMJiLu> mList;

    public KaiMenJiLuRecyclerViewAdapter(Context context, List<KMJiLu> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, while attachToRoot stays false
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.kaimenjilu, parent, false);
        // Every view type gets this same holder, which is why the cast in onBindViewHolder holds.
        return new ViewHolderTwo(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderTwo viewHolder = ((ViewHolderTwo) holder);
        // Both branches set both markers, because a recycled holder may last have shown a
        // different position; exactly one marker is visible per row.
        if (position ==0){
            viewHolder.mZhanshi1.setVisibility(View.VISIBLE);
            viewHolder.mZhanshi2.setVisibility(View.GONE);
        }else {
            viewHolder.mZhanshi1.setVisibility(View.GONE);
            viewHolder.mZhanshi2.setVisibility(View.VISIBLE);
        }
        // A null entry still counts in getItemCount and keeps its marker; its text and icon are
        // cleared first so a recycled holder shows nothing from an earlier row.
        viewHolder.mTv_menName.setText("");
        viewHolder.mTv_time.setText("");
        viewHolder.mTv_fangshi.setText("");
        viewHolder.mTv_zhuangtai.setText("");
        viewHolder.mImageView.setImageDrawable(null);
        KMJiLu kaiMenJiLu = mList.get(position);
        if (kaiMenJiLu != null) {
            String door_eq_name = kaiMenJiLu.getDoor_eq_name();
            // Empty or null fields are skipped, so they stay blank.
            if (!TextUtils.isEmpty(door_eq_name)) {
                viewHolder.mTv_menName.setText(door_eq_name);
            }
            String is_success = kaiMenJiLu.getIs_success();
            if (!TextUtils.isEmpty(is_success)) {
                // Only the exact string "Y" counts as success; any other non-empty value, for
                // example "N" or "y", shows "未成功" and the second icon.
                if (is_success.equals("Y")) {
                    viewHolder.mTv_zhuangtai.setText("成功");
                    viewHolder.mImageView.setImageResource(R.mipmap.icon_2x53);
                } else {
                    viewHolder.mTv_zhuangtai.setText("未成功");
                    viewHolder.mImageView.setImageResource(R.mipmap.icon_2x54);
                }
            }
            String post_time = kaiMenJiLu.getPost_time();
            if (!TextUtils.isEmpty(post_time)) {
                viewHolder.mTv_time.setText(post_time);
            }

            // A switch on a String matches with equals, so it is exact and case-sensitive: only
            // "BlUETOOTH", "WIFI" or "NFC" give a label, and any other value leaves link_type
            // empty.
            String link_type="";
            String rawLinkType = kaiMenJiLu.getLink_type();
            if (!TextUtils.isEmpty(rawLinkType)) {
                switch (rawLinkType) {
                    case "BlUETOOTH":
                        link_type = "蓝牙";
                        break;
                    case "WIFI":
                        link_type = "无线";
                        break;
                    case "NFC":
                        link_type = "NFC";
                        break;
                }
            }
            // Open types are matched the same exact way; only "SHAKE", "QR" and "SCAN" give a
            // label.
            String open_type="";
            String rawOpenType = kaiMenJiLu.getOpen_type();
            if (!TextUtils.isEmpty(rawOpenType)) {
                switch (rawOpenType) {
                    case "SHAKE":
                        open_type = "摇一摇";
                        break;
                    case "QR":
                        open_type = "二维码";
                        break;
                    case "SCAN":
                        open_type = "扫一扫";
                        break;
                }
            }
            // The method text is written only when both link and open type map to a known label;
            // for example "WIFI" with "QR" gives "无线/二维码", while an unknown value on either side
            // leaves the field blank.
            if (!TextUtils.isEmpty(link_type)&&!TextUtils.isEmpty(open_type)){
                viewHolder.mTv_fangshi.setText(link_type+"/"+open_type);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Read on every layout pass, so items added to or removed from the shared list show up
        // after the adapter is notified.
        return mList.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it keeps its views found once per
     * inflated row so binding does no lookups.
     */
    public static   class ViewHolderTwo extends RecyclerView.ViewHolder {
        private final TextView mTv_menName;
        private final TextView mTv_time;
        private final TextView mTv_fangshi;
        private final TextView mTv_zhuangtai;
        private final ImageView mImageView;
        /**
         * Position markers; onBindViewHolder makes zhanshi1 visible only for position 0 and
         * zhanshi2 for every later row.
         */
        private final ImageView mZhanshi1;
        private final ImageView mZhanshi2;

        public ViewHolderTwo(View itemView) {
            super(itemView);
            mZhanshi1 = (ImageView) itemView.findViewById(R.id.zhanshi1);
            mZhanshi2 = (ImageView) itemView.findViewById(R.id.zhanshi2);
            mTv_menName = (TextView) itemView.findViewById(R.id.tv_menName);
            mTv_time = (TextView) itemView.findViewById(R.id.tv_time);
            mTv_fangshi = (TextView) itemView.findViewById(R.id.tv_fangshi);
            mTv_zhuangtai = (TextView) itemView.findViewById(R.id.tv_zhuangtai);
            mImageView = (ImageView) itemView.findViewById(R.id.img_zhuang);
        }
    }
}
