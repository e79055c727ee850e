/*
 * Lets the user look up a tenant by a typed alias, shows its name, contact and status, and then
 * binds the device to that tenant. onCreate fills the tenant panel from values already saved
 * through SPBindTenant. The confirm button sends a lookup through BindRequest, and the next button
 * sends a bind request for the looked-up tenant's id. Replies come back on the shared handler as
 * message codes 1 to 4 and are routed to handleSuccess or handleFailure. The tenantBean field
 * links these steps: a successful lookup sets it, and both the bind request and the saving of the
 * bind result read it.
 */
package com.alritro.nest.bind.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.TenantBean;
import com.alritro.nest.bind.net.BindRequest;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.bind.net.json.TenantJson;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * 绑定租户<br>
 *     实现租户的绑定
 */

public class BindTenantActivity extends BasicActivity {
    /**
     * 租户标识
     */
    private EditText tenantAlias;
    /**
     * Stays null until a lookup reply parses to a tenant; while it is null the next button sends
     * nothing and a bind reply saves nothing.
     */
    private TenantBean tenantBean;
    private Context context;
    private TextView button_tenant_next;
    //租户信息
    private TextView tenant_name, tenant_contact, tenant_status;
    //租户是否有效
    private LinearLayout layout_tenant_valid, layout_tenant_invalid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_tenant);
        context = this;

        //标题栏
        TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(getResources().getString(R.string.title_bind_tenant));

        //租户编号
        tenantAlias = (EditText) findViewById(R.id.tenantId);
        findViewById(R.id.button_tenant_confirm).setOnClickListener(this);
        //租户信息
        layout_tenant_valid = (LinearLayout) findViewById(R.id.layout_tenant_valid);
        tenant_name = (TextView) findViewById(R.id.tenant_name);
        // Before any lookup the panel shows the previously saved company name and contact, and the
        // status text is set to valid whatever the stored bind flag holds.
        tenant_name.setText(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantCompanyName());
        tenant_contact = (TextView) findViewById(R.id.tenant_contact);
        tenant_contact.setText(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantContacter());
        tenant_status = (TextView) findViewById(R.id.tenant_status);
        tenant_status.setText(R.string.text_tenant_status_valid);
        //租户不存在
        layout_tenant_invalid = (LinearLayout) findViewById(R.id.layout_tenant_invalid);
        //下一步
        button_tenant_next = (TextView) findViewById(R.id.button_tenant_next);
        button_tenant_next.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_tenant_confirm:
                // With no connection, only a toast is shown and no request is sent.
                if (Tools.isConnect(context)) {
                    String tenantAlias = this.tenantAlias.getText().toString().trim();
                    // The alias is trimmed first, so input made only of spaces counts as empty and
                    // stops here.
                    if (TextUtils.isEmpty(tenantAlias)) {
                        NSMeapToast.showToast(context, R.string.toast_tenant_name_input_none);
                        return;
                    }

                    // The handler receives the reply, which the handler's cases treat as code 1
                    // for a found tenant and 2 for a failure; after sending, the soft keyboard is
                    // hidden from the focused view.
                    BindRequest.getTenant(context, handler, tenantAlias);

                    /* 隐藏软键盘 */
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(
                                    getActivity().getCurrentFocus()
                                            .getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    NSMeapToast.showToast(context, R.string.no_useable_network);
                }
                break;
            case R.id.button_tenant_next:
                //提交绑定租户
                if(tenantBean!=null){
                    // The bind uses the id from the last successful lookup rather than whatever is
                    // in the input field now; the handler's cases treat its reply as code 3 or 4.
                    BindRequest.bindTenantDevice(context,handler,tenantBean.getTenantId());
                }

                break;
        }
    }

    /**
     * handler实例对象
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Lookup and bind replies share the same success and failure methods; handleSuccess
            // switches on msg.what again to tell code 1 apart from code 3.
            switch (msg.what) {
                case 1://查询租户成功
                    handleSuccess(context, msg);
                    break;
                case 2://查询租户失败
                    handleFailure(msg);
                    break;
                case 3://提交绑定成功
                    handleSuccess(context, msg);
                    break;
                case 4://提交绑定失败
                    handleFailure(msg);
                    break;
            }
            return false;
        }
    });

    /**
     * 请求返回成功
     *
     * @param context
     * @param msg
     */
    private void handleSuccess(Context context, Message msg) {
        // A non-null response bean is handled by request type, while a null one only logs the
        // error bean. Any exception thrown inside, for example while parsing, is caught and
        // printed, so the views stay as they were.
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {

                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = httpResponse.getBody().getResponseBean();

                    if (dataBean != null) {
                        switch (msg.what) {
                            case 1://查询租户
                                // The field is assigned before the view update is queued, and the
                                // Runnable reads the field when it runs, so a lookup that parses
                                // to null leaves every view unchanged.
                                tenantBean = TenantJson.getTenantBean(context, dataBean);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (tenantBean == null) {
                                            return;
                                        }
                                        button_tenant_next.setVisibility(View.VISIBLE);
                                        layout_tenant_valid.setVisibility(View.VISIBLE);
                                        layout_tenant_invalid.setVisibility(View.GONE);
                                        tenant_name.setText(tenantBean.getTenantName());
                                        tenant_contact.setText(tenantBean.getTenantContact());
                                        // Only status "1" enables binding; any other value shows
                                        // the tenant as invalid and disables next. A null status
                                        // is treated as invalid.
                                        if("1".equals(tenantBean.getStatus())) {
                                            tenant_status.setText(R.string.text_tenant_status_valid);
                                            button_tenant_next.setEnabled(true);
                                        } else {
                                            tenant_status.setText(R.string.text_tenant_status_invalid);
                                            button_tenant_next.setEnabled(false);
                                        }
                                    }
                                });
                                break;
                            case 3://提交绑定
                                if(tenantBean!=null){
                                    // Stores bind flag 1 together with the tenant's id, name and
                                    // contact; handleFailure writes 0 to the same flag.
                                    SPBindTenant.BindTenantSP.getInstance(context).setBindTenant(1);
                                    SPBindTenant.BindTenantSP.getInstance(context).setBindTenantId(tenantBean.getTenantId());
                                    SPBindTenant.BindTenantSP.getInstance(context).setBindTenantCompanyName(tenantBean.getTenantName());
                                    SPBindTenant.BindTenantSP.getInstance(context).setBindTenantContacter(tenantBean.getTenantContact());
                                    //关闭要绑定的页面
                                    AppManager.getAppManager().finishActivity(BindTenantActivity.this);

                                    // The saved account and password are cleared before the login
                                    // screen opens, so the user must sign in again after the
                                    // tenant changes.
                                    NSIMService.getInstance(context).saveAccountUser("");
                                    NSIMService.getInstance(context).alterPwd("");
                                    //跳转到登录页面，使用户重新登录
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    AppManager.getAppManager().startActivity(BindTenantActivity.this, intent, "");
                                }
                                break;
                        }
                    } else {
                        DataBean errorBean = httpResponse.getBody().getErrorBean();
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求返回失败
     *
     * @param msg
     */
    private void handleFailure(final Message msg) {
        // Every failure, whether from a lookup or a bind, hides the next button and the tenant
        // panel, shows the invalid panel and stores bind flag 0, before the error itself is
        // examined. For example, a failed bind after a good lookup still resets the stored flag.
        button_tenant_next.setVisibility(View.GONE);
        layout_tenant_valid.setVisibility(View.GONE);
        layout_tenant_invalid.setVisibility(View.VISIBLE);

        //改为未绑定状态
        SPBindTenant.BindTenantSP.getInstance(context).setBindTenant(0);

        if (msg.obj != null) {
            // Only server error exceptions are acted on; any other non-null object is ignored
            // without a log entry.
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) msg.obj;
                int serverCode = e.serverCode;
                String message = e.message;
                String detail = e.detail;
                switch (serverCode) {
                    // Code 108 brings the next button back, but disabled, and shows no toast.
                    // Every other code toasts the code, message and detail joined with no
                    // separator.
                    case 108:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                button_tenant_next.setVisibility(View.VISIBLE);
                                button_tenant_next.setEnabled(false);
                            }
                        });
                        break;
                    default:
                        NSMeapToast.showToast(context, serverCode + message + detail);
                        break;
                }
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }
}
