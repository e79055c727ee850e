/*
 * Lists YaoshiJiLu records in a RecyclerView with the shenqingjilu row layout, showing a name, a
 * time and a status label. Each bind first resets the recycled row, then writes only the non-empty
 * fields. The status label appears only for status "N". The list is kept by reference and must be
 * non-null, because getItemCount reads its size.
 */
package com.ov.opendoor.meilin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ov.opendoor.R;
import com.ov.opendoor.meilin.bean.YaoshiJiLu;

import java.util.List;

public class YaoShiJiLuRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<YaoshiJiLu> mList;

    public YaoShiJiLuRecyclerViewAdapter(Context context, List<YaoshiJiLu> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.shenqingjilu, parent, false);
        return new ViewHolderTwo(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderTwo viewHolder = ((ViewHolderTwo) holder);
        // The recycled row is cleared first, so a null entry shows an empty row.
        YaoshiJiLu yaoshiJiLu = mList.get(position);
        // Reset before filling because the holder may still show text from another record.
        viewHolder.mName.setText("");
        viewHolder.mTime.setText("");
        viewHolder.mShenHe.setVisibility(View.GONE);
        if (yaoshiJiLu != null) {
            String name = yaoshiJiLu.getName();
            if (!TextUtils.isEmpty(name)) {
                viewHolder.mName.setText(name);
            }
            String time = yaoshiJiLu.getTime();
            if (!TextUtils.isEmpty(time)) {
                viewHolder.mTime.setText(time);
            }
            String zhuangtai = yaoshiJiLu.getZhuangtai();
            // An empty status leaves mShenHe hidden.
            if (!TextUtils.isEmpty(zhuangtai)) {
                // Exact match: "N" shows "审核中", while any other non-empty value such as "Y" hides
                // the label.
                if (zhuangtai.equals("N")) {
                    viewHolder.mShenHe.setVisibility(View.VISIBLE);
                    viewHolder.mShenHe.setText("审核中");
                }else {
                    viewHolder.mShenHe.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static   class ViewHolderTwo extends RecyclerView.ViewHolder {
        private final TextView mTime;
        private final TextView mName;
        private final TextView mShenHe;

        public ViewHolderTwo(View itemView) {
            super(itemView);
            mTime = (TextView) itemView.findViewById(R.id.tv_time);
            // The record's name is shown in the tv_xiaqu view.
            mName = (TextView) itemView.findViewById(R.id.tv_xiaqu);
            mShenHe = (TextView) itemView.findViewById(R.id.Shenhezhhuangtai);
        }
    }
}
