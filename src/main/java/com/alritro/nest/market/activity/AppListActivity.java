/*
 * Shows the apps of one market category by placing a RecycleMarketCategoryFragment in the
 * container, and keeps the screen bound to NSMeapDownLoadService while it lives. The startAppList
 * helpers put the category id, an int title and, optionally, the hasframe flag into the intent.
 * onCreate binds the service first, then reads those extras and builds the fragment. The binder
 * arrives later through DownLoadServiceConnection. onDestroy unbinds the same connection bound in
 * onCreate.
 */
package com.alritro.nest.market.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.market.RecycleMarketCategoryFragment;
import com.alritro.nest.market.bean.AppTypeBean;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * 应用列表<br>
 * <p>
 * 功能描述:显示相关的app列表
 * </p>
 */

public class AppListActivity extends BasicActivity {
    /**
     * Extra keys shared by startAppList and onCreate; the writer and the reader must use the same
     * strings.
     */
    private static final String CATEGORYID = "categoryId";
    private static final String CATEGORY_NAME = "categoryname";

    /** 下载服务Intent */
    private Intent serviceIntent;

    /** 下载服务Binder */
    public NSMeapDownLoadService.DownloadBinder downloadBinder = null;
    /**
     * Public and created once per activity, so the same instance is passed to both bindService and
     * unbindService, as unbinding requires.
     */
    public DownLoadServiceConnection serviceConnection = new DownLoadServiceConnection();
    private TitleView mTitleView;

    /**
     * Stores the binder when the service connects. On an unexpected disconnect it stops all
     * downloads through the last binder it received.
     */
    private class DownLoadServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NSMeapLogger.d("download service ------" + service);
            // downloadBinder stays null until this callback runs after binding, so any code that
            // reads it must check for null.
            downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NSMeapLogger.e("意外停止，或者被杀线程时执行");
            NSMeapLogger.e("停止全部下载");
            // The binder is still null if the disconnect comes before any connect.
            if (null != downloadBinder) {
                downloadBinder.stopAllDownLoad();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding starts before the view and fragment are created, but it completes
        // asynchronously, so the binder is not available during onCreate.
        bindDownService();
        setContentView(R.layout.activity_market_app_list);
        String id = this.getIntent().getStringExtra(CATEGORYID);
        boolean hasFrame = this.getIntent().getBooleanExtra("hasframe_key",
                false);
        // -1 is the default when no title was put, and in that case the title bar keeps its layout
        // text.
        int name = this.getIntent().getIntExtra(CATEGORY_NAME, -1);
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        if (name != -1) {
            mTitleView.setTitle(name);
        }
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        AppTypeBean appTypeBean = new AppTypeBean();
        // Only the category id is set; the fragment gets everything else it uses from its own
        // arguments.
        appTypeBean.categoryId = id;
        // commitAllowingStateLoss lets the transaction go through even if the state was already
        // saved, at the cost of losing it if the activity is restored.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container,
                        RecycleMarketCategoryFragment.newInstance(appTypeBean,
                                hasFrame)).commitAllowingStateLoss();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the bindService in onCreate; without it the connection would outlive the
        // activity.
        unbindService(serviceConnection);
    }

    /** 绑定服务 */
    private void bindDownService() {
        // Called before binding, and the returned manager is not used here.
        NSMeapRMADEAppManager.getManager(this);
        serviceIntent = new Intent(this, NSMeapDownLoadService.class);
        //注册下载服务
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * <p>
     * 功能描述:启动该Activity的静态方法
     * </p>
     * 参数说明 : @param activity activity.this
     * 参数说明 : @param cid id
     * 参数说明 : @param cname Name
     */
    public static void startAppList(Activity activity, String cid, int cname) {
        // This variant does not put hasframe_key, so onCreate reads its default, false.
        Intent intent = new Intent(activity, AppListActivity.class);
        intent.putExtra(CATEGORYID, cid);
        intent.putExtra(CATEGORY_NAME, cname);
        AppManager.getAppManager().startActivity(activity, intent, "");
    }

    public static void startAppList(Activity activity, String cid, int cname,
            boolean hasFrame) {
        Intent intent = new Intent(activity, AppListActivity.class);
        intent.putExtra(CATEGORYID, cid);
        intent.putExtra(CATEGORY_NAME, cname);
        intent.putExtra("hasframe_key", hasFrame);
        AppManager.getAppManager().startActivity(activity, intent, "");
    }
}
