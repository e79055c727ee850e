/*
 * Shows one park company passed in the launching intent and offers a single button to join it or
 * leave it. initButton derives state from two stored values, the pending apply id and the bound
 * tenant id, and labels and enables the button from that state. The click listener reads the same
 * state to choose the join or exit confirmation. Confirming calls apply or exit, which post a
 * request and, on success, rewrite the stored ids; the response handler then messages the
 * main-thread handler, which dismisses the loading dialog and, for code 100, recomputes the
 * button. A receiver that is registered only between onResume and onPause also recomputes the
 * button on a user status broadcast.
 */
package com.alritro.nest.contacts.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.contacts.model.CompanyBean;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;
import com.alritro.util.OwnShareUtil;

import org.apache.http.Header;

/** 园区中的公司详情
 *
 */
public class CompanyDetailActivity extends BasicActivity {
    private TitleView mTitleView;
    private ImageView mIcon;
    private TextView mName;
    private TextView mAddress;
    private TextView mDes;
    private Button mSubmit;
    private CompanyBean companyBean;
    /**
     * Non-null only while registered: onResume creates and registers it, and onPause unregisters
     * it and sets it back to null, so the null checks keep it from being registered twice.
     */
    private UserStatusChangeReceiver receiver;
    /**
     * 当前状态    
     * -1初始化状态
     * 0:无关联公司
     * 1:未审核
     * 2:已关联
     */
    private int state = -1;
    private DisplayImageOptions options;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_company_detail);
        // Precondition: the intent must carry a CompanyBean under "company", because initView,
        // initButton, apply and exit all dereference it.
        companyBean = (CompanyBean) getIntent().getSerializableExtra("company");
        
        // The same default icon covers loading, failure and an empty URI, so the logo view is
        // never blank while the image is fetched; bitmaps are cached in memory and on disk and
        // drawn with corner radius 10.
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.default_company_icon)
        .showImageOnFail(R.drawable.default_company_icon)
        .showImageOnLoading(R.drawable.default_company_icon)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(10))
        .build();
        
        // Runs after companyBean and options are set, because initView reads both.
        initView();
    }

    private void initView() {
        mTitleView = (TitleView)findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.company_detail);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        
        mIcon = (ImageView)findViewById(R.id.company_detail_icon);
        // UcManager turns the logo token into a download URL, and the image loader fills mIcon
        // asynchronously with the options built in onCreate.
        ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(this, companyBean.getLogoToken()), mIcon, options);
        mName = (TextView)findViewById(R.id.company_detail_name);
        mName.setText(companyBean.getTenantName());
        mAddress = (TextView)findViewById(R.id.company_detail_address);
        mAddress.setText(companyBean.getTenantAddress());
        mDes = (TextView)findViewById(R.id.company_detail_des);
        mDes.setText(companyBean.getTenantDesc());
        mSubmit = (Button)findViewById(R.id.company_detail_exit);
        // Sets state and the button label before the click listener exists, so the first click
        // already sees a computed state of 0, 1 or 2 rather than -1.
        initButton();
        
        mSubmit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // State 0 (no bound tenant, no pending application) leads to the join confirmation
                // and every other state leads to the exit confirmation; while the button is
                // enabled, the else branch is reached only in state 2 for the bound company.
                if (state == 0) {
                    final ConfirmDialog dialog = new ConfirmDialog(CompanyDetailActivity.this, "", getString(R.string.apply_to_added_company_confirm));
                    dialog.setConfirmText(getString(R.string.confirm), new ConfirmDialog.ClickListenerInterface() {
                        
                        @Override
                        public void doOperate() {
                            // apply shows the loading dialog itself; the confirmation dialog is
                            // closed right away without waiting for the request.
                            apply();
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancleText(getString(R.string.cancel), new ConfirmDialog.ClickListenerInterface() {
                        
                        @Override
                        public void doOperate() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog(CompanyDetailActivity.this, "", getString(R.string.apply_to_exit_company_confirm));
                    dialog.setConfirmText(getString(R.string.confirm), new ConfirmDialog.ClickListenerInterface() {
                        
                        @Override
                        public void doOperate() {
                            exit();
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancleText(getString(R.string.cancel), new ConfirmDialog.ClickListenerInterface() {
                        
                        @Override
                        public void doOperate() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }
    
    private void initButton() {
        // Examples: apply id "" and bound id "000" give 0; apply id "" and bound id "T7" give 2;
        // any non-empty apply id gives 1 whatever the bound id. "000" is the value exit stores for
        // no bound tenant.
        state = TextUtils.isEmpty(OwnShareUtil.getInstance(this).getApplyTelentId())?("000".equals(SPBindTenant.BindTenantSP.getInstance(this).getBindTenantId())?0:2):1;
        
        switch (state) {
        case 0:
            mSubmit.setText(getString(R.string.apply_to_added_company));
            break;
        case 1:
            // A pending application blocks the others: the applied company shows in-review, any
            // other company shows the join label, and both are disabled.
            if (OwnShareUtil.getInstance(this).getApplyTelentId().equals(companyBean.getId())) {
                mSubmit.setText(getString(R.string.in_review));
            } else {
                mSubmit.setText(getString(R.string.apply_to_added_company));
            }
            mSubmit.setEnabled(false);
            break;
        case 2:
            // Only the bound company offers exit; any other company shows the join label disabled,
            // since only one bound tenant id is stored.
            if (SPBindTenant.BindTenantSP.getInstance(this).getBindTenantId().equals(companyBean.getId())) {
                mSubmit.setText(getString(R.string.apply_to_exit_company));
            } else {
                mSubmit.setText(getString(R.string.apply_to_added_company));
                mSubmit.setEnabled(false);
            }
            break;
        }
    }
    
    /**
     * Posts joinTenant with the SSO ticket and this company's id. On success it stores the company
     * id as the pending apply id, so the next initButton yields state 1 with the in-review label;
     * the bound tenant id is not touched.
     */
    private void apply() {
        showDialogLoading(this);
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setUrl(UcManager.getInstance(this).getRequestUrl());
        
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get(UcManager.INTERFACE));
        head.setMethod(StringEndpoint.get("joinTenant"));
        
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("ssoTicket", NSIMService.getInstance(this).getSSoTicket());
        body.putParameter("tenantId", companyBean.getId());
        
        NSMeapHttpClient client = new NSMeapHttpClient(this);
        try {
            client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest,this) {
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapToast.showToast(mContext, mContext.getString(R.string.apply_success));
                    OwnShareUtil.getInstance(mContext).setApplyTelentId(companyBean.getId());
                    
                    // Message 100 makes the handler dismiss the loading dialog and recompute the
                    // button from the id just stored.
                    handler.sendEmptyMessage(100);
                }
                
                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    NSMeapToast.showToast(mContext, mContext.getString(R.string.apply_failed));
                    
                    // Message 101 only dismisses the loading dialog; the stored ids and the button
                    // stay as they were.
                    handler.sendEmptyMessage(101);
                }
            });
        } catch (Exception e) {
            // If post throws, the error is only logged and no message reaches the handler.
            e.printStackTrace();
        }
    }
    
    /**
     * Sends outTenant for this company. On success the stored apply id is cleared and the bound
     * tenant id becomes "000" (none).
     */
    private void exit() {
        // Unlike apply, no loading dialog is shown here, but the handler still calls dismiss when
        // either response message arrives.
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setUrl(UcManager.getInstance(this).getRequestUrl());
        
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get(UcManager.INTERFACE));
        head.setMethod(StringEndpoint.get("outTenant"));
        
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("ssoTicket", NSIMService.getInstance(this).getSSoTicket());
        body.putParameter("tenantId", companyBean.getId());
        
        NSMeapHttpClient client = new NSMeapHttpClient(this);
        try {
            client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest,this) {
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapToast.showToast(mContext, mContext.getString(R.string.exit_success));
                    // An empty apply id and a bound tenant id of "000" make the state 0.
                    OwnShareUtil.getInstance(mContext).setApplyTelentId("");
                    SPBindTenant.BindTenantSP.getInstance(mContext).setBindTenantId("000");
                    
                    // With the ids reset, initButton computes state 0 and this company's button
                    // switches to the join label.
                    handler.sendEmptyMessage(100);
                }
                
                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    NSMeapToast.showToast(mContext, mContext.getString(R.string.exit_failed));
                    
                    handler.sendEmptyMessage(101);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Created by a field initializer while the activity is built on the main thread, so it uses
     * the main looper and handleMessage may update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, both 100 and 101, before the switch.
            dismissDialogLoading();
            switch (msg.what) {
            case 100:
                initButton();
                break;
            }
        };
    };
    
    @Override
    protected void onPause() {
        super.onPause();
        // 取消登录广播接受者
        if (receiver != null) {
            // Pairs with registration in onResume, so status broadcasts are handled only while
            // this screen is in the foreground.
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册登录广播接受者
        if (receiver == null) {
            receiver = new UserStatusChangeReceiver();
            // Uses the action constant from CompanyListActivity, so both screens react to the same
            // broadcast.
            registerReceiver(receiver, new IntentFilter(CompanyListActivity.USER_STATUS_CHANGE_ACTION));
        }
    }
    
    /**
     * 登陆删除时注册广播接收者
     */
    class UserStatusChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context content, Intent intent) {
            // Re-reads the stored ids, so a status change made elsewhere updates the button
            // without reloading the screen.
            initButton();
        }

    }
}
