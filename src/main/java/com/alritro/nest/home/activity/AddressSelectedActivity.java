/*
 * Lets the user pick a service platform from a list fetched over the network and return it to the
 * caller. onCreate starts SystemPlatformRequest with mHandler and shows a loading dialog. The
 * handler closes that dialog on either result and, on success, parses the response into mList and
 * binds the list. Tapping a row saves that platform through SPBindTenant and finishes with result
 * code 300 and a "PlatformId" extra.
 */
package com.alritro.nest.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.home.activity.adapter.SysPlatformAdapter;
import com.alritro.nest.home.bean.SysPlatform;
import com.alritro.nest.home.net.SystemPlatformRequest;
import com.alritro.nest.home.net.json.SysPlatformJson;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

public class AddressSelectedActivity extends BasicActivity {
	
	private TitleView mTitleView;
	private ListView mLV;
	private SysPlatformAdapter mAdapter;
	private List<SysPlatform> mList;
	
	/**
	 * Receives the request's result messages; msg.what selects the success or failure branch.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 获取服务平台成功
			case SystemPlatformRequest.MSG_GET_SYSTEMPLATFORM_SUCCESS:
				dismissDialogLoading();
				handleTypeList(msg);
				break;
				
			// 获取服务平台失败
			case SystemPlatformRequest.MSG_GET_SYSTEMPLATFORM__FAILURE:
				dismissDialogLoading();
				
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_address_selected);
		
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setTitle("选择园区");
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		mLV = (ListView) findViewById(R.id.lv);
		mList = new ArrayList<>();
		// The request is started before showDialogLoading; either handler branch dismisses that
		// dialog.
		SystemPlatformRequest.getSystemPlatform( mHandler ,  this );
		showDialogLoading();
	}
	
	/**
	 * 封装服务平台
	 */
	private void handleTypeList(Message msg) {
		try {
			// The instanceof test also rejects null, so the null check before it adds nothing
			// further.
			if (msg.obj != null && msg.obj instanceof NSMeapHttpResponse) {
				NSMeapHttpResponse resp = (NSMeapHttpResponse) msg.obj;
				// 成功
				DataBean bean = resp.getBody().getResponseBean();
				if (bean != null) {
					// mList is cleared only when a response body is present. If the parsed list is
					// then empty, the old adapter is not refreshed.
					mList.clear();
					List<SysPlatform> list = SysPlatformJson.getSysPlatform(bean);
					if (list != null && list.size() > 0) {
						mList.addAll(list);
						updateView();
					}
				} else {
					// 失败
					DataBean errorBean = resp.getBody().getErrorBean();

					if (errorBean != null) {
						// When the body has no response bean, only the error bean's JSON and its
						// "message" value are logged. Nothing is shown to the user.
						NSMeapLogger.e("errorBean::  "
								+ errorBean.toJson());// 详细错误信息
						String message = (String) errorBean
								.getEndpointValue("message");
						NSMeapLogger.e("errorBean message :: "
								+ message);
					}
				}
			} else {
				NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: "
						+ msg.obj);
			}
		} catch (Exception e) {
			// Any parse or cast failure is caught and printed, and the screen keeps its previous
			// state.
			e.printStackTrace();
			
		}
		
	}
	
	private void updateView() {
		// A new adapter is set on each successful load. It is backed by mList, which the click
		// handler below also reads.
		mLV.setAdapter(new SysPlatformAdapter(context, R.layout.item_home_sysplatform, mList));
		mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("PlatformId", mList.get(position).id);
				//存储平台信息
				SPBindTenant.BindTenantSP.getInstance(context)
				.setPlatformInfo(mList.get(position));
				// The caller receives result code 300 with the platform's id under "PlatformId".
				setResult(300, intent);
				finish();
			}
		});
	}
}
