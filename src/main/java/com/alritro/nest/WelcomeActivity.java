/*
 * Splash screen that waits two seconds, tidies download records, registers the device with the
 * platform SDK and then routes to the main or login screen. onCreate runs AppBeanOperate.zipFirst
 * while the tenant install flag is unset and posts a delayed task to mHandler. That task resets
 * interrupted downloads when the download service isn't running, then sends MSG_REGISTRATION,
 * which starts registration behind a loading dialog. Success calls goNext, which picks
 * MainActivity when a stored account user, password and NID all exist, LoginActivity otherwise,
 * and finishes this screen; failure shows a dialog whose button closes it. The tenant helpers read
 * a bundled properties file, bind the device to that tenant and also end in goNext.
 */
package com.alritro.nest;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.bind.net.BindRequest;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.LoadingDialog;
import com.alritro.park.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class WelcomeActivity extends BasicActivity {

    private Context context;

    private SharedPreferences sp;

    private ImageView bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        context = this;
        NSMeapLogger.e("welcomeActivity. onCreate.............");
        if (!SPBindTenant.BindTenantSP.getInstance(context).getInstall()) {
            AppBeanOperate.zipFirst(this);
        }
        sp= context.getSharedPreferences("imusername", Context.MODE_PRIVATE);
        bg = (ImageView) findViewById(R.id.welcome_bg);


        // The runnable runs on the main thread after 2000 ms, so the download-table update and the
        // registration message both happen there; onDestroy removes it if the screen closes first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDownloadState();

                    Message msg = mHandler.obtainMessage(MSG_REGISTRATION);
                    mHandler.sendMessage(msg);
            }
        }, 2000);

    }

    /**
     * What-code for the one message mHandler's callback handles; any other code falls through the
     * switch and is ignored.
     */
    private final int MSG_REGISTRATION = 10;

    /**
     * Returning false from this callback lets Handler.handleMessage run as well, which does
     * nothing in a plain Handler.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_REGISTRATION:
                	NSMeapSdk.launcher(context, 4
                			, new NSMeapSdk.OnRegMeapListener(){
                        // Kept as a field so onRegFinish can dismiss the dialog that onRegPre
                        // opened.
                        private LoadingDialog regDialog;

						@Override
                        public void onRegMeapSuccess(boolean success, String msg) {
                            //推送相关
                            NSMeapSdk.hasPushTokenAndSend();

                            if (success) {
                                //成功注册
                                goNext();
                            } else {
                                final ConfirmDialog dialog = new ConfirmDialog(context, "",getString(R.string.dialog_register_failed));
                                dialog.setConfirmText(context.getString(R.string.dialog_register_button_cancel), new ConfirmDialog.ClickListenerInterface() {
                                    @Override
                                    public void doOperate() {
                                        dialog.dismiss();
                                        // Closing the failure dialog finishes the splash without
                                        // starting any next screen.
                                        AppManager.getAppManager().finishActivity(WelcomeActivity.this);
                                    }
                                });
                                // The dialog shows only if it isn't already up, the activity isn't
                                // finishing and the app is in the foreground; showing a dialog on
                                // a finishing activity's window can throw a BadTokenException.
                                if (!dialog.isShowing() && !((Activity) context).isFinishing() && AppUtil.isAppRunningForeground(context)) {
                                    dialog.show();
                                }
                            }
                        }

						@Override
						public void onRegPre() {
                            regDialog = new LoadingDialog(context,getString(R.string.dialog_registering));
                            regDialog.setCanceledOnTouchOutside(false);
                            // Touching outside won't close it, so it normally stays up until
                            // onRegFinish.
                            regDialog.show();
						}

						@Override
						public void onRegFinish() {
							// regDialog is null if onRegFinish comes without an earlier onRegPre;
							// the isShowing check avoids dismissing a dialog that is already gone.
							if (regDialog != null && regDialog.isShowing()) {
                                regDialog.dismiss();
                            }
						}
                    });
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending runnable and message stops registration from starting after the
        // screen is gone, for example when it closes within the 2 s delay.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    /**
     * 更新下载的状态
     */
    private void updateDownloadState() {
        NSMeapLogger.d("进入update downloadinfo");
        if (!isServiceRunning()) {//服务没有开启，将处于loading或started状态的应用置为状态stopped
            NSMeapLogger.d("下载服务没有启动");
            NSMeapDownloadHelper mInstance = null;
            mInstance = NSMeapDownloadHelper.getInstance(context, FilePathUtil.getDefaultDataBasePath(context));
            try {
                // Example: rows in LOADING or STARTED become STOPPED, while rows in any other
                // state are left alone, since no running service will carry those transfers on.
                String sql = "update DownloadInfo set m_state = ? where m_state = ? or m_state = ? ";

                Object[] bindArgs = {DataTransferThread.State.STOPPED.value(), DataTransferThread.State.LOADING.value(), DataTransferThread.State.STARTED.value()};
                mInstance.getWritableDatabase().execSQL(sql, bindArgs);
            } catch (Exception e) {
                // Failures are only printed, so the splash still goes on to registration if the
                // update fails.
                e.printStackTrace();
            }
        } else {
            // With the service running, rows keep their state and this only obtains the helper
            // instance.
            NSMeapDownloadHelper.getInstance(context, FilePathUtil.getDefaultDataBasePath(context));
        }

    }

    /**
     * 判断服务是不是运行
     *
     * @return
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services; the match is on the exact class-name
        // string, so moving or renaming that service class would make this report false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.alritro.nest.market.service.NSMeapDownLoadService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * 获取默然绑定租户的信息
     */
    private void getDefaultTenantInfo() {
        // If the asset can't be opened the exception is printed and the Properties stay empty, so
        // getProperty returns null for each key and null is stored.
        Properties pro = new Properties();
        try {
            InputStream is = getAssets().open("tenant_info.properties");
            pro.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 如果从配置文件读取到租户信息则保存住
        SPBindTenant.BindTenantSP.getInstance(context).setBindTenantId(pro.getProperty("tenantId"));
        SPBindTenant.BindTenantSP.getInstance(context).setBindTenantCompanyName(pro.getProperty("tenantCompanyName"));
        SPBindTenant.BindTenantSP.getInstance(context).setBindTenantContacter(pro.getProperty("tenantContacts"));
        bindTenant();
    }
    /**
     * 绑定命脉租户
     */
    private void bindTenant() {
        // -1 marks the bind as pending until the handler reports a result.
        SPBindTenant.BindTenantSP.getInstance(context).setBindTenant(-1);
        BindRequest.bindTenantDevice(context, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                // Example: what 3 stores 1, what 4 stores 0, and any other code leaves the pending
                // -1; every message then calls goNext.
                switch (message.what) {
                    case 3:// 绑定租户成功
                        SPBindTenant.BindTenantSP.getInstance(context).setBindTenant(1);
                        break;
                    case 4:// 绑定租户失败
                        // 绑定租户时出错
                        SPBindTenant.BindTenantSP.getInstance(context).setBindTenant(0);
                        break;
                    default:
                        break;
                }
                goNext();
                return false;
            }
        }), SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId());
    }

    /**
     * 去登录页面或者首页
     */
    private void goNext(){
        String username = NSIMService.getInstance(context).getAccountUser();
        String password = NSIMService.getInstance(context).getAccountPassword();
        Intent intent = new Intent();

        // All three stored values must be non-empty; if any one is missing the user goes to login
        // instead.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(NSIMService.getInstance(context).getNid())) {
            intent.setClass(this, MainActivity.class);
            // The extras carry the stored NID and mark this start as not through login and coming
            // from the welcome screen.
            intent.putExtra("user", NSIMService.getInstance(this).getNid());
            intent.putExtra("through_login", false);
            intent.putExtra("fromWel", "welcomeActivity");
        } else {
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("fromWel", "welcomeActivity");

        }
        AppManager.getAppManager().startActivity(this, intent, "");
        // finish() takes the splash off the back stack, so Back from the next screen doesn't
        // return here.
        finish();
    }

}
