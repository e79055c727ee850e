/*
 * Loads the park's company list from the server and shows it through CompanyListAdapter in a
 * pull-to-refresh swipe-menu list, giving the adapter an empty-state view. initData posts
 * findSystemTenantList once from onCreate, converts each returned record into a CompanyBean and
 * replaces the contents of the shared mData. The main-thread handler then dismisses the loading
 * dialog and, for code 100, refreshes the adapter. The adapter reports its own requests through
 * ConnectionListener so the same loading dialog is shown and hidden here. onResume, and a receiver
 * for USER_STATUS_CHANGE_ACTION active until onPause, redraw the list without refetching.
 */
package com.alritro.nest.contacts.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.contacts.adapter.CompanyListAdapter;
import com.alritro.nest.contacts.model.CompanyBean;
import com.alritro.nest.utils.DataBean2Obj;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.listview.PullToRefreshSwipeMenuListView;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/** 园区中的公司列表
 *
 */
public class CompanyListActivity extends BasicActivity {
    private TitleView mTitleView;
    private LinearLayout mNoCompany;
    private PullToRefreshSwipeMenuListView menuListView;
    private CompanyListAdapter mAdapter;
    /**
     * Changed in place by initData (clear, then addAll) and never reassigned, so the list object
     * handed to the adapter is the one that changes.
     */
    private List<CompanyBean> mData = new ArrayList<CompanyBean>();
    private UserStatusChangeReceiver receiver;
    /**
     * CompanyDetailActivity also registers for this action, so a single broadcast refreshes both
     * screens.
     */
    public static final String USER_STATUS_CHANGE_ACTION="USER_STATUS_CHANGE_ACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_company_list);
        
        initView();
        // Must follow initView because the handler that initData triggers refreshes mAdapter,
        // which initView creates.
        initData();
    }

    private void initView() {
        mTitleView = (TitleView)findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.park_company);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        
        mNoCompany = (LinearLayout)findViewById(R.id.company_list_no_company);
        menuListView = (PullToRefreshSwipeMenuListView)findViewById(R.id.company_list_listview);
        // The adapter gets mData and the empty-state view, and calls back before and after its own
        // network work so the activity shows and dismisses the loading dialog.
        mAdapter = new CompanyListAdapter(this, mData, mNoCompany, new CompanyListAdapter.ConnectionListener() {
            
            @Override
            public void onPreConnect() {
                showDialogLoading(CompanyListActivity.this);
            }
            
            @Override
            public void onPostConnect() {
                dismissDialogLoading();
            }
        });
        menuListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows from the current mData each time the screen returns, for example after
        // CompanyDetailActivity, without a new server request.
        mAdapter.notifyDataSetChanged();
        if (receiver == null) {
            receiver = new UserStatusChangeReceiver();
            registerReceiver(receiver, new IntentFilter(USER_STATUS_CHANGE_ACTION));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 查询园区中的公司
     */
    private void initData() {
        showDialogLoading(this);
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setUrl(UcManager.getInstance(this).getRequestUrl());
        
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get(UcManager.INTERFACE));
        head.setMethod(StringEndpoint.get("findSystemTenantList"));
        
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("ssoTicket", NSIMService.getInstance(this).getSSoTicket());
        body.putParameter("platformId", SPBindTenant.BindTenantSP.getInstance(this).getBindTenantplatformId());
        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
            client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapHttpResponse response = (NSMeapHttpResponse)object;
                    if (response != null) {
                        DataBean dataBean = response.getBody().getResponseBean();
                        if (dataBean != null) {
                            List<CompanyBean> datas = new ArrayList<CompanyBean>();
                            // Records come from the list under "tenant.SysTenant"; if that list is
                            // missing, datas stays empty and the screen ends with zero companies
                            // rather than the old ones.
                            List<DataBean> companies = dataBean.getListDataBean("tenant.SysTenant");
                            if (companies != null) {
                                for (DataBean data : companies) {
                                    CompanyBean bean = new CompanyBean();
                                    // A new CompanyBean is created for each record and
                                    // DataBean2Obj fills it from that record's fields.
                                    DataBean2Obj<CompanyBean> d2o = new DataBean2Obj<CompanyBean>(bean, data);
                                    CompanyBean company = d2o.bean2Obj(); 
                                    datas.add(company);
                                }
                            }

                            // mData changes only after the whole response is converted, and only
                            // when a body bean exists; otherwise the previous companies remain.
                            mData.clear();
                            mData.addAll(datas);
                            // With a body bean the handler receives 100, then 101 twice (the inner
                            // send and the outer one); each dismisses the loading dialog and only
                            // 100 refreshes the list. A null response sends only the last 101.
                            handler.sendEmptyMessage(100);
                        }
                        handler.sendEmptyMessage(101);
                    }
                    handler.sendEmptyMessage(101);
                }
                
                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    // A failed request leaves mData unchanged and only dismisses the loading
                    // dialog.
                    handler.sendEmptyMessage(101);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Bound to the main looper by its field initializer, so the adapter refresh in handleMessage
     * runs on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissDialogLoading();
            switch (msg.what) {
            case 100:
                mAdapter.notifyDataSetChanged();
                break;
            }
        };
    };
    
    /**
     * 登陆删除时注册广播接收者
     */
    class UserStatusChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context content, Intent intent) {
            if (mAdapter != null) {
                // Only redraws from mData; the null check covers a broadcast arriving before
                // initView has created the adapter.
                mAdapter.notifyDataSetChanged();
            }
        }

    }
}
