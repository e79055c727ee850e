/*
 * Backs a list widget through BaseAdapter with YaoShi entries, one yaoshi_item row each, showing
 * door name, last open time and status icons. getView reuses convertView when one is passed and
 * keeps a ViewHodler in its tag, so view lookups run only when a row is first inflated. Each
 * status field maps "Y" to one icon or text and any other non-empty value to another. An empty
 * value clears its view, so a reused row never keeps an earlier entry's state.
 */
package com.ov.opendoor.meilin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ov.opendoor.R;
import com.ov.opendoor.meilin.bean.YaoShi;

import java.util.List;

public class YaoShiListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Must be non-null, and unlike the RecyclerView adapters each entry must be non-null too,
     * since getView calls its getters directly.
     */
    private List<YaoShi> mYaoShis;

    public YaoShiListAdapter(Context context, List<YaoShi> yaoShis) {
        mContext = context;
        mYaoShis = yaoShis;
    }

    @Override
    public int getCount() {
        return mYaoShis.size();
    }

    @Override
    public Object getItem(int position) {
        return mYaoShis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an entry's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        // A new row is inflated and gets its holder stored as the tag; a reused row gets the
        // holder back from the tag, which works as long as only this adapter sets that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.yaoshi_item, parent, false);
            viewHodler = new ViewHodler(convertView);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = ((ViewHodler) convertView.getTag());
        }
        YaoShi yaoShi = mYaoShis.get(position);
        String is_used = yaoShi.getIs_used();
        String is_oneline = yaoShi.getIs_oneline();
        // Each status field is applied only when non-empty; an empty value clears the row's icon
        // or text.
        if (!TextUtils.isEmpty(is_oneline)) {
            if (is_oneline.equals("Y")) {
                viewHodler.mImg_men.setImageResource(R.mipmap.icon_2x43);
            } else {
                viewHodler.mImg_men.setImageResource(R.mipmap.icon_2x45);
            }
        } else {
            viewHodler.mImg_men.setImageDrawable(null);
        }
        String door_eq_name = yaoShi.getDoor_eq_name();
        if (!TextUtils.isEmpty(door_eq_name)) {
            viewHodler.mTv_name.setText(door_eq_name);
        } else {
            viewHodler.mTv_name.setText("");
        }
        String is_wifi = yaoShi.getIs_WIFI();  //WiFi
        // WiFi drives both a text and an icon, and both are cleared on an empty value so neither
        // keeps a previous row's state.
        if (!TextUtils.isEmpty(is_wifi)) {
            if (is_wifi.equals("Y")) {
                viewHodler.mTv_wifi.setText("在线");
                viewHodler.mImg_wifi.setImageResource(R.mipmap.icon_2x46);
            } else {
                viewHodler.mTv_wifi.setText("离线");
                viewHodler.mImg_wifi.setImageResource(R.mipmap.icon_2x49);
            }
        } else {
            viewHodler.mTv_wifi.setText("");
            viewHodler.mImg_wifi.setImageDrawable(null);
        }
        String is_bluetooth = yaoShi.getIs_Bluetooth(); //蓝牙
        if (!TextUtils.isEmpty(is_bluetooth)) {
            if (is_bluetooth.equals("Y")) {
                viewHodler.mImg_bluetooth.setImageResource(R.mipmap.icon_2x47);
            } else {
                // A non-"Y" Bluetooth value uses the same icon resource as a non-"Y" WiFi value.
                viewHodler.mImg_bluetooth.setImageResource(R.mipmap.icon_2x49);
            }
        } else {
            viewHodler.mImg_bluetooth.setImageDrawable(null);
        }
        String is_qrc = yaoShi.getIs_QRC(); //二维码
        if (!TextUtils.isEmpty(is_qrc)) {
            if (is_qrc.equals("Y")) {
                viewHodler.mImg_erweima.setImageResource(R.mipmap.icon_2x48);
            } else {
                viewHodler.mImg_erweima.setImageResource(R.mipmap.icon_2x51);
            }
        } else {
            viewHodler.mImg_erweima.setImageDrawable(null);
        }
        String last_open_time = yaoShi.getLast_open_time();
        if (!TextUtils.isEmpty(last_open_time)) {
            viewHodler.mTv_time.setText(last_open_time);
        } else {
            viewHodler.mTv_time.setText("");
        }
        // The same view object comes back whether it was reused or newly inflated, so the widget
        // can hand it in again as convertView.
        return convertView;
    }

    /**
     * An inner (non-static) class, so each holder also keeps a reference to the adapter that made
     * it.
     */
    private class ViewHodler {
        private final ImageView mImg_men;
        private final TextView mTv_name;
        private final TextView mTv_time;
        private final ImageView mImg_wifi;
        private final TextView mTv_wifi;
        private final ImageView mImg_bluetooth;
        private final ImageView mImg_erweima;

        public ViewHodler(View view) {
            mImg_men = (ImageView) view.findViewById(R.id.img_men);
            mTv_name = (TextView) view.findViewById(R.id.tv_name);
            mTv_time = (TextView) view.findViewById(R.id.tv_time);
            mImg_wifi = (ImageView) view.findViewById(R.id.img_wifi);
            mTv_wifi = (TextView) view.findViewById(R.id.tv_wifi);
            mImg_bluetooth = (ImageView) view.findViewById(R.id.img_bluetooth);
            mImg_erweima = (ImageView) view.findViewById(R.id.img_erweima);
        }
    }
}
