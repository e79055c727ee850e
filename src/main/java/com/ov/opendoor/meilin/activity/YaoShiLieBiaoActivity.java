/*
 * Shows a paged, pull-to-refresh list of key records for the community id stored in preferences,
 * and returns the tapped record to the caller. getData requests 15 records at the offset held in
 * starnumber, and handler's -167 case parses each reply into YaoShi objects appended to mYaoShis.
 * Successful replies are cached per community, and offline starts replay that cache. Pulling up
 * advances starnumber by 15, and empty or failed pages roll it back. initView must run before
 * setData and setData before setOnClick, because each uses views or the list created by the step
 * before.
 */
package com.ov.opendoor.meilin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ov.opendoor.R;
import com.ov.opendoor.meilin.adapter.YaoShiListAdapter;
import com.ov.opendoor.meilin.bean.YaoShi;
import com.ov.opendoor.meilin.utils.DialogUtils;
import com.ov.opendoor.meilin.utils.Encrypt;
import com.ov.opendoor.meilin.utils.Futil;
import com.ov.opendoor.meilin.utils.MyDialog;
import com.ov.opendoor.meilin.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YaoShiLieBiaoActivity extends AppCompatActivity implements View.OnClickListener {

    private PullToRefreshListView mYaoShi;
    private LinearLayout mMisi;
    private String mCommunity_id;
    private YaoShiListAdapter mAdapter;
    private Context mContext;
    private List<YaoShi> mYaoShis;
    private ImageView mFinsh;
    /**
     * Offset of the most recently requested page. It always moves in steps of 15, matching
     * per_pager_nums, and never goes below 0.
     */
    private int starnumber;
    private MyDialog mMyDialog;
    private TextView mShenQing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yao_shi_lie_biao);
        mContext = this;
        mMyDialog = DialogUtils.GetDialog(mContext);
        // initView creates mYaoShis and finds mYaoShi, which setData needs, and setData inflates
        // mShenQing, which setOnClick needs.
        initView();
        setData();
        setOnClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground, including the first start, discards the shown rows and
        // reloads from offset 0, so the first load happens here rather than in onCreate.
        if (mYaoShis.size() > 0) {
            mYaoShis.clear();
            mAdapter.notifyDataSetChanged();
        }
        starnumber = 0;
        getData(0);
        mMyDialog.show();
    }

    private void setOnClick() {
        mFinsh.setOnClickListener(this);
        mShenQing.setOnClickListener(this);
        mYaoShi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is one ahead of the index in mYaoShis, so position 1 maps to
                // element 0. The footer is added as not selectable, so tapping it never reaches
                // this listener.
                YaoShi yaoShi = mYaoShis.get(position - 1);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", yaoShi);
                intent.putExtras(bundle);
                // The caller receives result code 100 with the chosen YaoShi under the "data"
                // extra.
                setResult(100, intent);
                finish();
            }
        });
    }

    private void setData() {
        // The footer layout holds the apply button mShenQing, whose clicks go to onClick instead
        // of to the item listener.
        View view = LayoutInflater.from(this).inflate(R.layout.yashiliebiao_item, null, false);
        mShenQing = (TextView) view.findViewById(R.id.shenqingtixian);
        ListView listView = mYaoShi.getRefreshableView();
        // The footer is attached before setAdapter, the order that older ListView versions require
        // for footers.
        listView.addFooterView(view, null, false);
        mAdapter = new YaoShiListAdapter(this, mYaoShis);
        mYaoShi.setAdapter(mAdapter);
        // BOTH enables pull-down to reload from the start and pull-up to fetch the next page.
        mYaoShi.setMode(PullToRefreshBase.Mode.BOTH);
        mYaoShi.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is emptied before the new first page arrives, so rows from earlier
                // pages are not duplicated.
                mYaoShis.clear();
                mAdapter.notifyDataSetChanged();
                starnumber = 0;
                getData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After the first page, starnumber goes from 0 to 15 and requests start_num 15. If
                // that page is empty, the handler sets it back to 0.
                starnumber = starnumber + 15;
                getData(starnumber);
            }
        });
    }

    private void initView() {
        starnumber = 0;
        // The community id is read once and is also the prefix of the cache key used by getData
        // and the handler.
        mCommunity_id = SharedPreUtils.getString("community_id", mContext);
        mYaoShis = new ArrayList<>();
        mYaoShi = (PullToRefreshListView) findViewById(R.id.yaoshiliebiaolist);
        mMisi = (LinearLayout) findViewById(R.id.ll_misi);
        mFinsh = (ImageView) findViewById(R.id.back);
    }

    /**
     * When online, this sends the request and passes handler with what -167, the only case the
     * handler processes. Offline, it sends that message itself so the loading dialog and refresh
     * indicator are still dismissed.
     */
    public void getData(int startNum) {
        if (Futil.isNetworkConnected(mContext)) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.setMap(map, "ml_api", "sde", "get_my_sdkeys");
            map.put("user_id", SharedPreUtils.getString("member_id", this));
            map.put("session_key", SharedPreUtils.getString("session_key", this));
            map.put("community_id", mCommunity_id);
            map.put("start_num", String.valueOf(startNum));
            // The page size must stay equal to the step of 15 used for starnumber, or paging skips
            // or repeats records.
            map.put("per_pager_nums", "15");
            map.toString();
            Futil.xutils("http://api.service.example/", map, handler, -167);
        } else {
            Toast.makeText(mContext, "未连接网络", Toast.LENGTH_SHORT).show();
            // While paging offline, the offset advanced by the pull-up is undone. The empty
            // JSONObject has no "state", so the handler's getString throws and is caught, leaving
            // the list unchanged.
            if (starnumber > 0) {
                starnumber = starnumber - 15;
                handler.obtainMessage(-167, new JSONObject()).sendToTarget(); // ends the loading as a failed request does
            } else {
                starnumber = 0;
                // Offline: show the last cached list for this community
                String cachedJson = SharedPreUtils.getString(mCommunity_id + "biao", mContext);
                // The cache holds the last successful reply for this community, which may be a
                // later page rather than the first.
                if (!TextUtils.isEmpty(cachedJson)) {
                    Message message = handler.obtainMessage(-167);
                    JSONObject js = null;
                    try {
                        js = new JSONObject(cachedJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message.obj = js;
                    handler.sendMessage(message);
                } else {
                    // No cache and no network leaves only the empty message, which ends the dialog
                    // and refresh without adding rows.
                    Toast.makeText(mContext, "未连接网络!", Toast.LENGTH_SHORT).show();
                    handler.obtainMessage(-167, new JSONObject()).sendToTarget();
                }
            }
        }
    }

    /**
     * The no-argument Handler is bound to the thread that creates the activity, so list and view
     * updates here run on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject js = (JSONObject) msg.obj;
            switch (msg.what) {
                case -167:
                    // The dialog and refresh indicator are cleared before parsing, so they end
                    // even when parsing throws.
                    mMyDialog.dismiss();
                    mYaoShi.onRefreshComplete();
                    try {
                        String state = js.getString("state");
                        if (state.equals("1")) {
                            // Every state "1" reply, from any page, overwrites the cache,
                            // including replies that were themselves replayed from the cache.
                            SharedPreUtils.putString(mCommunity_id + "biao", js.toString(), mContext);
                            JSONArray return_data = js.getJSONArray("return_data");
                            // An empty first page shows the mMisi view. An empty later page undoes
                            // the last advance, for example from 30 to 15, and returns early
                            // without notifying the adapter.
                            if (return_data.length() == 0) {
                                if (starnumber == 0) {
                                    mMisi.setVisibility(View.VISIBLE);
                                } else {
                                    starnumber = starnumber - 15;
                                    if (starnumber < 0) {
                                        starnumber = 0;
                                    }
                                    Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show();
                                }
                                return;
                            } else {
                                mMisi.setVisibility(View.GONE);
                            }
                            // Each element must contain all fifteen fields. A missing one makes
                            // getString throw, which ends the loop in the catch below.
                            for (int i = 0; i < return_data.length(); i++) {
                                JSONObject jsonObject = return_data.getJSONObject(i);
                                String key_id = jsonObject.getString("key_id");
                                String door_eq_id = jsonObject.getString("door_eq_id");
                                String door_eq_name = jsonObject.getString("door_eq_name");
                                String device_sncode = jsonObject.getString("device_sncode");
                                String deviceId = jsonObject.getString("deviceId");
                                String sdkKey = jsonObject.getString("sdkKey");
                                String is_wifi = jsonObject.getString("is_WIFI");
                                String is_bluetooth = jsonObject.getString("is_Bluetooth");
                                String is_qrc = jsonObject.getString("is_QRC");
                                String is_nfc = jsonObject.getString("is_NFC");
                                String sdkKey_time = jsonObject.getString("sdkKey_time");
                                String last_open_time = jsonObject.getString("last_open_time");
                                String door_type = jsonObject.getString("door_type");
                                String is_oneline = jsonObject.getString("is_oneline");
                                String is_used = jsonObject.getString("is_used");
                                YaoShi yaoShi = new YaoShi();
                                yaoShi.setDevice_sncode(device_sncode);
                                yaoShi.setDeviceId(deviceId);
                                yaoShi.setDoor_eq_id(door_eq_id);
                                yaoShi.setDoor_eq_name(door_eq_name);
                                yaoShi.setDoor_type(door_type);
                                yaoShi.setIs_Bluetooth(is_bluetooth);
                                yaoShi.setIs_NFC(is_nfc);
                                yaoShi.setIs_oneline(is_oneline);
                                yaoShi.setIs_QRC(is_qrc);
                                yaoShi.setIs_used(is_used);
                                yaoShi.setIs_WIFI(is_wifi);
                                yaoShi.setKey_id(key_id);
                                yaoShi.setLast_open_time(last_open_time);
                                yaoShi.setSdkKey(sdkKey);
                                yaoShi.setSdkKey_time(sdkKey_time);
                                mYaoShis.add(yaoShi);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else if (state.equals("0")) {
                            if (starnumber == 0) {
                                mMisi.setVisibility(View.VISIBLE);
                            } else {
                                starnumber = starnumber - 15;
                                if (starnumber < 0) {
                                    starnumber = 0;
                                }
                            }
                            Toast.makeText(mContext, js.getString("return_data"), Toast.LENGTH_SHORT).show();
                        } else {
                            if (starnumber == 0) {
                                mMisi.setVisibility(View.VISIBLE);
                            } else {
                                starnumber = starnumber - 15;
                                if (starnumber < 0) {
                                    starnumber = 0;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back icon closes the screen without setting a result.
        if (id == R.id.back) {//返回
            finish();
        } else if (id == R.id.shenqingtixian) {//申请钥匙
            // The footer button opens the application screen. onResume reloads the list from
            // offset 0 when this activity comes back.
            startActivity(new Intent(this, ShenQingYaoShiActivity.class));
        }

    }
}
