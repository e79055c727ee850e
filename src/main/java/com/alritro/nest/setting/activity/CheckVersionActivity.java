/*
 * Shows the app's name, version and logo, asks the server whether a newer Android package exists,
 * and lets the user download it. checkVersion sends the request through PortalUpdateRequest with
 * mHandler as the reply target. Message 100 carries the response to hasNewVersion, and message 101
 * goes straight to setLast. hasNewVersion stores the parsed PortalBean, which the download button
 * later reads for the package URL, and then either switches the screen to the update state or
 * calls setLast. The check runs once when the screen is created and again when the check button is
 * tapped, unless FastClick flags the tap as too fast.
 */
package com.alritro.nest.setting.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.device.DeviceUtil;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.market.bean.PortalBean;
import com.alritro.nest.market.net.PortalUpdateRequest;
import com.alritro.nest.market.net.json.AppPortalJson;
import com.alritro.nest.market.service.APKDownThreadManager;
import com.alritro.nest.market.service.ServiceUIGuard;
import com.alritro.nest.market.utils.FastClick;
import com.alritro.nest.market.utils.ImageOptions;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * 设置页面版本检查提醒页面
 */
public class CheckVersionActivity extends BasicActivity {
    private TextView text_version_checking, text_version_result, text_version;
    private Button button_app_update, button_app_download;
    private TitleView mTitleView;
    /**
     * Preferences file named imusername, read for the portal name and logo under keys that end
     * with the bound tenant id.
     */
    private SharedPreferences sp;
    /**
     * Set by hasNewVersion from the server response, and this class makes the download button
     * visible only after it has been set.
     */
    private PortalBean portalBean;
    /**
     * Built with this activity as a field initializer and reused by every checkVersion call.
     */
    PortalUpdateRequest update = new PortalUpdateRequest(this);
    private ImageView image;
    private WebView text_update_info;
    /**
     * Tenant-specific portal name, kept so hasNewVersion can rebuild the version line with the
     * same prefix; an empty value means the app name from resources is used instead.
     */
    String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_check_version);
        mTitleView = (TitleView) this.findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.button_app_update);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        text_version = (TextView) findViewById(R.id.text_version);
        button_app_download = (Button) findViewById(R.id.button_app_download);
        button_app_update = (Button) findViewById(R.id.button_app_update);
        text_version_result = (TextView) findViewById(R.id.text_version_result);
        text_version_checking = (TextView) findViewById(R.id.text_version_checking);
        text_update_info = (WebView) findViewById(R.id.text_update_info);
        image = (ImageView) findViewById(com.cjj.R.id.image);
        sp = this.getSharedPreferences("imusername",
                Context.MODE_PRIVATE);
        // Both keys append the bound tenant id, so a different bound tenant reads a different name
        // and logo, and a missing key yields an empty string.
        name = sp.getString(
                "portalName"
                        + SPBindTenant.BindTenantSP.getInstance(this).getBindTenantId(), "");
        String logo = sp.getString("logo" + SPBindTenant.BindTenantSP.getInstance(this).getBindTenantId(), "");
        // 显示自己的版本号

        if (!TextUtils.isEmpty(name)) {
            // The prefix is the portal name when one is stored, otherwise the app name. The number
            // shown is the installed version until hasNewVersion replaces it with the server's
            // version.
            text_version.setText(name
                    + getString(R.string.text_version,
                            AppUtil.getAppVersionName(this)));
        } else {
            text_version.setText(getString(com.cjj.R.string.app_name)
                    + getString(R.string.text_version,
                            AppUtil.getAppVersionName(this)));
        }
        // An empty logo falls back to the bundled icon instead of calling ImageLoader.
        if (!TextUtils.isEmpty(logo)) {
            ImageLoader.getInstance().displayImage(logo,image, ImageOptions.getLauncherImageOP());
        } else {
            image.setImageResource(R.mipmap.icon_settings_about_logo);
        }
        button_app_download.setOnClickListener(this);
        button_app_update.setOnClickListener(this);

        // 自动检测
        checkVersion();
    }

    /**
     * Handles the replies PortalUpdateRequest posts for checkVersion. For message 100 the checking
     * text is swapped for the result area first, and then hasNewVersion decides which state the
     * screen ends in.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 100:
                text_version_result.setVisibility(View.VISIBLE);
                text_version_checking.setVisibility(View.GONE);
                text_update_info.setVisibility(View.VISIBLE);
                hasNewVersion(msg);
                break;
            case 101:
                setLast();
                break;
            default:
                break;
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_app_update:
            // 检查新版本
            if (!FastClick.isFast()) {
                // Taps that FastClick reports as too fast are ignored, so repeated taps do not
                // each send a request.
                checkVersion();
            }
            break;
        case R.id.button_app_download:
            // getAndroid() supplies the download URL. The button is disabled right after so the
            // same download is not started twice from this screen.
            startDownload(portalBean.getAndroid());
            button_app_download.setEnabled(false);
            break;
        default:
            break;
        }

    }

    /**
     * 检查版本
     */
    private void checkVersion() {
        // 没网络提醒
        if (NSMeapNetWorkUtil.isNetworkConnected(this)) {
            // The result text, update notes and both buttons are hidden while the request is
            // pending, so only the checking text shows until mHandler replies.
            text_version_checking.setVisibility(View.VISIBLE);
            text_update_info.setVisibility(View.GONE);
            text_version_result.setVisibility(View.INVISIBLE);
            button_app_update.setVisibility(View.GONE);
            button_app_download.setVisibility(View.GONE);
            // The request argument depends on the size DeviceUtil reports: a size above 6.0 sends
            // "3", otherwise "2" is sent, so a size of exactly 6.0 falls into the second case.
            double size = DeviceUtil.getTabletSize(this);
            if (size > 6.0) {
                update.checkVersion(mHandler, "3");
            } else {
                update.checkVersion(mHandler, "2");
            }
        } else {
            // 网络提醒
            NSMeapToast.showToast(this, R.string.check_net_frist);
        }
    }

    private void startDownload(String url) {
        // Passes the URL and the app's default download directory to ServiceUIGuard, which starts
        // the package download.
        ServiceUIGuard.getImpl().startDownLoadAPKByUrl(this, url,
                FilePathUtil.getDefaultDownLoadPath(this));
    }

    private boolean isLoading(String url) {
        // True only when APKDownThreadManager reports the download for this URL as running. A
        // download already in progress therefore keeps the button disabled.
        return APKDownThreadManager.getState(url) == APKDownThreadManager.IS_RUNING;
    }

    private void hasNewVersion(Message msg) {
        try {
            // 服务器回应更新信息，显示出更新信息
            if (msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse nsMeapHttpResponse = (NSMeapHttpResponse) msg.obj;
                DataBean resultBean = nsMeapHttpResponse.getBody()
                        .getResponseBean();
                if (resultBean != null) {
                    NSMeapLogger.i("resultBean::  " + resultBean.toJson());
                    portalBean = AppPortalJson
                            .getPortalBean(resultBean);
                    NSMeapLogger.d("info......" + portalBean.getAndroid() + ","
                            + portalBean.getPortalDesc());

                    // getPackageInfo can throw NameNotFoundException, which the outer catch turns
                    // into a setLast call.
                    PackageInfo packageInfo = getPackageManager()
                            .getPackageInfo(getPackageName(), 0);
                    String packageVersion = packageInfo.versionName;

                    // An update is offered only when the server version is non-empty and
                    // compareVersion returns a positive value. A zero or negative result falls
                    // through to setLast.
                    if (!TextUtils.isEmpty(portalBean.getAndroidVersion())
                            && MyAppUtil.compareVersion(
                                    portalBean.getAndroidVersion(),
                                    packageVersion) > 0) {

                        text_version_result.setText(R.string.version_need_update);
                        button_app_download.setVisibility(View.VISIBLE);
                        button_app_update.setVisibility(View.GONE);
                        // 设置显示方式
                        text_update_info.getSettings().setDefaultTextEncodingName(
                                "UTF-8");
                        // The notes are passed as UTF-8 text with no base URL, so non-ASCII
                        // text, a percent sign or a hash in them is shown as written.
                        text_update_info.loadDataWithBaseURL(null, portalBean.getUpdateInfo(), "text/html", "utf-8", null);
                        // If a download for this URL is already running, the button is shown but
                        // disabled.
                        if (isLoading(portalBean.getAndroid())) {
                            button_app_download.setEnabled(false);
                        }
                        // The version line now shows the server's version, using the same
                        // name-or-app-name prefix rule as onCreate.
                        if (!TextUtils.isEmpty(name)) {
                            text_version.setText(name
                                    + getString(R.string.text_version,
                                            portalBean.getAndroidVersion()));
                        } else {
                            text_version.setText(getString(com.cjj.R.string.app_name)
                                    + getString(R.string.text_version,
                                            portalBean.getAndroidVersion()));
                        }

                    } else {
                        // 没有版本更新
                        setLast();
                    }
                } else {
                    NSMeapLogger.i("resultBean is null.");
                    setLast();
                }
            } else {
                setLast();
            }
        } catch (Exception e) {
            e.printStackTrace();
            setLast();
        }
    }

    /**
     * 已经装在最新版本APK
     */
    private void setLast() {
        // 如果装的包和服务器端相同更新清掉
        NSIMService.getInstance(this).setForceUpdateApp(false);
        // Used for every outcome except an offered update, including message 101 and all error
        // paths. Besides clearing the forced-update flag, it brings back the check button so the
        // user can check again.
        text_version_result.setVisibility(View.VISIBLE);
        text_version_checking.setVisibility(View.GONE);
        text_update_info.setVisibility(View.GONE);
        button_app_update.setVisibility(View.VISIBLE);
        button_app_download.setVisibility(View.GONE);
        text_version_result.setText(R.string.version_is_last);

    }

    /**
     * Reports whether the system download provider package is enabled. Any of the three disabled
     * states, or an exception such as the package not being found, yields false, while the other
     * states yield true.
     */
    private static boolean canDownloadState(Context ctx) {
        try {
            int state = ctx.getPackageManager()
                    .getApplicationEnabledSetting("com.android.providers.downloads");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
