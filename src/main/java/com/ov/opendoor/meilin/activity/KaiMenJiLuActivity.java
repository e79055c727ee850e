/*
 * Shows a paged list of records that a server returns as JSON, loaded ten at a time into a
 * vertical RecyclerView. onResume and pull-to-refresh empty the list and request offset 0. Letting
 * a scroll come to rest on the last row requests the next offset. getData builds the request and
 * passes mHandler with code -168, and handleMessage turns each return_data entry into a KMJiLu
 * appended to the list the adapter shows. The flags tag, tagdong and haveshuju hold back scroll
 * loads while a reply is pending or after a page came back empty, and start_num is stepped back
 * when a load yields nothing or cannot start.
 */
package com.ov.opendoor.meilin.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ov.opendoor.R;
import com.ov.opendoor.meilin.adapter.KaiMenJiLuRecyclerViewAdapter;
import com.ov.opendoor.meilin.bean.KMJiLu;
import com.ov.opendoor.meilin.utils.DialogUtils;
import com.ov.opendoor.meilin.utils.Encrypt;
import com.ov.opendoor.meilin.utils.Futil;
import com.ov.opendoor.meilin.utils.MyDialog;
import com.ov.opendoor.meilin.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaiMenJiLuActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mBack;
    private KaiMenJiLuRecyclerViewAdapter mAdapter;
    private ArrayList<KMJiLu> mKaiMenJiLus;
    /**
     * Offset of the last page requested. Each scroll load adds 10, and it drops by 10 when that
     * page is empty or the device is offline.
     */
    private int start_num;
    private RecyclerView mJiLuList;
    private LinearLayoutManager mManager;
    /**
     * False from the moment a refresh or scroll load sends its request until the -168 reply or the
     * offline branch sets it back; scroll loads start only while it is true.
     */
    private boolean tag = true;
    private Context mContext;
    private MyDialog mDialog;
    /**
     * Set by onScrolled: true only if the latest scroll callback moved vertically.
     */
    private boolean tagdong = true;
    /**
     * Cleared when a page comes back empty, the server state is not 1, or there is no network;
     * refresh and every -168 reply set it true again, and scroll loads need it true.
     */
    private boolean haveshuju = true;
    private SwipeRefreshLayout mShuaXin;
    /**
     * Shown when the server answers with a state other than 1, and hidden once a page arrives with
     * rows.
     */
    private LinearLayout mmisi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_qing_ji_lu);
        mContext = this;
        // The order matters: initView creates the list and finds the views, setData needs both,
        // and setShuaxin needs mManager from setData.
        initView();
        setData();

        setShuaxin();

        // Only the spinner starts here; the first request is sent by onResume, which runs right
        // after onCreate.
        mShuaXin.setRefreshing(true);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads from offset 0, so rows kept from an earlier visit are dropped first
        // rather than shown twice.
        if (mKaiMenJiLus.size() > 0) {
            mKaiMenJiLus.clear();
            mAdapter.notifyDataSetChanged();
        }
        start_num = 0;
        getData("0");
    }

    private void getSave() {
        // The reply comes back on mHandler as code -10000, whose handler calls this method again
        // whenever state is not 1.
        String saveString = Encrypt.getSaveString();
        Encrypt.GetSaveToken(saveString, mHandler, -10000);
    }

    private void setData() {
        // The adapter keeps this list instance, so handleMessage appends to it and calls
        // notifyDataSetChanged. Replacing the field with a new list would leave the adapter
        // showing the old one.
        mAdapter = new KaiMenJiLuRecyclerViewAdapter(this, mKaiMenJiLus);

        mJiLuList.setAdapter(mAdapter);

        mManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mJiLuList.setLayoutManager(mManager);

    }

    private void setShuaxin() {
        mShuaXin.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture already shows the spinner, so only the paging state is reset
                // here before page 0 is requested.
                tag = false;
                haveshuju = true;
                mKaiMenJiLus.clear();
                mAdapter.notifyDataSetChanged();
                start_num = 0;
                getData(String.valueOf(start_num));
            }
        });
        mJiLuList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // All four conditions must hold before the next page is requested: the scroll
                // moved vertically, the last page was not empty, no load is pending, and scrolling
                // has stopped.
                if (tagdong) {
                    if (haveshuju) {
                        if (tag) {
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                int i = mManager.findLastVisibleItemPosition();
                                int k = mKaiMenJiLus.size() - 1;
                                // Example: 10 rows loaded and row index 9 visible at rest gives i
                                // = 9 = k, so start_num goes from 0 to 10 and the request asks for
                                // offset "10".
                                if (i == k) {
                                    // Cleared before the request so later idle events cannot send
                                    // the same page again until the reply arrives.
                                    tag = false;
                                    start_num += 10;
                                    mShuaXin.setRefreshing(true);
                                    getData(String.valueOf(start_num));
                                }

                            }

                        }
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A layout pass reports dy 0, so only a real vertical drag or fling re-arms
                // paging.
                if (dy == 0) {
                    tagdong = false;
                } else {
                    tagdong = true;
                }
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                int what = msg.what;
                switch (what) {
                    // Reply to getData. The flags and the spinner are reset before parsing, so
                    // even a reply that fails to parse lets paging run again.
                    case -168:
                        JSONObject obj = (JSONObject) msg.obj;
                        tag = true;
                        haveshuju = true;

                        mShuaXin.setRefreshing(false);

                        try {
                            String state = obj.getString("state");
                            if (!TextUtils.isEmpty(state)) {
                                if (state.equals("1")) {
                                    JSONArray return_data = obj.getJSONArray("return_data");

                                    if (return_data.length() > 0) {
                                        if (mmisi.getVisibility() == View.VISIBLE) {
                                            mmisi.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // An empty later page undoes the step: with start_num 20
                                        // and nothing returned, it goes back to 10, and paging
                                        // stops until a refresh.
                                        if (start_num > 0) {
                                            start_num = start_num - 10;
                                            Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show();
                                            haveshuju = false;
                                        } else {
                                            start_num = 0;
                                        }
                                    }


                                    // getString throws JSONException if a key is missing. Rows
                                    // parsed before that entry stay in the list, but the catch
                                    // skips notifyDataSetChanged and the dialog dismissal.
                                    for (int i = 0; i < return_data.length(); i++) {
                                        JSONObject jsonObject = return_data.getJSONObject(i);
                                        String dp_log_id = jsonObject.getString("dp_log_id");
                                        String door_eq_id = jsonObject.getString("door_eq_id");
                                        String open_type = jsonObject.getString("open_type");
                                        String link_type = jsonObject.getString("link_type");
                                        String post_time = jsonObject.getString("post_time");
                                        String door_eq_name = jsonObject.getString("door_eq_name");
                                        String is_success = jsonObject.getString("is_success");

                                        KMJiLu kaiMenJiLu = new KMJiLu();
                                        kaiMenJiLu.setDoor_eq_id(door_eq_id);
                                        kaiMenJiLu.setDoor_eq_name(door_eq_name);
                                        kaiMenJiLu.setDp_log_id(dp_log_id);
                                        kaiMenJiLu.setIs_success(is_success);
                                        kaiMenJiLu.setLink_type(link_type);
                                        kaiMenJiLu.setOpen_type(open_type);
                                        kaiMenJiLu.setPost_time(post_time);

                                        mKaiMenJiLus.add(kaiMenJiLu);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    mDialog.dismiss();
                                } else {
                                    // A state other than "1" stops paging and shows mmisi; the
                                    // rows already listed are kept.
                                    haveshuju = false;
                                    mDialog.dismiss();
                                    if (mmisi.getVisibility() == View.GONE) {
                                        mmisi.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                haveshuju = false;
                                mDialog.dismiss();
                                if (mmisi.getVisibility() == View.GONE) {
                                    mmisi.setVisibility(View.VISIBLE);
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    // Token reply: state 1 passes return_data.save_token on to getData, and any
                    // other state asks for a token again.
                    case -10000:
                        JSONObject obj1 = (JSONObject) msg.obj;
                        try {
                            String state = obj1.getString("state");
                            if (state.equals("1")) {
                                JSONObject return_data = obj1.getJSONObject("return_data");
                                String save_token = return_data.getString("save_token");
                                getData(save_token);
                            } else {
                                getSave();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;


                }
            }
        }
    };

    /**
     * 分页获取开门记录
     */
    public void getData(String startNum) {
        // The user, community and session values are read from SharedPreUtils under member_id,
        // community_id and session_key.
        if (Futil.isNetworkConnected(mContext)) {
            HashMap<String, String> map = new HashMap<String, String>();
            Encrypt.setMap(map, "ml_api", "sde", "get_open_log");
            map.put("user_id", SharedPreUtils.getString("member_id", mContext));
            map.put("community_id", SharedPreUtils.getString("community_id", mContext));
            map.put("start_num", startNum);
            // Page size 10 must match the step of 10 used in the scroll listener and in every
            // rollback of start_num.
            map.put("per_pager_nums", "10");
            map.put("session_key", SharedPreUtils.getString("session_key", mContext));
            // The reply must come back under -168, the code handleMessage parses for this list.
            Futil.xutils("https://api.example/", map, mHandler, -168);
        } else {
            Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
            haveshuju = false;
            tag = true;
            mShuaXin.setRefreshing(false);
            // Offline after a scroll load: start_num 10 goes back to 0, so the next try asks for
            // the same page; at 0 it stays at 0.
            if (start_num != 0) {
                start_num = start_num - 10;
            }
        }

    }


    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        // The adapter in setData wraps this instance, so it is created here, before setData runs.
        mKaiMenJiLus = new ArrayList<KMJiLu>();
        mDialog = DialogUtils.GetDialog(this);

        mJiLuList = (RecyclerView) findViewById(R.id.qingqiu_liebiao);

        mmisi = (LinearLayout) findViewById(R.id.ll_misi);

        mShuaXin = (SwipeRefreshLayout) findViewById(R.id.sr_shuxin);
        mShuaXin.setColorSchemeColors(Color.GREEN, Color.RED, Color.BLUE);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back image is registered with this listener.
            case R.id.back:
                finish();
                break;
        }
    }
}
