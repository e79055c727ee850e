/*
 * Lets the user decide whether one market app appears in "My apps" and lets them uninstall it.
 * onCreate takes the AppBean from a Serializable extra and prefers the database row with the same
 * key, so the switch shows the stored isShow value. Each switch change updates both the in-memory
 * bean and the database. Uninstall is chosen by technology type: "3" removes a local main.xml and
 * the record, "4" removes only the record, and other types open the system uninstaller if
 * installed, otherwise remove the record. Each successful record removal unregisters the app and
 * broadcasts action_reg_delete. onRestart closes the screen once the package is gone, for example
 * after returning from the system uninstaller.
 */
package com.alritro.nest.market.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.market.utils.FileSafeDelete;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.io.File;

/**
 * <p>
 * 功能描述:应用设置
 * </p>
 */
public class MarketAppSettingsActivity extends BasicActivity implements
        View.OnClickListener {

    private TitleView mTitleView;
    /** 是否在"我的应用"中显示 */
    private Switch button_switch;
    /** 卸载应用 */
    private Button button_uninstall;
    /**
     * Current settings of the app being edited: the copy from the extra, replaced by the database
     * row when one exists.
     */
    private AppBean appBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_app_settings);

        if (null != this.getIntent() && this.getIntent().getExtras() != null
                && this.getIntent().getExtras().getSerializable("AppBean") != null) {
            appBean = (AppBean) this.getIntent().getExtras()
                    .getSerializable("AppBean");

            // A row is looked up by app key; if none is found, the extra's copy is used as it is.
            AppBean temBean = AppBeanDao.getAppBean(this, appBean.getAppKey());
            if (temBean != null) {
                appBean = temBean;
            }
        }

        button_switch = (Switch) findViewById(R.id.button_switch);
        // Only 1 means shown; any other value unchecks the switch. The state is set before the
        // listener is attached, so the initial value triggers no toast or database write.
        if (appBean.getIsShow() == 1) {
            button_switch.setChecked(true);
        } else {
            button_switch.setChecked(false);
        }
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setTitle("应用设置");
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        // 开关
        button_switch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            NSMeapToast.showToast(
                                    MarketAppSettingsActivity.this,
                                    "显示在\"我的应用\"中");

                            // The bean and the stored row are updated together, so later reads of
                            // appBean match the database.
                            appBean.setIsShow(1);
                            AppBeanDao
                                    .changeShow(MarketAppSettingsActivity.this,
                                            appBean.getAppKey(), 1);

                        } else {
                            NSMeapToast.showToast(
                                    MarketAppSettingsActivity.this,
                                    "不显示在\"我的应用\"中");

                            appBean.setIsShow(0);
                            AppBeanDao
                                    .changeShow(MarketAppSettingsActivity.this,
                                            appBean.getAppKey(), 0);
                        }

                    }
                });
        // 卸载按钮
        button_uninstall = (Button) findViewById(R.id.button_uninstall);
        button_uninstall.setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back to this screen, for example from the system uninstall
        // dialog; if the package is no longer installed the screen closes.
        if (!AppInstalledUtil.isAppInstalled(this.getActivity(),
                appBean.getAppKey())) {
            AppManager.getAppManager().finishActivity();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_uninstall:

                // 卸载
                NSMeapLogger.i("appBean.getTechnologyType() :: "
                        + appBean.getTechnologyType());
                NSMeapLogger.i("appBean.getAppKey() :: "
                        + appBean.getAppKey());

                // For types "3" and "4" unInstallApp finishes its work before returning; for
                // others it may only open the system dialog. Only type "3" closes the screen here,
                // while packaged apps wait for the check in onRestart.
                unInstallApp(this, appBean);
                if ("3".equals(appBean.getTechnologyType())) {
                    AppManager.getAppManager().finishActivity();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 
     * <p>
     * 功能描述:卸载应用
     * </p>
     * 参数说明 : @param context
     * 参数说明 : @param appBean 返回值说明 : void
     */
    public static void unInstallApp(Context context, AppBean appBean) {
        // A null bean does nothing.
        if (null != appBean) {
            // Type "3" apps have a local main.xml; after deleting it the database record is
            // removed, and that result is reused so the broadcast and toast still happen.
            if ("3".equals(appBean.getTechnologyType())) {
                // Set when the file branch has already deleted the record, so the condition below
                // does not try a second deletion.
                boolean recordDeleted = false;
                // 删除文件
                if (AppInstalledUtil.isAppInstalled(context,
                        appBean.getAppKey(), "main.xml")) {
                    // The file name is appended directly, so this relies on getFilePath returning
                    // a path that ends with a separator.
                    String localFilePath = AppBeanOperate.getFilePath(context,
                            appBean.getAppKey()) + "main.xml";
                    File file = new File(localFilePath);
                    if (file.exists()) {
                        FileSafeDelete.deleteFile(file);

                        // Checking exists again confirms the file is gone; the record is removed
                        // only after the file is confirmed deleted.
                        if (!file.exists()) {
                            recordDeleted = deleteMyAppFromDatabase(context, appBean);
                        }
                    }
                }

                // 删除数据库记录
                if (recordDeleted || deleteMyAppFromDatabase(context, appBean)) {
                    // 删除应用
                    Intent delete_intent = new Intent();
                    // Sent only after the record deletion succeeded; receivers get the app key to
                    // drop the app.
                    delete_intent.setAction("action_reg_delete");
                    delete_intent.putExtra("appkey", appBean.getAppKey());
                    context.sendBroadcast(delete_intent);
                    // 卸载成功
                    NSMeapToast.showToast(context, "卸载完成");
                }
            }
            else if ("4".equals(appBean.getTechnologyType())) {
                // Type "4" has no local file to remove, so only the record is deleted.
                if (deleteMyAppFromDatabase(context, appBean)) {
                    // 删除应用
                    Intent delete_intent = new Intent();
                    delete_intent.setAction("action_reg_delete");
                    delete_intent.putExtra("appkey", appBean.getAppKey());
                    context.sendBroadcast(delete_intent);

                    // 卸载成功
                    NSMeapToast.showToast(context, "卸载完成");
                }
            } else {
                // 删除apk安装包
                if (AppInstalledUtil.isAppInstalled(context,
                        appBean.getAppKey())) {
                    // 跳转到官方卸载
                    Intent uninstall_intent = new Intent();
                    // Opens the system uninstaller with the app key used as the package name. The
                    // record is not deleted on this path, and the screen is closed later by
                    // onRestart.
                    uninstall_intent.setAction(Intent.ACTION_DELETE);
                    uninstall_intent.setData(Uri.parse("package:" + appBean
                            .getAppKey()));
                    context.startActivity(uninstall_intent);
                } else {
                    // No installed package exists, so only the record is cleaned up, with the same
                    // broadcast and toast as the other types.
                    if (deleteMyAppFromDatabase(context, appBean)) {
                        Intent delete_intent = new Intent();
                        delete_intent.setAction("action_reg_delete");
                        delete_intent.putExtra("appkey", appBean.getAppKey());
                        context.sendBroadcast(delete_intent);
                        // 卸载成功
                        NSMeapToast.showToast(context, "卸载完成");
                    }
                }
            }

        }

    }

    /**
     * 
     * <p>
     * 功能描述:发送 action_reg_unlegal 广播
     * </p>
     * 参数说明 : @param context
     * 参数说明 : @param appBean 返回值说明 : void
     */
    public static void unLegalApp(Context context, AppBean appBean) {
        // Only broadcasts the app key under action_reg_unlegal; it changes no database rows and
        // needs a non-null bean.
        Intent delete_intent = new Intent();
        delete_intent.setAction("action_reg_unlegal");
        delete_intent.putExtra("appkey", appBean.getAppKey());
        context.sendBroadcast(delete_intent);
    }

    /**
     * 
     * <p>
     * 功能描述:删除数据库记录，成功后注销应用
     * </p>
     * 参数说明 : @param context
     * 参数说明 : @param appBean 返回值说明 : boolean
     */
    public static boolean deleteMyAppFromDatabase(Context context,
            AppBean appBean) {
        // The app is unregistered only when the row was deleted. The DAO's result is returned
        // unchanged, so callers send the broadcast and toast only on success.
        boolean is_success = AppBeanDao.deleteByKey(context,
                appBean.getAppKey());
        if (is_success) {
            if (null != appBean) {
                AppBeanOperate.appUnReg(appBean.getAppKey(), context);
            }
        }
        return is_success;
    }

    /**
     * Deletes depth first: a file is removed directly, while a directory has its children removed
     * recursively before itself, because File.delete does not remove a directory that still has
     * entries. The results of delete are not checked.
     */
    private static void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            File[] childFiles = file.listFiles();
            // listFiles() returns null for a missing path or on I/O error
            if (childFiles != null) {
                for (File childFile : childFiles) {
                    deleteFile(childFile);
                }
            }
            file.delete();
        }
    }
}
