/*
 * Opens doors from a phone, by shaking it, by showing a QR code or by using a key the user picks,
 * and shows the result on screen. Keys come from a get_my_sdkeys request or, with no network, from
 * that response cached under the community id. They are kept as YaoShi objects in mYaoShis and
 * copied as sdkKey strings into mKeys. A shake posts SHAKE_START and, 1200 ms later, SHAKE_END,
 * which passes mKeys to the LLing SDK. The SDK's success or failure comes back on mHandler as 118
 * or 119, which updates the title and sends an open log in two steps: a save-token request
 * (-10000), then submitOpenLog (-169). The flags mCanjia and canqing decide whether onResume
 * reloads the key list or keeps a single chosen key.
 */
package com.ov.opendoor.meilin.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.LLingOpenDoorHandler;
import com.talvelio.api.lling.LLingOpenDoorStateListener;
import com.ralrelia.qr.handler.QRUtils;
import com.ov.opendoor.R;
import com.ov.opendoor.meilin.bean.YaoShi;
import com.ov.opendoor.meilin.utils.Encrypt;
import com.ov.opendoor.meilin.utils.Futil;
import com.ov.opendoor.meilin.utils.SharedPreUtils;
import com.ov.opendoor.meilin.utils.encoding.EncodingHandler;
import com.ov.opendoor.meilin.utils.encoding.qr_codescan.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves every clickable view and dispatches on the view id, so a new button
 * needs both a listener in initclick and a branch there.
 */
