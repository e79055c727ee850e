package com.alritro.nest.login.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tordara.analysis.AlriTroStaticAgent;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.meap.core.common.AsyncTask;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.message.NSMeapMessageManager;
import com.alritro.meap.core.message.PortMessage;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadService;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.contacts.activity.IMUserInfoActivity;
import com.alritro.nest.contacts.activity.fragment.HorContactFragment;
import com.alritro.nest.home.activity.HomeScrollFragment;
import com.alritro.nest.login.model.MenuItem;
import com.alritro.nest.market.MarketFragment;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.net.json.AppUpdateListJson;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.service.ServiceUIGuard;
import com.alritro.nest.message.activity.MessageDetailActivity;
import com.alritro.nest.message.activity.fragment.MsgFragment;
import com.alritro.nest.message.external.OpenApiMessage;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.mine.activity.fragment.MineFragment;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.activity.DigitalPasswordSetActivity;
import com.alritro.nest.setting.activity.GesturePasswordSetActivity;
import com.alritro.nest.setting.activity.LocalePasswordActivity;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.utils.AutoUpdate;
import com.alritro.nest.utils.DateUtil;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.utils.UUIDUtils;
import com.alritro.nest.view.CircleRadioButton;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.park.R;
import com.alritro.util.OwnShareUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * <p>
 * Description:首页面
 * </p>
 */
public class MainActivity extends BasicActivity {

    public static final String HANDLE_DOT = "com.alritro.nest.login.activity.MainActivity.MSG_DOT_HANDLE";

    public static final String LOGINONOTHERDEVICE = "com.alritro.nest.login.activity.MainActivity.LOGINONOTHERDEVICE";

    public static final String IM_LOGIN_SUCCESS = "com.alritro.nest.login.activity.MainActivity.IM_LOGIN_SUCCESS";

    public static final String REST_PASSWORD = "com.alritro.nest.login.activity.MainActivity.REST_PASSWORD";
    private static final String MENU_ITEM_LOGO = "menu_item_logo";
    public static final String TITLE_BG = "title_bg";
    public static final String HEAD_CHANGE_ACTION = "head_change_action";
    private int checkID = -1;

    /** 默认选择按钮 */
    public RadioButton mDefaultButton;

    /** 通讯录按钮 */
    public RadioButton mContactButton;

    /** 消息按钮 */
    public CircleRadioButton mMessageButton;

    /** 应用市场按钮 */
    public CircleRadioButton mMarketButton;

    public String typeName = "";

    public NSMeapDownLoadService.DownloadBinder downloadBinder = null;
    private Intent serviceIntent;

    public static NSMeapUploadService.UploadBinder mUploadBinder;

    /** 下载服务绑定 */
    public DownLoadServiceConnection serviceConnection = new DownLoadServiceConnection();

    public RadioGroup mGroup;
    private Context context;
    private String mCurrentUser;

    private FragmentManager fm;
    private FragmentTransaction ft;
    private Fragment mCurrentFragment;

    private Fragment mContactFragment;
    private Fragment mMarketFragment;
    private Fragment mNoticeFragment;
    private Fragment mAppFragment;
    private Fragment mMineFragment;

    private MainActivity.UpdateConfigReceiver updateConfigReceiver = new MainActivity.UpdateConfigReceiver();
    private ClearDataSuccessReceiver clearDataSuccessReceiver = new ClearDataSuccessReceiver();
    private ResetPasswordReceiver resetPasswordReceiver = new ResetPasswordReceiver();
    private LoginOtherDeviceReceiver loginOtherDeviceReceiver = new LoginOtherDeviceReceiver();
    private HandleDotReceiver handleDotReceiver = new HandleDotReceiver();
    private SharedPreferences sp;

    public static boolean isRecover = false;
    private boolean hasNotice = false;

    private boolean isTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        NSMeapLogger.d("life:::::onCreate");
        sp = getSharedPreferences("imusername", MODE_PRIVATE);
        context = this;
        mCurrentUser = getIntent().getStringExtra("user");
        if (TextUtils.isEmpty(mCurrentUser)) {
            mCurrentUser = NSIMService.getInstance(context).getNid();
        }

