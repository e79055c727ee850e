/*
 * Shows a paged list of visitor passes for one community and room, fetched from a server, with
 * pull-down to reload from the start and pull-up to load the next page. getVisitorHistory builds a
 * request map and passes it to Futil.xutils with the handler and the code -91. The handler acts
 * only on messages with that code: it parses the JSON reply into Visitor objects and appends them
 * to the shared visitors list that the adapter shows. Tapping a row fills and opens a reusable
 * pass dialog, and its share button opens a second dialog whose SMS option sends the pass's QR
 * URL. start_num holds the current page index and is read by the listeners, the request and the
 * handler.
 */
package com.ov.opendoor.meilin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ov.opendoor.R;
import com.ov.opendoor.meilin.adapter.VisitorPasserAdapter;
import com.ov.opendoor.meilin.bean.Visitor;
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
import org.xutils.x;

/**
 * 访客通行证历史列表
 */


public class VisitorPasserHistory extends Activity implements View.OnClickListener {
    /**
     * The same list is handed to the adapter. The handler appends rows to it, and both refresh
     * listeners clear it before reloading page zero.
     */
    List<Visitor> visitors = new ArrayList<Visitor>();
    PullToRefreshListView listView;
    VisitorPasserAdapter adapter;
    private Activity context;
    /**
     * This is a page index, not a row offset: the request sends start_num * 15. The handler also
     * uses it to tell a first-page result (zero) from a later page.
     */
    private int start_num = 0;
    String community_id;
    String room_id;
    private MyDialog dialog;
    private PullToRefreshScrollView lvNoorder;
    private TextView tvInviteCode;
    private TextView tvVillageName;

