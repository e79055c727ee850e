/*
 * Collects a resident's key application (name, phone, community, room and door type) and submits
 * it in two network steps. onCreate clears some stored room selections. onResume then reloads the
 * ids from SharedPreferences each time the screen comes back, so values written while it was
 * paused are picked up. Tapping the submit button validates the form, shows a progress dialog and
 * requests a save token. The shared handler receives the token reply (what -10000), submits the
 * application, and then handles the submit reply (what -166). The dialog is dismissed when the
 * token step fails or when the submit reply arrives.
 */
package com.ov.opendoor.meilin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ov.opendoor.R;
import com.ov.opendoor.meilin.utils.DialogUtils;
import com.ov.opendoor.meilin.utils.Encrypt;
import com.ov.opendoor.meilin.utils.Futil;
import com.ov.opendoor.meilin.utils.MyDialog;
import com.ov.opendoor.meilin.utils.SharedPreUtils;
import com.ov.opendoor.meilin.utils.StringUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShenQingYaoShiActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mDanYuan;
    private TextView mGongGongMen;
    /**
     * Door-type flags, flipped by taps on the unit-door and public-door buttons. At least one must
     * be true before the form can be submitted.
     */
    private boolean danyuan;
    private boolean gonggong;
    private TextView mJiLu;
    private EditText mXiaoQuName;
    private EditText mEtPhone;
    private TextView mTvfangName;
    private EditText mEtName;
    private TextView mNext;
    private ImageView mFinsh;
    private Context mContext;
    /**
     * Ids read from SharedPreferences in onResume and sent unchanged as fields of the submit
     * request.
     */
    private String mCommunity_id;
    private String mBuilding_id;
    private String mUnit_number;
    private String mRoom_id;
    private TextView mFangHao;
    private String mCommunity_name;
    private String mRoom_address;
    private String mMobile_phone;
    private String mTrue_name;
    /**
     * Weights for the two door types: public counts 1 and unit counts 2. Their sum tells
     * submitKeyApplication which door_type value to send.
     */
    private int shugonggong=0;
    private int shudanyuan=0;
    private MyDialog mMyDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_shen_qing_yao_shi);
        // Empties these three stored values so a selection saved on an earlier visit is not read
        // back in onResume. room_id and community_id are not cleared here.
        SharedPreUtils.putString("room_address","",this);
        SharedPreUtils.putString("building_id","",this);
        SharedPreUtils.putString("unit_number","",this);
        initView();
        setOnClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again on every return to this screen, so these fields
        // always hold the latest stored values.
        mRoom_address = mXiaoQuName.getText().toString().trim();
        mBuilding_id = SharedPreUtils.getString("building_id", this);
        mUnit_number = SharedPreUtils.getString("unit_number", this);
        mRoom_id = SharedPreUtils.getString("room_id", this);
        mCommunity_name = mXiaoQuName.getText().toString().trim();
        mCommunity_id = SharedPreUtils.getString("community_id", mContext);
        mXiaoQuName.setText(mCommunity_name);
        // The room label is only overwritten when there is text, so an empty value keeps whatever
        // the view already shows.
        if (!TextUtils.isEmpty(mRoom_address)) {
            mTvfangName.setText(mRoom_address);
        }
    }

    private void setOnClick() {
        mDanYuan.setOnClickListener(this);
        mGongGongMen.setOnClickListener(this);
        mFinsh.setOnClickListener(this);
        mJiLu.setOnClickListener(this);
        mNext.setOnClickListener(this);
    }

    private void initView() {
        mMyDialog = DialogUtils.GetDialog(this);
        mDanYuan = (TextView) findViewById(R.id.tv_danyuanmen);
        mGongGongMen = (TextView) findViewById(R.id.tv_gonggongmen);
        mFinsh = (ImageView) findViewById(R.id.back);
        mXiaoQuName = (EditText) findViewById(R.id.tv_yinghangkanema);
        mJiLu = (TextView) findViewById(R.id.shenqingjilu);
        mNext = (TextView) findViewById(R.id.shenqingtixian);
        mFangHao = (TextView) findViewById(R.id.xuanzefanghao);
        mTvfangName = (TextView) findViewById(R.id.xuanzefanghao);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtName = (EditText) findViewById(R.id.et_name);
        // Prefills name and phone from stored profile values. Empty stored values leave the inputs
        // blank.
        String mobile_phone = SharedPreUtils.getString("mobile_phone", this);
        String true_name = SharedPreUtils.getString("true_name", this);
        if (!TextUtils.isEmpty(mobile_phone)) {
            mEtPhone.setText(mobile_phone);
        }
        if (!TextUtils.isEmpty(true_name)) {
            mEtName.setText(true_name);
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Each tap flips the matching flag and swaps the button background to show the new state.
        // Two taps return the button to where it started.
        if (i == R.id.tv_danyuanmen) {
            if (danyuan) {
                mDanYuan.setBackgroundResource(R.mipmap.icon_2x37press);
                danyuan = false;
            } else {
                mDanYuan.setBackgroundResource(R.mipmap.icon_2x37);
                danyuan = true;

            }
        } else if (i == R.id.tv_gonggongmen) {
            if (gonggong) {
                mGongGongMen.setBackgroundResource(R.mipmap.icon_2x37press);
                gonggong = false;

            } else {
                mGongGongMen.setBackgroundResource(R.mipmap.icon_2x37);
                gonggong = true;
            }
        } else if (i == R.id.back) {
            finish();
        } else if (i == R.id.shenqingjilu) {
            startActivity(new Intent(this, ShenQingJiLuActivity.class));
        } else if (i == R.id.shenqingtixian) {
            // The fields are re-read at submit time, so the values sent are whatever the inputs
            // hold at the moment of the tap.
            mTrue_name = mEtName.getText().toString();
            mMobile_phone = mEtPhone.getText().toString();
            mCommunity_name = mXiaoQuName.getText().toString().trim();
            mRoom_address = mXiaoQuName.getText().toString().trim();
            // The checks run in a fixed order: name, phone present, phone format, community, room,
            // door type. Only the first failing check shows its toast, and nothing is sent.
            if (!TextUtils.isEmpty(mTrue_name)){
                if (!TextUtils.isEmpty(mMobile_phone)){
                    if (StringUtil.checkPhoneNum(mMobile_phone)){
                        // The community needs both the typed name and a stored community_id. A
                        // name without a stored id is rejected.
                        if (!TextUtils.isEmpty(mCommunity_name) && !TextUtils.isEmpty(mCommunity_id)){
                            if (!TextUtils.isEmpty(mRoom_address)){
                                if (gonggong||danyuan){
                                    // For example, with both doors chosen, shugonggong=1 and
                                    // shudanyuan=2, giving a sum of 3. With only the unit door,
                                    // the values are 0 and 2, giving 2.
                                    shugonggong = gonggong ? 1 : 0;
                                    shudanyuan = danyuan ? 2 : 0;
                                    // The dialog is shown before the token request. Every exit
                                    // path of the two-step request has to dismiss it.
                                    mMyDialog.show();
                                    requestSaveToken();
                                }else {
                                    Toast.makeText(mContext, "请选择开门类型", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(mContext, "请选择房号", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(mContext, "请选择小区", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(mContext, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(mContext, "请输入姓名", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * One handler serves both requests and tells them apart by msg.what. msg.obj is cast to
     * JSONObject, so both replies must arrive as parsed JSON.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject json = (JSONObject) msg.obj;
            try {
                switch (msg.what) {
                    // Token step: only state "1" continues to the submit step with
                    // return_data.save_token. Any other state just closes the dialog.
                    case -10000:
                        if (json.getString("state").equals("1")) {
                            JSONObject return_data = json.getJSONObject("return_data");
                            String save_token = return_data.getString("save_token");
                            submitKeyApplication(save_token);
                        } else {
                            mMyDialog.dismiss();
                        }
                        break;
                    // Submit step: the dialog is dismissed first for every state. On state "1" the
                    // application records screen opens.
                    case -166:
                        mMyDialog.dismiss();
                        String state = json.getString("state");
                        if (state.equals("1")) {
                            Toast.makeText(ShenQingYaoShiActivity.this, "return_data", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(ShenQingYaoShiActivity.this, ShenQingJiLuActivity.class);
                            startActivity(i);
                        } else if(state.equals("0")){
                            Toast.makeText(ShenQingYaoShiActivity.this, "return_data", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the submit request from the fields captured in onClick and onResume. It is only
     * reached from the token reply, which passes the token in.
     */
    private void submitKeyApplication(String save_token) {
        if (Futil.isNetworkConnected(mContext)) {
            HashMap<String, String> map = new HashMap<>();
            // Encrypt.setMap seeds the map before the user, session and application fields are
            // added.
            Encrypt.setMap(map, "ml_api", "sde", "sdkey_submit");
            map.put("subd[save_token]", save_token);
            map.put("user_id", SharedPreUtils.getString("member_id", this));
            map.put("session_key", SharedPreUtils.getString("session_key", this));
            // 1 = public door, 2 = unit door, 3 = both
            switch (shudanyuan+shugonggong){
                case 1:
                    map.put("subd[door_type]", "公共门");
                    break;
                case 2:
                    map.put("subd[door_type]", "单元门");
                    break;
                case 3:
                    map.put("subd[door_type]", "全部");
                    break;
            }
            map.put("subd[community_id]", mCommunity_id);
            map.put("subd[building_id]",mBuilding_id);
            map.put("subd[unit_number]",mUnit_number);
            map.put("subd[room_add]",mRoom_address);
            map.put("subd[true_name]",mTrue_name);
            map.put("subd[phone]",mMobile_phone);
            map.put("subd[room_id]", mRoom_id);
            map.toString();
            // The reply comes back to handler with what -166.
            Futil.xutils("http://api.example/", map, handler, -166);
        } else{
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * First step of a submission. With no network it shows a toast and closes the dialog that
     * onClick opened.
     */
    private void requestSaveToken() {
        if (Futil.isNetworkConnected(mContext)) {
            // The token reply is delivered to handler with what -10000.
            Encrypt.GetSaveToken(Encrypt.getSaveString(), handler, -10000);
        } else {
            Toast.makeText(mContext, "没有网络链接", Toast.LENGTH_SHORT).show();
            mMyDialog.dismiss();
        }

    }
}
