/*
 * Shows an About screen with the app name and version and a logo. It prefers the portal name and
 * logo cached for the bound tenant in the "imusername" preferences, and falls back to the app name
 * and a bundled icon. The title bar's back icon closes the screen through AppManager. Three
 * buttons open the function introduction, feedback and version-check screens, each started through
 * AppManager with the current title passed along.
 */
package com.alritro.nest.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.market.utils.ImageOptions;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * Description：关于园区Activity类<br>
 */
public class AboutAppActivity extends BasicActivity implements
        View.OnClickListener {

    private TextView text_version;
    private TitleView mTitleView;
    private ImageView image;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_about_app);
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_about_park);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });

        text_version = (TextView) findViewById(R.id.text_version);
        // This text is placeholder only; both branches below overwrite it.
        text_version.setText(getString(R.string.text_mobile_company));
        image = (ImageView) findViewById(com.cjj.R.id.image);
        // This is the same file SharePreferenceUtil uses, but the keys read here are prefixed by
        // the bound tenant id rather than a user id.
        sp = getSharedPreferences("imusername", Context.MODE_PRIVATE);
        // The key is "portalName" followed by the tenant id, and a missing entry yields an empty
        // string, which selects the fallback below.
        String name = sp.getString("portalName" + SPBindTenant.BindTenantSP.getInstance(this).getBindTenantId(), "");
        String logo = sp.getString("logo" + SPBindTenant.BindTenantSP.getInstance(this).getBindTenantId(), "");
        if (!TextUtils.isEmpty(name)) {
            // The version text is appended directly to the portal name, with the current version
            // name filled into the text_version format.
            text_version.setText(name + getString(R.string.text_version, AppUtil.getAppVersionName(this)));
        } else {
            text_version.setText(getString(com.cjj.R.string.app_name) + getString(R.string.text_version, AppUtil.getAppVersionName(this)));
        }
        if (!TextUtils.isEmpty(logo)) {
            // A remote logo is loaded by Universal Image Loader using the shared About options, so
            // the image may appear after the screen shows.
            ImageLoader.getInstance().displayImage(logo, image, ImageOptions.getAboutImageOP());
        } else {
            image.setImageResource(R.mipmap.icon_settings_about_logo);
        }

        findViewById(R.id.button_function_introduces).setOnClickListener(this);
        findViewById(R.id.button_app_feedback).setOnClickListener(this);
        findViewById(R.id.button_app_update).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id to one of the three buttons registered in onCreate; any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.button_function_introduces:
                //应用功能介绍
                Intent functionIntent = new Intent(AboutAppActivity.this, AppFunctionIntroduction.class);
                // The current title is passed to AppManager along with the intent for the next
                // screen.
                AppManager.getAppManager().startActivity(this, functionIntent, mTitleView.getTitle());
                break;

            case R.id.button_app_feedback:
                //应用反馈
                Intent feedbackIntent = new Intent(AboutAppActivity.this, FeedbackActivity.class);
                AppManager.getAppManager().startActivity(this, feedbackIntent, mTitleView.getTitle());
                break;

            case R.id.button_app_update:
                //检测新版本
                Intent checkVersionIntent = new Intent(AboutAppActivity.this, CheckVersionActivity.class);
                AppManager.getAppManager().startActivity(this, checkVersionIntent, mTitleView.getTitle());
                break;

            default:
                break;
        }


    }

}