    Dialog dialogs;
    TextView date;
    TextView xiaoqu;
    TextView addr;
    TextView per;
    TextView number;
    TextView ci;
    ImageView tu;
    private TextView yanzhengma;
    View view;
    private Dialog selectDialog;
    private String share_title="阳光家园访客通行证";
    private String share_images;
    private String share_content="阳光家园访客通行证";
    private String share_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_visitor_passes_history);
        // The loading dialog must exist before initView runs, because initView calls
        // dialog.show().
        dialog = DialogUtils.GetDialog(VisitorPasserHistory.this);
        initView();
        initListerner();
    }

    private void initListerner() {
        findViewById(R.id.back).setOnClickListener(this);

        //上拉加载，下拉刷新
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clears the list so that page zero replaces the old rows instead of being
                // appended after them. The adapter is notified at once so stale rows disappear
                // while the request runs.
                if (!visitors.isEmpty()) {
                    visitors.removeAll(visitors);
                    adapter.notifyDataSetChanged();
                }
                start_num = 0;
                getVisitorHistory();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The handler adds the next page's rows after those already loaded.
                start_num++;
                getVisitorHistory();
            }
        });

        lvNoorder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // This refresh comes from the empty-state view, which is shown only while the list
                // is hidden, so the adapter is not notified here.
                if (!visitors.isEmpty()) {
                    visitors.removeAll(visitors);
                }
                start_num = 0;
                getVisitorHistory();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one higher than list indexes, so tapping position 1 reads
                // visitors.get(0). The QR URL is used both as the dialog image and as the link
                // that gets shared.
                share_images=visitors.get(position-1).getQrc_url();
                share_url=visitors.get(position-1).getQrc_url();
                tvInviteCode.setText("邀请码："+visitors.get(position-1).getPass_code());
                tvVillageName.setText("-"+visitors.get(position-1).getCommunity_name()+"-");
                x.image().bind(tu,share_images);
                dialogs.show();
            }
        });
    }

    private void initView() {
        context = VisitorPasserHistory.this;
        Intent intent = getIntent();
        community_id = intent.getStringExtra("community_id");
        room_id = intent.getStringExtra("room_id");

        // The reply arrives as a message to the handler, which was created on the main thread.
        // Such messages are handled only after onCreate returns, so listView and lvNoorder are
        // assigned by then, even in the no-network path.
        getVisitorHistory();
        dialog.show();

        lvNoorder = (PullToRefreshScrollView) findViewById(R.id.lv_noorder);

        // The handler switches between this empty view and the list once the first reply arrives.
        lvNoorder.setVisibility(View.GONE);  //暂时隐藏，待判断是否有数据判断是否显示

        listView = (PullToRefreshListView) findViewById(R.id.listview);

        // BOTH enables pull-down and pull-up, which drive the two callbacks of OnRefreshListener2.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new VisitorPasserAdapter(visitors, context);
        listView.setAdapter(adapter);


        // Built once and reused. Each item click only updates the invite code, the community name
        // and the image before showing it.
        dialogs = new Dialog(this, R.style.noBackgroundDialog);
        dialogs.setCancelable(true);
        view = LayoutInflater.from(this).inflate(R.layout.home_visitor_passes_dialog, null);
        view.findViewById(R.id.backs).setOnClickListener(this);
        view.findViewById(R.id.fenxiang).setOnClickListener(this);

        tvInviteCode = (TextView) view.findViewById(R.id.tv_invite_code);
        tvVillageName = (TextView) view.findViewById(R.id.tv_villageName);
        date = (TextView) view.findViewById(R.id.title_text2);
        xiaoqu = (TextView) view.findViewById(R.id.xiaoqu);
        addr = (TextView) view.findViewById(R.id.address);
        per = (TextView) view.findViewById(R.id.person);
        number = (TextView) view.findViewById(R.id.phone);
        ci = (TextView) view.findViewById(R.id.cishu);
        tu = (ImageView) view.findViewById(R.id.tu);
        yanzhengma = (TextView) view.findViewById(R.id.yanzhengma);
        dialogs.setContentView(view);
        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogs.getWindow().getAttributes();
        // The dialog takes 95% of the screen width; for example, a 1080 px wide display gives 1026
        // px.
        lp.width = (int) (display.getWidth() * 0.95); //设置宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogs.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            finish();
        } else if (i == R.id.backs) {
            dialogs.dismiss();
        } else if (i == R.id.fenxiang) {
            // A new share dialog is built on every tap. It cannot be cancelled by back or by an
            // outside touch, so only quxiao or the SMS option closes it.
            selectDialog = new Dialog(context, R.style.pn_dialog);
            selectDialog.setCanceledOnTouchOutside(false);
            selectDialog.setCancelable(false);
            selectDialog.setContentView(R.layout.my_integral_sharekaimen);
            TextView quxiao=(TextView) selectDialog.findViewById(R.id.quxiao);
            quxiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDialog.dismiss();
                }
            });
            // share() looks up a view inside selectDialog, so it has to run after setContentView
            // above.
            share();
            selectDialog.show();
        }
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // -91 is the code passed in getVisitorHistory for both the network call and the
            // no-network path.
            if (msg.what == -91) {
                // Both refresh indicators are stopped, whichever view started the refresh.
                listView.onRefreshComplete();
                lvNoorder.onRefreshComplete();
                JSONObject json = (JSONObject) msg.obj;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // In the no-network path the message carries an empty JSONObject, so getInt
                    // throws and the catch block ends handling. By then the refresh indicators and
                    // the loading dialog have already been dismissed.
                    if (("" + json.getInt("state")).equals("1")) {
                        lvNoorder.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        JSONArray data = json.getJSONArray("return_data");
                        // Each key read below is required, because getString throws JSONException
                        // when a key is absent.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            Visitor v = new Visitor();
                            v.setCommunity_id(item.getString("community_id"));
                            v.setCommunity_name(item.getString("community_name"));
                            v.setRoom_id(item.getString("room_id"));
                            v.setRoom_address(item.getString("room_address"));
                            v.setInvite_people(item.getString("invite_people"));
                            v.setPhone(item.getString("phone"));
                            v.setUsed_times(item.getString("used_times"));
                            v.setEx_date(item.getString("ex_date"));
                            v.setPost_time(item.getString("post_time"));
                            v.setQrc_url(item.getString("qrc_url"));
                            v.setPass_code(item.getString("pass_code"));
                            visitors.add(v);
                        }
                        adapter.notifyDataSetChanged();

                    } else {

                        // A non-success state on a later page shows the server's return_data text
                        // as a toast and leaves the loaded rows in place. On page zero it replaces
                        // the list with the empty view, which can be pulled to retry.
                        if (start_num > 0) {
                            Toast.makeText(context, json.getString("return_data"), Toast.LENGTH_SHORT).show();
                        } else {
                            lvNoorder.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);

        }

    };

    public void getVisitorHistory() {
        if (Futil.isNetworkConnected(context)) {
            HashMap<String, String> maps = new HashMap<String, String>();
            Encrypt.setMap(maps, "ml_api", "property", "visitor_history");

            // The user id and session key come from shared preferences and default to empty
            // strings when they are not stored.
            maps.put("user_id", SharedPreUtils.getString("member_id", "", context));
            maps.put("session_key", SharedPreUtils.getString("session_key", "", context));
            maps.put("visitor[community_id]", community_id);
            maps.put("visitor[room_id]", room_id);
            // The row offset is the page index times the page size. For example, start_num 3 sends
            // "45", and per_pager_nums must stay 15 for the two values to agree.
            maps.put("start_num", "" + start_num * 15);
            maps.put("per_pager_nums", "15");

            Futil.xutils("http://api.example/", maps, handler, -91);

        } else {
            Toast.makeText(context, "无网络", Toast.LENGTH_SHORT).show();
            handler.obtainMessage(-91, new JSONObject()).sendToTarget(); // ends the loading as a failed request does
        }

    }
    /**
     * Wires the SMS option of the share dialog that is currently showing. Tapping it closes the
     * dialog and opens a text message carrying the title and the QR URL.
     */
    private void share() {
        selectDialog.findViewById(R.id.app_duanxin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();
                // "smsto:" has no recipient, so the user picks one in the messaging app. The body
                // is prefilled as the title, a colon and the URL.
                Uri uri = Uri.parse("smsto:");
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", share_title+":"+share_url);
                context.startActivity(it);
            }
        });
    }

}