        if ("notice".equals(getIntent().getStringExtra("from")) && (mCurrentUser == null || "".equals(mCurrentUser))) {
            Intent intent = new Intent(this, LoginActivity.class);
            AppManager.getAppManager().startActivity(this, intent, "");
            AppManager.getAppManager().finishActivity();
        }
        initView();
        bindDownService();// 绑定下载service服务
        if (!getIntent().getBooleanExtra("through_login", true)) {
            if (SharePreferenceUtil.getInstance(context).getLocalePasswordType() == 1) {
                Intent intent = new Intent(this,
                        DigitalPasswordSetActivity.class);
                AppManager.getAppManager().startActivity(this, intent, "");
            } else if (SharePreferenceUtil.getInstance(context)
                    .getLocalePasswordType() == 2) {
                Intent intent = new Intent(this,
                        GesturePasswordSetActivity.class);
                AppManager.getAppManager().startActivity(this, intent, "");
            }
        }
        if (NSIMService.getInstance(this).hasIm()) {
            mHandler.sendEmptyMessage(5001);
        }
        registerReceiver(updateConfigReceiver, new IntentFilter("com_alritro_nest_message_MessageCommand_update_config"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(clearDataSuccessReceiver, new IntentFilter("com_alritro_nest_message_MessageCommand_clear_data"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(handleDotReceiver, new IntentFilter(HANDLE_DOT), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(resetPasswordReceiver, new IntentFilter(REST_PASSWORD), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(loginOtherDeviceReceiver, new IntentFilter(LOGINONOTHERDEVICE), Context.RECEIVER_NOT_EXPORTED);

        checkAppsUpdate();
        takeLastestMessage(context);
        Intent service = new Intent(context, NSMeapUploadService.class);
        bindService(service,upLoadServiceConnection, Context.BIND_AUTO_CREATE);
        // 本地密码清除弹出框
        if ("password_page".equals(getIntent().getStringExtra("forget_password"))) {
            showToLocalPasswordDialog();
        }
        AutoUpdate.update(this, mHandler, MyAppUtil.getMyAppFromDB(this));
    }


    private ServiceConnection upLoadServiceConnection = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NSMeapLogger.e("mUploadBinder----"+mUploadBinder);
            mUploadBinder= (NSMeapUploadService.UploadBinder) service;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NSMeapLogger.e("意外停止，或者被杀线程时执行");
            NSMeapLogger.e("停止全部上传");
            if (mUploadBinder != null){
                mUploadBinder.stopAllUpload();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        // 跳通知页面
        NSMeapLogger.e("life::::+"+intent.getStringExtra("to"));
        if ("notice".equals(intent.getStringExtra("from"))) {
            isTo = true;
            this.receiveMessage(new PortMessage());
        }
        // 跳通讯录
        if ("contact".equals(intent.getStringExtra("to"))) {
            if (mContactButton != null) {
                mContactButton.setChecked(true);
            }
            if (TextUtils.isEmpty(intent.getStringExtra("nid"))) {
                return;
            }
            Intent i = new Intent(this, IMUserInfoActivity.class);
            i.putExtra("nid", intent.getStringExtra("nid"));
            i.putExtra("user", NSIMService.getInstance(context).getNid());
            AppManager.getAppManager().startActivity(
                    this, i, intent.getStringExtra("title"));
        }
        // 跳消息
        try {
            if ("notice".equals(intent.getStringExtra("to"))) {
                if (mMessageButton != null) {
                    mMessageButton.setChecked(true);
                }
            }
            if ("message".equals(intent.getStringExtra("to"))) {
                if (mMessageButton != null) {
                    mMessageButton.setChecked(true);
                }
                if (TextUtils.isEmpty(intent.getStringExtra("messageId"))) {
                    return;
                }
                new AsyncTask<Void, Void, MessageItem>() {
                    @Override
                    protected MessageItem doInBackground(Void... params) {
                        MessageItem companyMessage = null;
                        if (!TextUtils.isEmpty(intent.getStringExtra("messageId"))) {
                        }
                        return companyMessage;
                    }

                    @Override
                    protected void onPostExecute(MessageItem companyMessage) {
                        super.onPostExecute(companyMessage);
                        if (companyMessage == null) {
                            NSMeapToast.showToast(MainActivity.this, "未找到企业咨询");
                            return;
                        }

                        Intent i = new Intent(MainActivity.this, MessageDetailActivity.class);
                        i.putExtra("message", companyMessage);
                        AppManager.getAppManager().startActivity(
                                MainActivity.this, i, intent.getStringExtra("title"));
                    }
                }.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 跳应用市场
        if ("market".equals(intent.getStringExtra("to"))) {
            if (mMarketButton != null) {
                mMarketButton.setChecked(true);
            }
            String appKey = intent.getStringExtra("appkey");
            if (!TextUtils.isEmpty(appKey)) {
                MarketFragment.goAppDeailActivityFromQR(
                        (Activity) context, appKey, intent.getStringExtra("title"));
            }
        }

        // 本地密码清除提醒页面点击找回按钮
        if ("password_page".equals(intent.getStringExtra("forget_password"))) {
            showToLocalPasswordDialog();
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hasNotice = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        NSMeapLogger.d("life:::::onResume");
        NSMeapMessageManager.getIntance(MainActivity.this);
        setRed();

        if(mCurrentFragment!=null) mCurrentFragment.onHiddenChanged(false);
    }

    private void setRed() {
        if (!hasNotice) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    List<MessageItem> itemMsg = MessageItemDao.getInstance(MainActivity.this).getMessageItemList();
                    List<MessageItem> itemIm = ImUtils.getInstance().getSessionList();
                    if (itemMsg != null) {
                        itemMsg.addAll(itemIm);
                        for (MessageItem item : itemMsg) {
                            if (item.getUnreadNum() > 0) {
                                return true;
                            }
                        }
                    } else {
                        for (MessageItem item : itemIm) {
                            if (item.getUnreadNum() > 0) {
                                return true;
                            }
                        }
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    setUnread(aBoolean);
                }
            }.execute();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unbindService(serviceConnection);
            unregisterReceiver(updateConfigReceiver);
            unregisterReceiver(clearDataSuccessReceiver);
            unregisterReceiver(handleDotReceiver);
            unregisterReceiver(resetPasswordReceiver);
            unregisterReceiver(loginOtherDeviceReceiver);
            unbindService(upLoadServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        isTo = false;
        super.onStop();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        NSMeapLogger.d("life:::::onAttachFragment");
        if (mMarketFragment == null && fragment instanceof MarketFragment) {
            mMarketFragment = (MarketFragment) fragment;
            getSupportFragmentManager().beginTransaction().hide(mMarketFragment).commit();
        } else if (mAppFragment == null && fragment instanceof HomeScrollFragment) {
            mAppFragment = (HomeScrollFragment) fragment;
            getSupportFragmentManager().beginTransaction().hide(mAppFragment).commit();
        } else if (mContactFragment == null && fragment instanceof HorContactFragment) {
            mContactFragment = (HorContactFragment) fragment;
            getSupportFragmentManager().beginTransaction().hide(mContactFragment).commit();
        } else if (mNoticeFragment == null && fragment instanceof MsgFragment) {
            mNoticeFragment = (MsgFragment) fragment;
            getSupportFragmentManager().beginTransaction().hide(mNoticeFragment).commit();
        } else if (mMineFragment == null && fragment instanceof MineFragment) {
            mMineFragment = (MineFragment) fragment;
            getSupportFragmentManager().beginTransaction().hide(mMineFragment).commit();
        }

    }

    @Override
    public boolean receiveMessage(PortMessage message) {
        return true;
    }

    private void initView() {
        mGroup = (RadioGroup) findViewById(R.id.main_group);
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                NSMeapLogger.e("按扭状态变化");
                switch (checkedId) {
                    case R.id.main_application:
                        if (mAppFragment == null) {
                            mAppFragment = new HomeScrollFragment();
                        }
                        commitFragment(mCurrentFragment, mAppFragment, null);
                        break;
                    case R.id.main_meeting:
                        if (mNoticeFragment == null) {
                            mNoticeFragment = new MsgFragment();
                        }
                        clearNotification();
                        commitFragment(mCurrentFragment, mNoticeFragment, null);
                        break;
                    case R.id.main_contact:
                        if (mContactFragment == null) {
                            mContactFragment = new HorContactFragment();
                        }
                        commitFragment(mCurrentFragment, mContactFragment, null);
                        break;
                    case R.id.main_market:
                        if (mMarketFragment == null) {
                            mMarketFragment = new MarketFragment();
                        }
                        commitFragment(mCurrentFragment, mMarketFragment, null);
                        mMarketButton.show(false);
                        break;
                    case R.id.main_mine:
                        if (mMineFragment == null) {
                            mMineFragment = new MineFragment();
                        }
                        commitFragment(mCurrentFragment, mMineFragment, null);
                        break;
                    default:
                        break;
                }

            }
        });

        // 默认应用页面
        mDefaultButton = (RadioButton) findViewById(R.id.main_application);
        mDefaultButton.setChecked(true);
        mContactButton = (RadioButton) findViewById(R.id.main_contact);
        mMessageButton = (CircleRadioButton) findViewById(R.id.main_meeting);
        mMarketButton = (CircleRadioButton) findViewById(R.id.main_market);

        if (checkID != -1) {
            mGroup.check(checkID);
        }

        getConfigDrawable();
    }

    /**
     * 清理通知栏
     */
    private void clearNotification() {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    /**
     * 获取后台按应用配置的logo和title背景
     */
    private void getConfigDrawable() {
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setUrl(UcManager.getInstance(this).getRequestUrl());
        httpRequest.setForce(true);
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get("com.alritro.meap.api.portal.service.IPortalApiService"));
        head.setMethod(StringEndpoint.get("getPortal"));
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("tenantId", StringEndpoint.get(SPBindTenant.BindTenantSP.getInstance(this).getBindTenantId()));
        body.putParameter("labelName", StringEndpoint.get(Tools.getDrawableSizeByPx(this) + ""));
        NSMeapHttpClient client = new NSMeapHttpClient(this);
        try {
            client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(
                    httpRequest, this) {
                @Override
                public void onSuccess(int responseKind, Header[] headers,
                                      Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapHttpResponse response = (NSMeapHttpResponse) object;
                    NSMeapHttpResponse.ResponseHead head = response.getHead();
                    int code = head.getCode().getValue();
                    if (code != 0) {
                        return;
                    }
                    if (response.getBody() == null || response.getBody().getResponseBean() == null) {
                        return;
                    }
                    DataBean dataBean = response.getBody().getResponseBean().getDataBean("Portal");
                    if (dataBean != null) {
                        String menu_item_log = (String) dataBean.getEndpointValue("leftbg");
                        sp.edit().putString(MENU_ITEM_LOGO, menu_item_log).apply();
                        String titleBg = (String) dataBean.getEndpointValue("title");
                        sp.edit().putString(TITLE_BG, titleBg).apply();
                        String endpointValue = (String) dataBean.getEndpointValue("logo");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(sp.getString(MENU_ITEM_LOGO, ""))) {
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从服务器获取可配置信息
     */
    private void getConfigableInfoFromInternet(Context context) {
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setForce(true);
        httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get("com.alritro.meap.api.portal.service.IPortalApiService"));
        head.setMethod(StringEndpoint.get("getPortalClient"));
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("tenantId", StringEndpoint.get(SPBindTenant.BindTenantSP.getInstance(this).getBindTenantId()));
        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
            client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapHttpResponse response = (NSMeapHttpResponse) object;
                    NSMeapHttpResponse.ResponseHead head = response.getHead();
                    int code = head.getCode().getValue();
                    if (code != 0) {
                        return;
                    }
                    if (response.getBody() == null || response.getBody().getResponseBean() == null) {
                        return;
                    }
                    DataBean dataBean = response.getBody().getResponseBean().getDataBean("Portal");
                    if (dataBean != null) {
                        List<DataBean> beans = dataBean.getListDataBean("PortalClient");
                        if (beans != null && beans.size() > 0) {
                            List<MenuItem> items = new ArrayList<MenuItem>();
                            for (int i = 0; i < beans.size(); i++) {
                                MenuItem menuItem = new MenuItem();
                                menuItem.setId(UUIDUtils.getIqId());
                                menuItem.setKey((String) beans.get(i).getEndpointValue("appKey"));
                                menuItem.setBelong("menu");
                                menuItem.setIconurl((String) beans.get(i).getEndpointValue("client"));
                                menuItem.setName((String) beans.get(i).getEndpointValue("entranceName"));
                                menuItem.setReserve1((String) beans.get(i).getEndpointValue("clientAction"));
                                menuItem.setReserve2((String) beans.get(i).getEndpointValue("entrancePos"));
                                items.add(menuItem);
                            }
                            try {
                                UcLibrayDBUtils.getInstance(context).getDbUtils().delete(MenuItem.class, WhereBuilder.b("belong", "=", "menu"));
                                UcLibrayDBUtils.getInstance(context).getDbUtils().saveAll(items);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件头同步
     *
     * @param token
     */
    private void syncDataFile(Context context, int token) {
        UcManager.getInstance(context).syncDataFile(token, NSIMService.getInstance(context).getCompanyId(), NSIMService.getInstance(this).getSSoTicket(), AppUtil.getDeviceId(context), new Handler());
    }

    private class DownLoadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NSMeapLogger.d("download service ------" + service);
            downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NSMeapLogger.e("意外停止，或者被杀线程时执行");
            NSMeapLogger.e("停止全部下载");
            if (downloadBinder!=null){
                downloadBinder.stopAllDownLoad();
            }
        }
    }

    private void commitFragment(Fragment fragmentFrom, Fragment fragmentTo, Bundle bundle) {
        mCurrentFragment = fragmentTo;
        if (bundle != null) {
            fragmentTo.setArguments(bundle);
        }
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        if (fragmentFrom == null) {// 第一次
            ft.remove(fragmentTo).commitAllowingStateLoss();
            ft = fm.beginTransaction();
            ft.add(R.id.main_fragment_container, fragmentTo, fragmentTo
                    .getClass().getName());
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        } else {
            if (fragmentTo.isAdded()) {
                ft.hide(fragmentFrom).show(fragmentTo).commitAllowingStateLoss();
                fm.executePendingTransactions();
            } else {
                ft.remove(fragmentTo).commitAllowingStateLoss();
                ft = fm.beginTransaction();
                ft.hide(fragmentFrom).add(R.id.main_fragment_container,
                        fragmentTo, fragmentTo.getClass().getName());
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState,
                                    PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        if (mGroup != null) {
            outState.putInt("checkID", mGroup.getCheckedRadioButtonId());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        checkID = savedInstanceState.getInt("checkID", -1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 绑定下载服务
     */
    private void bindDownService() {
        NSMeapRMADEAppManager.getManager(this);
        serviceIntent = new Intent(MainActivity.this,
                NSMeapDownLoadService.class);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void setUnread(boolean tag) {
        CircleRadioButton cb = (CircleRadioButton) findViewById(R.id.main_meeting);
        cb.show(tag);
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = httpResponse.getBody().getResponseBean();
                    if (dataBean != null) {
                        List<AppBean> mUpdateList = new ArrayList<AppBean>();
                        AppUpdateListJson mAppListDataJson = new AppUpdateListJson();
                        mUpdateList.addAll(mAppListDataJson.appVersionListJson(dataBean));
                        if (mUpdateList != null && mUpdateList.size() > 0) {
                            NSMeapLogger.e("mUpdateList.size():" + mUpdateList.size());
                            for (AppBean bean : mUpdateList) {
                                ServiceUIGuard.getImpl().startDownLoadByUrl(MainActivity.this, bean);
                            }
                        }
                    } else {
                        NSMeapLogger.i("dataBean is null.");
                    }
                    break;
                case 5001:
                    ImUtils.getInstance().login(mCurrentUser, new ImUtils.OptionListener() {
                        @Override
                        public void onSuccess(String... info) {
                            if (!"1".equals(OwnShareUtil.getInstance(MainActivity.this).isActiveStatus())) {
                                UcManager.getInstance(MainActivity.this).setBelrazoLogined(NSIMService.getInstance(MainActivity.this).getCompanyId(),
                                        NSIMService.getInstance(MainActivity.this).getSSoTicket(), mHandler);
                            }
                            ImUtils.getInstance().initListener();
                            Intent intent = new Intent(IM_LOGIN_SUCCESS);
                            sendBroadcast(intent);
                            NSMeapLogger.e("~~~~~~~~~~~1~");
                        }

                        @Override
                        public void onFailure(String... info) {
                            NSMeapLogger.e("~~~~~~~~~~~2~");
                        }
                    }, OwnShareUtil.getInstance(MainActivity.this).getUserName());
                    AlriTroStaticAgent.user = OwnShareUtil.getInstance(MainActivity.this).getUserId();
                    break;
                case 5003:
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            OwnShareUtil.getInstance(MainActivity.this).setActiveStatus("1");
                            return null;
                        }
                    }.execute();
                    break;
                case 1000:
                    syncDataFile(MainActivity.this.context, (Integer) msg.obj);
                    break;
                case 400:
                    NSIMService.getInstance(context).removeLogin();
                    if (NSIMService.getInstance(MainActivity.this).hasIm()) {
                        ImUtils.getInstance().exit();
                    }
                    finish();
                    break;
                case 401:
                    NSMeapToast.showToast(MainActivity.this, R.string.logout_error);
                    break;
                case 100000:
                    NSMeapToast.showToast(MainActivity.this, "RMAD is newest.");
                    NSIMService.getInstance(MainActivity.this).setForceUpdateApp(false);
                    break;
            }
            return false;
        }
    });

    //***************************************************************************************//
    //***************				接受客户端广播				 *******************//
    //***************************************************************************************//
    /** 更新可配置信息 */
    private class UpdateConfigReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getConfigableInfoFromInternet(context);
            getConfigDrawable();
        }
    }

    /** com_alritro_nest_message_MessageCommand_clear_data 通道 */
    private class ClearDataSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final ConfirmDialog dialog = new ConfirmDialog(getActivity(), getResources().getString(R.string.prompt), getResources().getString(R.string.mima));
            dialog.setConfirmText("确定", new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doOperate() {
                    dialog.dismiss();
                    UcManager.getInstance(MainActivity.this).startLoginActivity();
                    finish();
                }
            });
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /** 处理消息的小红点 */
    private class HandleDotReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(HANDLE_DOT)) {
                // 消息推送红点显示
                setUnread(intent.getBooleanExtra(HANDLE_DOT, false));
            } else {
                takeLastestMessage(context);
            }
        }
    }

    /** 密码重置广播 */
    private class ResetPasswordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, getString(R.string.exit), getString(R.string.exit_must));
            dialog.setConfirmText(getString(R.string.exit), new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doOperate() {
                    dialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    AppManager.getAppManager().startActivity(MainActivity.this, intent, "");
                    AppManager.getAppManager().finishActivity(MainActivity.this);
                }
            });
            dialog.show();
        }
    }

    /** 在其他手机登陆 */
    private class LoginOtherDeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String formaTime = DateUtil.dateFormat(intent.getLongExtra("time", 0) + "", MainActivity.this);
            String device = intent.getStringExtra("device");
            String message = getString(R.string.your_account) + formaTime + getString(R.string.at) + device + getString(R.string.other_device_login);
            final ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, "", message);
            dialog.setConfirmText(getString(R.string.confirm), new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doOperate() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //***************************************************************************************//
    //***************				本地密码相关				 *******************//
    //***************************************************************************************//
    private void showToLocalPasswordDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, "", getString(R.string.local_password_cleared));
        dialog.setCancleText(getString(R.string.to_password_activity_reset), new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
                Intent intent = new Intent(MainActivity.this, LocalePasswordActivity.class);
                AppManager.getAppManager().startActivity(MainActivity.this, intent, "");
            }
        });
        dialog.setConfirmText(getString(R.string.cancle), new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /*检查应用更新*/
    private void checkAppsUpdate(){
        List<AppBean> mInstalledList = MyAppUtil.getMyAppFromDB(this);
        if (mInstalledList == null || mInstalledList.size() <=0) {
            return;
        }
        AutoUpdate.update(this, mHandler, mInstalledList);
    }

    /**
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HomeScrollFragment.ADDRESS_REQ_CODE) {
            ((HomeScrollFragment) mAppFragment).callback(data);
        }
    }


    private void takeLastestMessage(Context context) {
        OpenApiMessage.getInstance().takeLastestMessage(context, new OpenApiMessage.Callback() {

            @Override
            public void onSuccess(Object object) {
                setRed();
                Intent i = new Intent("com.alritro.nest.message.activity.fragment.MsgFragment");
                sendBroadcast(i);
            }

            @Override
            public void onFailure(Message msg) {
                return;
            }
        });
    }
}