public class OpenDoorKActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mBack;
    private LinearLayout mSao;
    private SoundPool mSndPool;
    private ImageView mYou;
    private ImageView mZou;
    private boolean canyao = true;
    /**
     * 引用传感器管理
     */
    private SensorManager mSensorManager;
    private Vibrator vibrator;
    /**
     * Private what-codes for mHandler. The same handler also receives -169, -167, -10000, 118,
     * 119, 678 and 679 from network calls, SDK callbacks and delayed title updates, so new codes
     * must not collide with these.
     */
    private static final int SHAKE_START = 1;
    private static final int SHAKE_END = 2;

    /**
     * 速度阈值
     */
    private static final int SPEED_SHRESHOLD = 2000;
    /**
     * Set true only when SHAKE_START is handled and false when SHAKE_END is handled. zhixingkaimen
     * ignores shakes while it is true, so a burst of sensor events inside the 1200 ms window leads
     * to one open attempt.
     */
    private boolean isShake = false;
    private ShakeListener mShakeListener;
    /**
     * Keys that the next attempt may use. The -167 response appends to this list; the canjia
     * intent extra and the key-list result replace it with one key.
     */
    private List<YaoShi> mYaoShis;
    private ImageView mSetTing;
    private RelativeLayout mYaoShiLieBiao;
    private TextView mTiTle;
    private ImageView mSetting;
    private LinearLayout mFangKeTongXing;

    private LinearLayout mKaiMen;
    private Context context;
    private String mCommunity_id;
    private TextView mName;
    /**
     * "Y" after a success (118) and "N" after a failure (119). submitOpenLog sends it as
     * subd[is_success].
     */
    private String open;
    /**
     * Door and key of the device that last answered the SDK. chaxunshebei finds them from the
     * reported serial, and submitOpenLog sends them.
     */
    private String door_eq_id;
    private String key_id;
    /**
     * How the current attempt started: "SHAKE", "QR" or "SCAN". It is set by zhixingkaimen,
     * requestxing or the scan button, and sent as subd[open_type].
     */
    private String mOpen_type;
    private LinearLayout mShenQingYaoShi;
    /**
     * Sound ids from loadSound. Key 0 is the kacha clip, played as the shake animation starts; key
     * 1 is the chenggong clip, played on a successful open.
     */
    private HashMap<Integer, Integer> mSoundPoolMap = new HashMap<Integer, Integer>();
    /**
     * Failure codes that case 119 compares with the code the SDK passes to onOpenFaild. Any other
     * code shows no toast.
     */
    public static final int RS_OD_SUCCESS = 1;
    public static final int RS_OD_FAILD = 2;
    public static final int RS_OD_ERROR = 3;
    public static final int RS_CONN_ERROR = 4;
    public static final int RS_CONN_NOFOUND = 5;
    private String mSdkKey;
    private boolean tag = true;
    /**
     * Length in milliseconds of each half of the swing animation. The second half is delayed by
     * the same amount, so one swing takes 1400 ms, which is longer than the 1200 ms before
     * SHAKE_END.
     */
    private final int DURATION_TIME = 700;
    private LinearLayout mSaoMa;
    /**
     * sdkKey strings passed to the SDK or encoded in the QR code. chaungjianKeys rebuilds it from
     * mYaoShis, and it is cleared after every open result.
     */
    private List<String> mKeys;
    /**
     * The Handler is created while the activity is built, so it uses the main thread's looper.
     * Every case below therefore runs on the UI thread, which is why SDK callbacks and network
     * replies come through here before they touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
            switch (what) {
                case SHAKE_START:
                    isShake = true;
                    startAnim();
                    // Vibration depends on the "canzhendong" preference, which defaults to on. The
                    // same check guards every vibration in this class.
                    if (SharedPreUtils.getBoolean("canzhendong", true,
                            OpenDoorKActivity.this)) {
                        vibrator.vibrate(500);
                    }
                    break;

                case SHAKE_END:
                    isShake = false;
                    // The key list is rebuilt only now, at the end of the 1200 ms window, so a key
                    // loaded or picked during the shake is still used. With no keys, the key list
                    // opens with request code 2, and onActivityResult takes the chosen key.
                    chaungjianKeys();
                    if (mKeys.size() > 0) {
                        opendoor(mKeys);
                    } else {
                        Intent intent = new Intent(context,
                                YaoShiLieBiaoActivity.class);
                        startActivityForResult(intent, 2);
                    }

                    break;
                // 提交开门日志的结果
                case -169:
                    JSONObject menrizhi = (JSONObject) message.obj;
                    String state0 = null;
                    try {
                        state0 = menrizhi.getString("state");
                        if (state0.equals("1")) {
                            String rt0 = menrizhi.getString("return_data");
                        } else if (state0.equals("4")) {
                            chuanrizhi();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // 获取我的摇钥
                case -167:
                    JSONObject jsonObject = (JSONObject) message.obj;
                    try {
                        String state = jsonObject.getString("state");
                        if (state.equals("1")) {
                            // Only mKeys is cleared here. mYaoShis is appended to, so it starts
                            // empty only when the caller cleared it, as onResume does before
                            // calling getData.
                            mKeys.clear();
                            // The raw response is saved under the community id, and the offline
                            // branch of getData reads it back from that key. Overwriting it on
                            // each success keeps the cache at the latest list.
                            SharedPreUtils.putString(mCommunity_id,
                                    jsonObject.toString(), context);
                            JSONArray array = jsonObject
                                    .getJSONArray("return_data");

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject keyJson = array.getJSONObject(i);
                                // These locals shadow the key_id and door_eq_id fields, so parsing
                                // a key list leaves the values for the pending open log unchanged.
                                String key_id = keyJson.getString("key_id");
                                String door_eq_id = keyJson
                                        .getString("door_eq_id");
                                String door_eq_name = keyJson
                                        .getString("door_eq_name");
                                String device_sncode = keyJson
                                        .getString("device_sncode");
                                String deviceId = keyJson
                                        .getString("deviceId");
                                // getString throws JSONException when a field is missing, which
                                // ends the loop. Keys parsed before the bad entry stay in
                                // mYaoShis, and the 678 title update is skipped.
                                String sdkKey = keyJson.getString("sdkKey");
                                String is_wifi = keyJson.getString("is_WIFI");
                                String is_bluetooth = keyJson
                                        .getString("is_Bluetooth");
                                String is_qrc = keyJson.getString("is_QRC");
                                String is_nfc = keyJson.getString("is_NFC");
                                String sdkKey_time = keyJson.getString("sdkKey_time");
                                String last_open_time = keyJson.getString("last_open_time");
                                String door_type = keyJson.getString("door_type");
                                String is_oneline = keyJson.getString("is_oneline");
                                String is_used = keyJson.getString("is_used");
                                YaoShi fromJson = new YaoShi();
                                fromJson.setDevice_sncode(device_sncode);
                                fromJson.setDeviceId(deviceId);
                                fromJson.setDoor_eq_id(door_eq_id);
                                fromJson.setDoor_eq_name(door_eq_name);
                                fromJson.setDoor_type(door_type);
                                fromJson.setIs_Bluetooth(is_bluetooth);
                                fromJson.setIs_NFC(is_nfc);
                                fromJson.setIs_oneline(is_oneline);
                                fromJson.setIs_QRC(is_qrc);
                                fromJson.setIs_used(is_used);
                                fromJson.setIs_WIFI(is_wifi);
                                fromJson.setKey_id(key_id);
                                fromJson.setLast_open_time(last_open_time);
                                fromJson.setSdkKey(sdkKey);
                                fromJson.setSdkKey_time(sdkKey_time);
                                mYaoShis.add(fromJson);

                            }
                            // Delayed by one second so the title changes after the list is in
                            // place; case 678 shows that automatic opening is on.
                            mHandler.sendEmptyMessageDelayed(678, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // 增加开门日志
                case -10000:
                    // Reply to the save-token request sent by chuanrizhi. The token from
                    // return_data is needed before submitOpenLog can send the log.
                    JSONObject riqizhi = (JSONObject) message.obj;
                    try {
                        String state = riqizhi.getString("state");
                        if (state.equals("1")) {
                            JSONObject rt = riqizhi
                                    .getJSONObject("return_data");
                            String save_token = rt.getString("save_token");
                            submitOpenLog(save_token);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 118:
                    // obj is the uuid reported by onOpenSuccess, or null when it was empty.
                    // chaxunshebei matches it against device_sncode, and with no match the log and
                    // the title update are skipped, but the toast, sound and vibration still
                    // happen.
                    mKeys.clear();
                    String deviceSn = (String) message.obj;
                    final YaoShi yaoShi = chaxunshebei(deviceSn);
                    if (yaoShi != null) {
                        final String door_eq_name = yaoShi.getDoor_eq_name();
                        String deviceId = yaoShi.getDeviceId();
                        door_eq_id = yaoShi.getDoor_eq_id();
                        key_id = yaoShi.getKey_id();
                        open = "Y";
                        chuanrizhi();
                        mTiTle.setText("已成功开启:" + door_eq_name + "(" + deviceId + ")");
                    }
                    Toast.makeText(context, "开门成功", Toast.LENGTH_SHORT).show();
                    if (SharedPreUtils.getBoolean("canshengyin", true, OpenDoorKActivity.this)) {
                        mSndPool.play(mSoundPoolMap.get(1), 0.5f, 0.5f, 0, 0, 1);
                    }
                    if (SharedPreUtils.getBoolean("canzhendong", true, OpenDoorKActivity.this)) {
                        vibrator.vibrate(300);
                    }
                    // With automatic opening on, the key list is fetched again. Otherwise a key
                    // passed in with canjia is dropped so it is used only once, and after 3 s case
                    // 679 restores the prompt to pick a key.
                    if (SharedPreUtils.getBoolean("cankaimen", OpenDoorKActivity.this.context)) {
                        getData();
                    } else {
                        if (mCanjia) {
                            mYaoShis.clear();
                        }
                        mHandler.sendEmptyMessageDelayed(679, 3000);

                    }
                    // Clearing mCanjia and setting canqing lets the next onResume reload the list
                    // instead of keeping the single key.
                    mCanjia = false;
                    canqing = true;
                    break;
                case 119:
                    mKeys.clear();
                    if (SharedPreUtils.getBoolean("canzhendong", true, OpenDoorKActivity.this)) {
                        // Pattern in milliseconds: no delay, 500 on, 200 off, 500 on. The -1 plays
                        // it once without repeating.
                        vibrator.vibrate(new long[]{0, 500, 200, 500}, -1);
                    }
                    int failCode = message.arg1;
                    String obj = (String) message.obj;
                    // An empty uuid skips the lookup, so the title asks the user to pick a key
                    // again, and no failure log is sent because door_eq_id and key_id are unknown.
                    final YaoShi yaoShin = TextUtils.isEmpty(obj) ? null : chaxunshebei(obj);
                    if (yaoShin != null) {
                        final String door_eq_namen = yaoShin.getDoor_eq_name();
                        String deviceIdn = yaoShin.getDeviceId();
                        door_eq_id = yaoShin.getDoor_eq_id();
                        key_id = yaoShin.getKey_id();
                        open = "N";
                        chuanrizhi();
                        mTiTle.setText("开启失败:" + door_eq_namen + "(" + deviceIdn + ")");
                    } else {
                        mTiTle.setText("未找到设备,点击重新选择钥匙");
                    }
                    if (SharedPreUtils.getBoolean("cankaimen", OpenDoorKActivity.this.context)) {
                        getData();
                    } else {
                        if (mCanjia) {
                            mYaoShis.clear();
                        }
                        mHandler.sendEmptyMessageDelayed(679, 3000);

                    }
                    mCanjia = false;
                    // RS_OD_FAILD also opens ShenQingYaoShiActivity so the user can apply for a
                    // new key. The other known codes only show a toast.
                    switch (failCode) {
                        case RS_OD_FAILD:
                            Toast.makeText(context, "开门密钥错误,请重新申请钥匙", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(context, ShenQingYaoShiActivity.class));
                            break;
                        case RS_OD_ERROR:
                            Toast.makeText(context, "与设备通信异常", Toast.LENGTH_SHORT).show();
                            break;
                        case RS_CONN_ERROR:
                            Toast.makeText(context, "设备连接异常", Toast.LENGTH_SHORT).show();

                            break;
                        case RS_CONN_NOFOUND:
                            Toast.makeText(context, "未找到设备", Toast.LENGTH_SHORT).show();

                            break;
                    }
                    break;
                case 678:
                    mTiTle.setText("自动开门已开启,可自动识别开门");
                    break;
                case 679:
                    mTiTle.setText("自动开门已关闭,点击此处选择钥匙");
                    break;
            }
        }
    };
    /**
     * True when the activity was started with the "canjia" extra and one YaoShi. That key is used
     * at once, and onResume skips its reload while the flag is set.
     */
    private boolean mCanjia;
    /**
     * False after the user picks a key in the key list, so onResume keeps that single key. It
     * becomes true again after a successful open or when settings is opened.
     */
    private boolean canqing = true;

    /**
     * Encrypt.setMap first fills the map for the open_log_submit call. The user credentials and
     * the fields of the last attempt come from SharedPreUtils and from the fields set in cases 118
     * and 119. The reply comes back as -169.
     */
    private void submitOpenLog(String save_token) {
        HashMap<String, String> map = new HashMap<>();
        Encrypt.setMap(map, "ml_api", "sde", "open_log_submit");
        map.put("subd[save_token]", save_token);
        map.put("user_id", SharedPreUtils.getString("member_id", this));
        map.put("session_key", SharedPreUtils.getString("session_key", this));
        map.put("subd[is_success]", open);
        map.put("subd[community_id]", mCommunity_id);
        map.put("subd[open_type]", mOpen_type);
        // link_type is always this fixed value, whatever mOpen_type says.
        map.put("subd[link_type]", "BlUETOOTH");
        map.put("subd[key_id]", key_id);
        map.put("subd[door_eq_id]", door_eq_id);
        Futil.xutils("http://api.door.example/", map, mHandler, -169);
    }

    /**
     * 创建钥匙
     */
    private void chaungjianKeys() {
        // One sdkKey per YaoShi, in list order, with duplicates kept. An empty mYaoShis gives an
        // empty mKeys, which callers treat as "no key, open the key list".
        mKeys.clear();
        for (int i = 0; i < mYaoShis.size(); i++) {
            YaoShi yaoShi = mYaoShis.get(i);
            String sdkKey = yaoShi.getSdkKey();
            mKeys.add(sdkKey);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView creates the lists and views that the canjia branch uses, and
        // initSensor sets up the vibrator that SHAKE_START needs before zhixingkaimen posts it.
        setContentView(R.layout.activity_llk);

        context = this;
        initView();
        initSensor();

        initclick();
        loadSound();
        mShakeListener = new ShakeListener();
        Intent intent = getIntent();
        mCanjia = intent.getBooleanExtra("canjia", false);
        if (mCanjia) {
            YaoShi yaoShi = (YaoShi) intent.getSerializableExtra("sdkKey");
            mYaoShis.clear();
            mYaoShis.add(yaoShi);
            mKeys.clear();
            // The passed key goes through the same path as a real shake. mKeys is cleared here and
            // rebuilt from the single YaoShi when SHAKE_END arrives.
            zhixingkaimen();
            mTiTle.setText("扫码开门!");
        }

    }

    private void initSensor() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

    }

    private void initclick() {
        mBack.setOnClickListener(this);
        mSao.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mKaiMen.setOnClickListener(this);
        mFangKeTongXing.setOnClickListener(this);
        mSaoMa.setOnClickListener(this);
        mShenQingYaoShi.setOnClickListener(this);
        mYaoShiLieBiao.setOnClickListener(this);
    }

    private void initView() {
        // Both lists are created here, before anything in onCreate or onResume reads them.
        mYaoShis = new ArrayList<>();
        mKeys = new ArrayList<>();
        mBack = (ImageView) findViewById(R.id.back);
        mYou = (ImageView) findViewById(R.id.you);
        mZou = (ImageView) findViewById(R.id.zou);
        mSetting = (ImageView) findViewById(R.id.setting);
        mFangKeTongXing = (LinearLayout) findViewById(R.id.ll_fangketongxing);

        mKaiMen = (LinearLayout) findViewById(R.id.ll_kaimen);
        mShenQingYaoShi = (LinearLayout) findViewById(R.id.ll_shenqingyaoshi);
        mSao = (LinearLayout) findViewById(R.id.saoyisao);
        mSaoMa = (LinearLayout) findViewById(R.id.ll_erweima);
        mSetTing = (ImageView) findViewById(R.id.setting);
        mYaoShiLieBiao = (RelativeLayout) findViewById(R.id.rl_yaoshiliebiao);
        mName = (TextView) findViewById(R.id.cunmitName);
        mTiTle = (TextView) findViewById(R.id.tv_dangqianshebei);

    }


    /**
     * 加速度传感器监听器
     */
    public class ShakeListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();
            float[] values = event.values;

            float x = values[0];
            float y = values[1];
            float z = values[2];
            int medumValue = 15;
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                if ((Math.abs(x) >= medumValue) ||
                        (Math.abs(y) >= medumValue) ||
                        (Math.abs(z) >= medumValue)) {
                    // Called for every event over the limit; zhixingkaimen drops the calls made
                    // while isShake is set.
                    zhixingkaimen();
                }
            }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so shakes are detected only while the
        // activity is in the foreground.
        mSensorManager.registerListener(mShakeListener, mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        Intent intent = getIntent();
        String community_name = intent.getStringExtra("community_name");
        mCommunity_id = intent.getStringExtra("community_id");
        if (!TextUtils.isEmpty(mCommunity_id)) {
            // getData reads community_id from preferences rather than from this field, so it must
            // be saved before the reload below.
            SharedPreUtils.putString("community_id", mCommunity_id, context);
        }
        if (!TextUtils.isEmpty(community_name)) {
            mName.setVisibility(View.VISIBLE);
            mName.setText(community_name);
            SharedPreUtils.putString("community_name", community_name, context);
        } else {
            mName.setVisibility(View.GONE);
        }
        // The "cankaimen" preference defaults to on. A reload happens only when no key was just
        // picked (canqing) and none came with the intent (mCanjia). With the preference off, the
        // lists are emptied and the user is asked to pick a key.
        if (SharedPreUtils.getBoolean("cankaimen", true, this)) {
            if (canqing) {
                if (!mCanjia) {
                    mYaoShis.clear();
                    getData();
                }
            }

        } else {
            if (canqing) {
                if (!mCanjia) {
                    mYaoShis.clear();
                    mKeys.clear();
                    mTiTle.setText("自动开门已关闭,点击此处选择钥匙");

                }

            }
        }

    }

    private void loadSound() {
        // At most two sounds play at once, on the system stream. The clips load on a background
        // thread, so their ids go into mSoundPoolMap some time after onCreate returns.
        mSndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        new Thread() {
            public void run() {
                mSoundPoolMap.put(0, mSndPool.load(OpenDoorKActivity.this, R.raw.kacha, 1));
                mSoundPoolMap.put(1, mSndPool.load(OpenDoorKActivity.this, R.raw.chenggong, 1));
            }
        }.start();


    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.back) {
                finish();
            } else if (id == R.id.saoyisao) {
                // For the QR popup, keys whose is_QRC is "N" or empty are removed. For example,
                // keys A ("Y"), B ("N") and C (empty) leave only A. remove drops the first equal
                // string, so duplicate sdkKeys are removed one at a time.
                chaungjianKeys();
                if (mKeys.size() > 0) {
                    for (int i = 0; i < mYaoShis.size(); i++) {
                        YaoShi yaoShi = mYaoShis.get(i);
                        String is_qrc = yaoShi.getIs_QRC();
                        if (!TextUtils.isEmpty(is_qrc)) {
                            if (is_qrc.equals("N")) {  // N 表示不支持二维码开门
                                String sdkKey = yaoShi.getSdkKey();
                                mKeys.remove(sdkKey);
                            }
                        } else {
                            String sdkKey = yaoShi.getSdkKey();
                            mKeys.remove(sdkKey);
                        }
                    }
                    if (mKeys.size() > 0) {
                        showPopupWindow();
                    } else
                    {
                        Toast.makeText(context, "当前设备不支持二维码开门,请使用摇一摇开门", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no keys at all, the user picks one from the key list, and the result
                    // comes back with request code 2.
                    Intent intent = new Intent(context, YaoShiLieBiaoActivity.class);
                    startActivityForResult(intent, 2);
                }
            } else if (id == R.id.setting) {
                Intent intent = new Intent(this, ZhinengshebeiSettingActivity.class);
                // Setting canqing here makes the next onResume reload the list, so changes made in
                // settings take effect.
                canqing = true;
                startActivity(intent);
            } else if (id == R.id.ll_kaimen) {
                startActivity(new Intent(context, KaiMenJiLuActivity.class));
            } else if (id == R.id.ll_fangketongxing) {
                this.context.startActivity(new Intent(context, VisitorPasses.class));
            } else if (id == R.id.ll_erweima) {
                // This activity finishes after starting the scanner, so the "SCAN" open type stays
                // only in this closing instance.
                mOpen_type = "SCAN";
                Intent intent = new Intent(context, MipcaActivityCapture.class).putExtra("id", 520);
                startActivity(intent);
                finish();
            } else if (id == R.id.ll_shenqingyaoshi) {
                Intent intent = new Intent(context, ShenQingYaoShiActivity.class);
                startActivity(intent);
            } else if (id == R.id.rl_yaoshiliebiao) {
                Intent intent = new Intent(this, YaoShiLieBiaoActivity.class);
                startActivityForResult(intent, 2);
            }
        }
    }


    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == 100) {
                    canqing = false;
                    Bundle extras = data.getExtras();
                    YaoShi yaoShi = (YaoShi) extras.getSerializable("data");
                    String door_eq_name = yaoShi.getDoor_eq_name();
                    String deviceId = yaoShi.getDeviceId();
                    mYaoShis.clear();
                    mYaoShis.add(yaoShi);
                    mKeys.clear();
                    mTiTle.setText("当前钥匙:" + door_eq_name + "(" + deviceId + ")");
                }
                break;
        }
    }

    /**
     * Sets the open type to "QR" and builds the QR payload from the given keys. The literal
     * arguments go to QRUtils.createDoorControlQR unchanged.
     */
    private String requestxing(List<String> key) {
        mOpen_type = "QR";
        QRUtils.loadConfig(getApplicationContext());
        String qrCode = QRUtils.createDoorControlQR(getApplicationContext(),
                "040800355f", key, 10, 10, 0, "12341234");
        return qrCode;
    }

    private  void requestLocationPermission() {
        // Permission requests at runtime exist only on API 23 and later; the answer arrives in
        // onRequestPermissionsResult with REQUEST_PERMISSION_LOCATION_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSION_LOCATION_CODE);
        }
    }

    /**
     * The SDK's found, connecting and running callbacks only call super. Success and failure are
     * passed to mHandler as 118 and 119, so all UI and logging work happens on the main thread.
     */
    private LLingOpenDoorStateListener listener = new LLingOpenDoorStateListener() {
        @Override
        public void onFoundDevice(String errmsg, String erraddr, int errcode) {
            super.onFoundDevice(errmsg, erraddr, errcode);
        }

        @Override
        public void onConnectting(String errmsg, String erraddr, int errcode) {
            super.onConnectting(errmsg, erraddr, errcode);
        }

        @Override
        public void onOpenSuccess(String cellno, String uuid, int method) {
            super.onOpenSuccess(cellno, uuid, method);
            Message message = mHandler.obtainMessage(118);
            // With an empty uuid, obj stays null and case 118 finds no matching key.
            if (!TextUtils.isEmpty(uuid)) {
                message.obj = uuid;
            }
            mHandler.sendMessage(message);

        }

        @Override
        public void onOpenFaild(int code, int method, String sysmsg, String uuid, String cellno) {
            super.onOpenFaild(code, method, sysmsg, uuid, cellno);
            Message message = mHandler.obtainMessage(119);
            // The SDK failure code goes in arg1 for the switch in case 119, and the uuid goes in
            // obj for the key lookup.
            message.arg1 = code;
            message.obj = uuid;
            mHandler.sendMessage(message);
        }

        @Override
        public void onRunning() {
            super.onRunning();
        }
    };
    // 权限请求返回
    private static final int REQUEST_PERMISSION_LOCATION_CODE = 0x01;

    // 权限请求返回处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_LOCATION_CODE) {
            // A denied or cancelled request, where grantResults is empty, only shows a toast
            // pointing to the QR code. Granting does not retry the open, so the user has to shake
            // again.
            boolean mRequestPermission = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!mRequestPermission) {
                Toast.makeText(this, "未授权定位权限请使用二维码开门", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On API 23 and later, fine location must be granted first. Without it, the method only
     * requests the permission and returns without trying to open. When it is granted, or on older
     * releases, the keys are copied into an array and passed, with the literal 1, to the shared
     * LLingOpenDoorHandler from getSingle.
     */
    private void opendoor(List<String> keys) {  //摇一摇开门
        Log.d("yaoyiyao", "开门执行了");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Toast.makeText(this, "定位权限仅用于app运行使用", Toast.LENGTH_LONG).show();
                }
                requestLocationPermission();
            } else {
                // Permission has already been granted
                Log.i("saoyidao", "onClick granted");

                // The array is sized from the list, so an empty list gives an empty array; callers
                // only get here when mKeys is not empty.
                String[] keyArray = keys.toArray(new String[keys.size()]);
                LLingOpenDoorConfig config = new LLingOpenDoorConfig(1, keyArray);
                LLingOpenDoorHandler handler = LLingOpenDoorHandler.getSingle(this);
                handler.doOpenDoor(config, listener);
            }
        } else {

            Log.i("saoyidao", "onClick granted");
            String[] keyArray = keys.toArray(new String[keys.size()]);
            LLingOpenDoorConfig config = new LLingOpenDoorConfig(1, keyArray);
            LLingOpenDoorHandler handler = LLingOpenDoorHandler.getSingle(this);
            handler.doOpenDoor(config, listener);
        }

    }

    @Override
    protected  void onStop() {
        // Unregistering again here matches the registration in onResume, like onPause does.
        super.onStop();
        // 注销传感器监听
        mSensorManager.unregisterListener(mShakeListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(mShakeListener);
    }

    /**
     * A shake at t = 0 posts SHAKE_START at once, for the animation and vibration, and SHAKE_END
     * at t = 1200 ms, which starts the open. A shake that arrives while isShake is true posts
     * nothing.
     */
    private void zhixingkaimen() {
        if (!isShake) {
            mOpen_type = "SHAKE";
            mHandler.sendEmptyMessage(SHAKE_START);
            mHandler.sendEmptyMessageDelayed(SHAKE_END, 1200);
        }
    }

    /**
     * Each image gets two 700 ms horizontal moves of 30% of its own width, the second delayed by
     * 700 ms. mZou goes left then right and mYou goes right then left, so the two images swing in
     * opposite directions.
     */
    public void startAnim() {
        AnimationSet animup = new AnimationSet(true);
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -0.3f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mytranslateanimup0.setDuration(DURATION_TIME);
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.3f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mytranslateanimup1.setDuration(DURATION_TIME);
        mytranslateanimup1.setStartOffset(DURATION_TIME);
        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        mZou.startAnimation(animup);

        AnimationSet animdn = new AnimationSet(true);
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.3f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mytranslateanimdn0.setDuration(DURATION_TIME);
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -0.3f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mytranslateanimdn1.setDuration(DURATION_TIME);
        mytranslateanimdn1.setStartOffset(DURATION_TIME);
        animdn.addAnimation(mytranslateanimdn0);
        animdn.addAnimation(mytranslateanimdn1);

        mYou.startAnimation(animdn);

        // The kacha sound starts with mYou's first move, if the "canshengyin" preference allows
        // it.
        mytranslateanimdn0.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {
                                                        if (SharedPreUtils.getBoolean("canshengyin", true, OpenDoorKActivity.this)) {
                                                            mSndPool.play(mSoundPoolMap.get(0), 0.5f, 0.5f, 0, 0, 1);
                                                        }
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                    }
                                                }
        );


    }

    @Override
    protected  void onDestroy() {
        super.onDestroy();
        //取消注册
        mSensorManager.unregisterListener(mShakeListener);
    }

    /**
     * The popup shows a QR code built from the current mKeys, and its button rebuilds the code.
     * The window is dimmed to 0.5 while the popup is open and set back to 1 in the dismiss
     * listener. A background drawable together with focusable lets a touch outside the popup close
     * it.
     */
    private void showPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.erweimaitem, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button shuxinerweima = (Button) contentView.findViewById(R.id.shuaxinerweima);
        final ImageView erweima = (ImageView) contentView.findViewById(R.id.img_erweima);
        shengcheng(erweima);

        shuxinerweima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shengcheng(erweima);
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");

                // Returning false lets touches reach the popup, so a touch outside it can still
                // close it.
                return false;
                //这里如果返回true的话，touch事件将被拦截
                //拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.showAtLocation((View) getWindow().getDecorView().findViewById(
                android.R.id.content), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });


    }

    /**
     * Builds the payload with requestxing from whatever is in mKeys now and encodes it at size 200
     * with the app icon as logo. If encoding returns null, the previous image stays in place.
     */
    private void shengcheng(ImageView erweima) {
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        String resultString = requestxing(mKeys).trim();
        Bitmap bitmap = EncodingHandler.enCodeStringWithLogo(resultString, this, logo, 200);
        if (bitmap != null) {
            erweima.setImageBitmap(bitmap);
        }
    }


    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 获取我的钥匙列表，无网络时使用本小区缓存的数据
     */
    public void getData() {
        if (Futil.isNetworkConnected(context)) {
            HashMap<String, String> map = new HashMap<String, String>();
            Encrypt.setMap(map, "ml_api", "sde", "get_my_sdkeys");
            map.put("user_id", SharedPreUtils.getString("member_id", this));
            map.put("session_key", SharedPreUtils.getString("session_key", this));
            map.put("community_id", SharedPreUtils.getString("community_id", this));
            map.put("per_pager_nums", "50");
            Futil.xutils("http://api.door.example/", map, mHandler, -167);

        } else {
            mTiTle.setText("未连接网络");
            if (!TextUtils.isEmpty(mCommunity_id)) {
                JSONObject jsonObject = null;
                String cachedJson = SharedPreUtils.getString(mCommunity_id, context);
                Message message = mHandler.obtainMessage(-167);
                try {
                    jsonObject = new JSONObject(cachedJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    message.obj = jsonObject;
                    mHandler.sendMessage(message);
                }
            } else {
                Toast.makeText(context, "请检查网络设置!", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * With no network the log is not sent and not queued. Otherwise the save token comes back as
     * -10000, which goes on to submitOpenLog.
     */
    private void chuanrizhi() {
        if (Futil.isNetworkConnected(context)) {
            Encrypt.GetSaveToken(Encrypt.getSaveString(), mHandler, -10000);
        }

    }

    /**
     * A linear scan that keeps the last YaoShi whose device_sncode equals the serial, so with
     * duplicates the later entry wins. It returns null when nothing matches.
     */
    private YaoShi chaxunshebei(String deviceSncode) {
        YaoShi found = null;
        for (int i = 0; i < mYaoShis.size(); i++) {
            YaoShi yaoShi = mYaoShis.get(i);
            if (yaoShi.getDevice_sncode().equals(deviceSncode)) {
                found = yaoShi;
            }
        }
        return found;
    }

}
