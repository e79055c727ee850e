/*
 * Shows a paged list of applications that a server returns as JSON, ten per request, using the
 * same layout resource as KaiMenJiLuActivity. Each resume and each pull-to-refresh clears the list
 * and asks for offset 0, and letting a scroll come to rest on the last row asks for the next
 * offset. getData sends the request with mHandler and code -161, and handleMessage maps each
 * return_data entry onto a YaoshiJiLu added to the list the adapter displays. The fields tag,
 * tagdong and haveshuju decide when a scroll load may start, and start_num is walked back whenever
 * a page comes back empty or the device is offline.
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
import com.ov.opendoor.meilin.adapter.YaoShiJiLuRecyclerViewAdapter;
import com.ov.opendoor.meilin.bean.YaoshiJiLu;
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

public class ShenQingJiLuActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mBack;
    private YaoShiJiLuRecyclerViewAdapter mAdapter;
    private ArrayList<YaoshiJiLu> mShenQingJiLus;
    /**
     * Offset sent with the latest page request. It grows by 10 per scroll load and shrinks by 10
     * after an empty later page or an offline attempt.
     */
    private int start_num;
    private RecyclerView mJiLuList;
    private LinearLayoutManager mManager;
    /**
     * False while a refresh or scroll load waits for its reply; the -161 reply and the offline
     * branch set it true again, and scroll loads need it true.
     */
    private boolean tag = true;
    private Context mContext;
    private MyDialog mDialog;
    /**
     * True only if the most recent onScrolled call had a vertical movement.
     */
    private boolean tagdong = true;
    /**
     * Turned off by an empty later page, a state other than 1, or no network; refresh and every
     * -161 reply turn it back on.
     */
    private boolean haveshuju = true;
    private SwipeRefreshLayout mShuaXin;
    /**
     * Made visible when the server state is not 1, and hidden as soon as a page contains rows.
     */
    private LinearLayout mmisi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_qing_ji_lu);
        mContext = this;
        // initView must come first because setData uses the list and RecyclerView it creates, and
        // setShuaxin uses the layout manager that setData assigns.
        initView();
        setData();

        setShuaxin();

        // This shows the spinner; the request itself comes from onResume, which follows onCreate.
        mShuaXin.setRefreshing(true);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first makes each return to the screen show only freshly loaded rows, not the
        // old rows followed by a second copy of page 0.
        if (mShenQingJiLus.size() > 0) {
            mShenQingJiLus.clear();
            mAdapter.notifyDataSetChanged();
        }
        start_num = 0;
        getData("0");
    }

    private void getSave() {
        // Its reply is handled as code -10000, which calls this again for any state other than 1.
        String saveString = Encrypt.getSaveString();
        Encrypt.GetSaveToken(saveString, mHandler, -10000);
    }

    private void setData() {
        // The adapter holds this exact list, so new rows become visible through
        // notifyDataSetChanged; assigning a different list to the field would leave the adapter
        // showing the old one.
        mAdapter = new YaoShiJiLuRecyclerViewAdapter(this, mShenQingJiLus);

        mJiLuList.setAdapter(mAdapter);

        mManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mJiLuList.setLayoutManager(mManager);

    }

    private void setShuaxin() {
        mShuaXin.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // tag is cleared so a scroll coming to rest during the refresh cannot start a
                // second request.
                tag = false;
                haveshuju = true;
                mShenQingJiLus.clear();
                mAdapter.notifyDataSetChanged();
                start_num = 0;
                getData(String.valueOf(start_num));
            }
        });
        mJiLuList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A new page is requested only after a vertical scroll, with paging not stopped,
                // no reply pending, the list at rest and its last row visible.
                if (tagdong) {
                    if (haveshuju) {
                        if (tag) {
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                int i = mManager.findLastVisibleItemPosition();
                                int k = mShenQingJiLus.size() - 1;
                                // Example: after two pages there are 20 rows, so k is 19; coming
                                // to rest with row 19 visible moves start_num from 10 to 20 and
                                // asks for offset "20".
                                if (i == k) {
                                    // Cleared at once so further idle events do not send the same
                                    // offset again before the reply.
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
                // Layout passes report dy 0, so only real vertical movement allows the next page
                // load.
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
                    // Reply to getData. tag, haveshuju and the spinner are reset before any
                    // parsing, so a malformed reply still leaves paging able to run.
                    case -161:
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
                                        // Example: start_num 30 with an empty page goes back to
                                        // 20, a toast is shown, and haveshuju stays false until
                                        // the next refresh. On page 0 the offset just stays 0.
                                        if (start_num > 0) {
                                            start_num = start_num - 10;
                                            Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show();
                                            haveshuju = false;
                                        } else {
                                            start_num = 0;
                                        }
                                    }


                                    // Every key is read with getString, so one missing key throws
                                    // JSONException. Entries before it stay in the list, but the
                                    // catch skips notifyDataSetChanged and dialog dismissal.
                                    for (int i = 0; i < return_data.length(); i++) {
                                        JSONObject jsonObject = return_data.getJSONObject(i);
                                        String apkey_id = jsonObject.getString("apkey_id");
                                        String door_type = jsonObject.getString("door_type");
                                        String room_add = jsonObject.getString("room_add");
                                        String true_name = jsonObject.getString("true_name");
                                        String phone = jsonObject.getString("phone");
                                        String post_time = jsonObject.getString("post_time");
                                        String status = jsonObject.getString("status");
                                        String remark = jsonObject.getString("remark");
                                        String check_time = jsonObject.getString("check_time");

                                        YaoshiJiLu shenQingJiLu = new YaoshiJiLu();
                                        // post_time is stored with setTime, status with
                                        // setZhuangtai and true_name with setName; the other keys
                                        // go to setters of the same name.
                                        shenQingJiLu.setTime(post_time);
                                        shenQingJiLu.setZhuangtai(status);
                                        shenQingJiLu.setName(true_name);
                                        shenQingJiLu.setApkey_id(apkey_id);
                                        shenQingJiLu.setCheck_time(check_time);
                                        shenQingJiLu.setDoor_type(door_type);
                                        shenQingJiLu.setPhone(phone);
                                        shenQingJiLu.setRemark(remark);
                                        shenQingJiLu.setRoom_add(room_add);

                                        mShenQingJiLus.add(shenQingJiLu);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    mDialog.dismiss();
                                } else {
                                    // Any state other than "1" stops paging and makes mmisi
                                    // visible, while the rows already shown remain.
                                    haveshuju = false;
                                    mDialog.dismiss();
                                    if (mmisi.getVisibility() == View.GONE) {
                                        mmisi.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // An empty state string is handled the same way as a state other
                                // than 1.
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

                    // Token reply: state 1 passes return_data.save_token to getData, and any other
                    // state requests a token again through getSave.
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
     * 分页获取钥匙申请记录
     */
    public void getData(String startNum) {
        // The account, community and session fields come from SharedPreUtils under member_id,
        // community_id and session_key.
        if (Futil.isNetworkConnected(mContext)) {
            HashMap<String, String> map = new HashMap<String, String>();
            Encrypt.setMap(map, "ml_api", "sde", "get_sdkey_apply_list");
            map.put("user_id", SharedPreUtils.getString("member_id", mContext));
            map.put("community_id", SharedPreUtils.getString("community_id", mContext));
            map.put("start_num", startNum);
            // The 10 here has to match the step of 10 in the scroll listener and the rollbacks, or
            // offsets would skip or repeat rows.
            map.put("per_pager_nums", "10");
            map.put("session_key", SharedPreUtils.getString("session_key", mContext));
            // The reply has to arrive under code -161, which is the case handleMessage parses for
            // this list.
            Futil.xutils("https://api.example/", map, mHandler, -161);
        } else {
            Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
            tag = true;
            mShuaXin.setRefreshing(false);
            haveshuju = false;
            // Example: offline after the scroll listener raised start_num from 20 to 30, it
            // returns to 20, so the next try asks for that same page.
            if (start_num != 0) {
                start_num = start_num - 10;
            }
        }

    }


    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        // Created before setData so the adapter wraps this list.
        mShenQingJiLus = new ArrayList<YaoshiJiLu>();
        mDialog = DialogUtils.GetDialog(this);

        mJiLuList = (RecyclerView) findViewById(R.id.qingqiu_liebiao);

        mmisi = (LinearLayout) findViewById(R.id.ll_misi);

        mShuaXin = (SwipeRefreshLayout) findViewById(R.id.sr_shuxin);
        mShuaXin.setColorSchemeColors(Color.GREEN, Color.RED, Color.BLUE);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The back image is the only view registered with this listener.
            case R.id.back:
                finish();
                break;
        }
    }
}
