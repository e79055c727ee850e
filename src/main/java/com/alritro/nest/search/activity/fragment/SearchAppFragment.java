/*
 * Searches apps for a keyword, first in the local database and then, on request, page by page from
 * a server, and shows the results in a pull-to-refresh list backed by SearchAppAdapter. onChanged
 * receives the keyword and fills the list from AppBeanDao. The server button and the pull gestures
 * go through sendRequest, whose reply arrives on mHandler and is routed by the page field to a
 * replace handler or an append handler. The download service is started and bound in onCreate, and
 * its binder is passed to each adapter built afterwards. Three broadcast receivers, registered in
 * onCreate and unregistered in onDestroy, update the registration, install and login state of the
 * listed beans and redraw the list.
 */
package com.alritro.nest.search.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.market.MarketFragment;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.net.json.AppListJson;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.nest.search.activity.adapter.SearchAppAdapter;
import com.alritro.nest.search.net.SearchAppRequest;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

/**
 * context, the loading dialog, showEmptyView, handleError and the listener roles passed as this
 * come from SearchBaseFragment.
 */
public class SearchAppFragment extends SearchBaseFragment {
	/**
	 * Stays null until onServiceConnected runs, so an adapter built before the bind completes is
	 * given null.
	 */
	public NSMeapDownLoadService.DownloadBinder downloadBinder = null;
	public DownLoadServiceConnection serviceConnection = new DownLoadServiceConnection();
	private RegBroadcastReceiver regReceiver = new RegBroadcastReceiver();
	private InstallReceiver installReceiver = new InstallReceiver();
	private LightBroadcastReceiver lightReceiver = new LightBroadcastReceiver();
	private Intent serviceIntent;
	private PullToRefreshListView listView;
	private LinearLayout no_app;
	private SearchAppAdapter adapter_category;
	/**
	 * Holds the server results: a page 0 reply replaces it and each later page is appended to it.
	 */
	private List<AppBean> mList = new ArrayList<>();
	private SearchTabActivity.KeywordChangedListener keywordChangedListener;
	/**
	 * Stays empty until onChanged sets it; an empty keyword blocks both the server button and
	 * pull-down.
	 */
	private String keyword = "";
	/**
	 * Index of the server page last requested; mHandler reads it when the reply arrives.
	 */
	private int page = 0;
	/**
	 * True only after a server page returned 10 or more items; it gates pull-up loading.
	 */
	private boolean hasMore = false;
	/**
	 * Installed apps read from the database, passed to checkAndReplaceUpdate each time an adapter
	 * is built.
	 */
	private List<AppBean> myApps;

	/**
	 * The type is stored in the arguments under "type"; no code in this class reads it back.
	 */
	public static SearchAppFragment newInstance(String type) {
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		SearchAppFragment fragment = new SearchAppFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取我的应用数据
		myApps = MyAppUtil.getMyAppFromDB(context);
		/** 绑定下载服务 */
		bindDownService();

		//注册登录广播动作
		IntentFilter filter = new IntentFilter();
		// Handled by RegBroadcastReceiver, which marks the matching bean as registered.
		filter.addAction("action_reg_add");
		context.registerReceiver(regReceiver,filter);
		IntentFilter installFilter = new IntentFilter();
		//注册安装和卸载广播动作
		installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		installFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so without this data scheme the filter would
		// match neither action.
		installFilter.addDataScheme("package");
		context.registerReceiver(installReceiver, installFilter);
		//注册应用登录登出广播动作
		IntentFilter lightFilter = new IntentFilter();
		// These three actions reach LightBroadcastReceiver.
		lightFilter.addAction("action_light_add");
		lightFilter.addAction("action_reg_delete");
		lightFilter.addAction("action_reg_unlegal");
		context.registerReceiver(lightReceiver, lightFilter);

		if(keywordChangedListener != null){
            keywordChangedListener = ((SearchTabActivity)context).getKeywordChangedListener();
            String keyWord = keywordChangedListener.onChanged();
            NSMeapLogger.i("keyWord :: " + keyWord);
            NSMeapToast.showToast(context, keyWord);
         }
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// no_app is the empty-result panel; it and listView are shown alternately.
		View view = inflater.inflate(R.layout.fragment_search_result_local, container, false);
		no_app = (LinearLayout) view.findViewById(R.id.search_result_0);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview_search_result);
		view.findViewById(R.id.button_search_from_server).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first adapter wraps the still-empty mList, so the list starts blank until onChanged
		// or a server reply installs a new adapter.
		adapter_category = new SearchAppAdapter(context, 2, downloadBinder, MyAppUtil.checkAndReplaceUpdate(mList, myApps, context), keyword);
		listView.setAdapter(adapter_category);
		listView.setOnItemClickListener(this);
		// Pull gestures stay off until sendRequest enables both directions.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
	public void onResume() {
		super.onResume();
		// The adapter gets the same onResume/onStop calls as the fragment; adapters replaced
		// elsewhere get onStop before they are dropped.
		if (adapter_category != null) {
			adapter_category.onResume();
			adapter_category.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (adapter_category != null) {
			adapter_category.onStop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver registered in onCreate must be unregistered here, or the context keeps a
		// reference to this fragment.
		context.unregisterReceiver(regReceiver);
		context.unregisterReceiver(installReceiver);
		context.unregisterReceiver(lightReceiver);
		// Unbinding does not stop the service, because it was also started with startService.
		context.unbindService(serviceConnection);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items are read at position - 1, so tapping list position 1 opens adapter item 0.
		if (position <= adapter_category.getCount()) {
			AppBean appBean = adapter_category.getItem(position - 1);
			MarketFragment.goAppDeailActivity(context, appBean, getString(R.string.search));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_search_from_server: // 服务器端搜索
				// An empty keyword sends no request. A new server search always starts at page 0.
				if (!keyword.equals("")) {
					sendRequest(0, keyword);
				}
				break;
		}
	}

	/** 向服务器端发起请求 */
	@SuppressWarnings("unchecked")
	private void sendRequest(int page, String keyword) {
		// Enabling pull-to-refresh and storing this.page before the request lets mHandler choose
		// between handleSuccess for page 0 and handlePageSuccess for later pages.
		showDialogLoading();
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		this.page = page;
		SearchAppRequest.getSearchResult(mHandler, context, keyword, page);
	}

	/**
	 * Built with no Looper argument, so it uses the Looper of the thread that creates the
	 * fragment, and the handlers below run on that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case SearchAppRequest.MSG_SEARCH_SUCCESS:
					if (page == 0) {
						handleSuccess(msg);
					} else {
						handlePageSuccess(msg);
					}
					break;
				case SearchAppRequest.MSG_SEARCH_FAILURE:
					handleFailure(msg);
					break;
				default:
					break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/** 处理请求服务器成功 */
    @SuppressWarnings("unchecked")
	private void handleSuccess(Message msg) {
        dismissDialogLoading(); 
        listView.onRefreshComplete();
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = httpResponse.getBody().getResponseBean();
                    if (dataBean != null) {
                    	// When the reply has List.count, it is passed to the hosting
                    	// SearchTabActivity's count listener before the items are parsed.
                    	if(dataBean.getEndpointValue("List.count")!=null){
                    		int count = (Integer)dataBean.getEndpointValue("List.count");
                    		NSMeapLogger.i("count :: " + count);
                    		if(((SearchTabActivity)context).getCountListener()!=null){
                        		((SearchTabActivity)context).getCountListener().count(count);
                        	}
                    	}
                        AppListJson json = new AppListJson();
                        List<AppBean> list = json.appListJson(context, dataBean);
                        NSMeapLogger.i("list.size() :: " + list.size());
                        if (list.size() > 0) {
                            no_app.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
							mList = list;
							// The old adapter is stopped before a new one is built over the new
							// mList, matching what getDataFormDB does.
							adapter_category.onStop();
							adapter_category = new SearchAppAdapter(context, 2, downloadBinder, MyAppUtil.checkAndReplaceUpdate(mList, myApps, context), keyword);
                            listView.setAdapter(adapter_category);
							// A page with fewer than 10 items counts as the last one: 7 items sets
							// hasMore false and leaves only pull-down, while 10 items keeps
							// pull-up open.
							if (list.size() < 10) {
								hasMore = false;
								listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								hasMore = true;
								listView.setMode(PullToRefreshBase.Mode.BOTH);
							}
                        } else {
                            // An empty first page swaps the list for the no-result panel and
                            // leaves hasMore unchanged.
                            no_app.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    } else {
                        // A reply without a response bean is only logged, and the list is left as
                        // it was.
                        DataBean errorBean = httpResponse.getBody().getErrorBean();
                        NSMeapLogger.i("errorBean :: " + errorBean);
                    }
                } else {
                    NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj.toString());
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/** 处理请求服务器成功 */
	@SuppressWarnings("unchecked")
	private void handlePageSuccess(Message msg) {
		dismissDialogLoading();
		listView.onRefreshComplete();
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if (dataBean != null) {
						AppListJson json = new AppListJson();
						List<AppBean> list = json.appListJson(context, dataBean);
						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {
							mList.addAll(list);
							adapter_category.onStop();
							adapter_category = new SearchAppAdapter(context, 2, downloadBinder, MyAppUtil.checkAndReplaceUpdate(mList, myApps, context), keyword);
							listView.setAdapter(adapter_category);
							if (list.size() < 10) {
								hasMore = false;
								listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								hasMore = true;
								listView.setMode(PullToRefreshBase.Mode.BOTH);
							}
						} else {
							// An empty later page closes paging and tells the user there is no
							// more data.
							hasMore = false;
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							NSMeapToast.showToast(context, R.string.text_document_no_data_more);
						}
					} else {
						DataBean errorBean = httpResponse.getBody().getErrorBean();
						NSMeapLogger.i("errorBean :: " + errorBean);
					}
				} else {
					NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj.toString());
				}
			} else {
				NSMeapLogger.e("msg.obj is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 处理请求服务器失败 */
	private void handleFailure(Message msg) {
        dismissDialogLoading();//关闭加载对话框
         listView.onRefreshComplete();
        // Rolls back the page a pull-up advanced, so the next pull-up asks for the same page
        // again: a failed page 2 sets page to 1, and pull-up then requests 2.
        if (page > 0) {
            page = page - 1;
        }
        if (msg.obj != null) {
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) msg.obj;
                int serverCode = e.serverCode;
                String message = e.message;
                String detail = e.detail;
                // Server errors show their code, message and detail joined with no separator; any
                // other failure object goes to handleError.
                NSMeapToast.showToast(context, serverCode + message + detail);
            } else {
               handleError(msg);
           }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
	}

	/** 绑定下载服务 */
	private void bindDownService() {
		// The service is started as well as bound, so it outlives the unbind in onDestroy.
		serviceIntent = new Intent(context, NSMeapDownLoadService.class);
		context.startService(serviceIntent);
		context.bindService(serviceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * 更新适配器数据
	 */
	private void updateData(Context context, String appkey) {
		// Marks the first listed bean whose app key matches: its upgrade flag is set to 0 and any
		// download state to 1. myApps is reloaded from the database first.
		if (adapter_category != null) {
			if (adapter_category.getData() != null) {
				if (adapter_category.getData().size() > 0) {
					myApps = MyAppUtil.getMyAppFromDB(context);
					for(AppBean appBean : adapter_category.getData()){
						if (appkey.equals(appBean.getAppKey())){
							appBean.setUpgrade(0);
							if(appBean.downLoadBean != null){
								appBean.downLoadBean.setState(1);
							}
							adapter_category.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}

	private class DownLoadServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			NSMeapLogger.d("download service ------" + service);
			// Only adapters built after this point get the binder; the current adapter keeps the
			// value it was built with.
			downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			NSMeapLogger.e("意外停止，或者被杀线程时执行");
			NSMeapLogger.e("停止全部下载");
			// On an unexpected disconnect, the last binder received is used to stop every
			// download.
			if (downloadBinder != null) {
				downloadBinder.stopAllDownLoad();
			}
		}
	}

	@Override
	public void onChanged(Context context, String keyword) {
		super.onChanged(context, keyword);
		NSMeapLogger.i("keyword :: " + keyword);
		this.keyword = keyword;
		getDataFormDB(context, keyword);
	}
	
	/**
	* 从数据库获取数据
	*/
	private void getDataFormDB(Context context, String keyword){
		// Replaces the shown list with local matches. An empty match list shows no_app and leaves
		// the current adapter in place.
		List<AppBean> appBeanList = AppBeanDao.getSearchList(context, keyword);
		NSMeapLogger.i("appBeanList.size() :: " + appBeanList.size());
		if (appBeanList.size() > 0) {
			showEmptyView(no_app, false);
			showEmptyView(listView, true);
			if (adapter_category != null) {
				adapter_category.onStop();
			}
			adapter_category = new SearchAppAdapter(this.context, 2, downloadBinder, MyAppUtil.checkAndReplaceUpdate(appBeanList, myApps, context), keyword);
			listView.setAdapter(adapter_category);
			adapter_category.notifyDataSetChanged();
		} else {
			showEmptyView(no_app, true);
			showEmptyView(listView, false);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// With no keyword, the refresh is ended and a toast is shown; otherwise paging restarts at
		// page 0 with pull-up open.
		if (TextUtils.isEmpty(keyword)) {
			listView.onRefreshComplete();
			NSMeapToast.showToast(context, R.string.toast_search_all_app);
		} else {
			page = 0;
			hasMore = true;
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			sendRequest(page, keyword);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Advances the page only while hasMore is true; otherwise the spinner is closed and
		// pull-up is turned off.
		if (hasMore) {
			page = page + 1;
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			sendRequest(page, keyword);
		} else {
			hasMore = false;
			listView.onRefreshComplete();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * Marks the first listed bean whose app key equals the intent_appkey extra as registered, then
	 * redraws the list.
	 */
	public class RegBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String appkey = intent.getStringExtra("intent_appkey");
				if (!TextUtils.isEmpty(appkey)) {
					if (adapter_category != null) {
						if (adapter_category.getData() != null && adapter_category.getData().size() > 0) {
							for (AppBean appBean : adapter_category.getData()) {
								if (appkey.equals(appBean.getAppKey())) {
									appBean.setIsReg(true);
									adapter_category.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	/** 安装与卸载监听广播 */
	public class InstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// The scheme-specific part of a package: URI is the package name, which is
				// compared with the beans' app keys.
				String appkey = intent.getData().getSchemeSpecificPart();
				NSMeapLogger.e("intent.getAction():::::::::::" + intent.getAction());
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) { // 安装
					if (!TextUtils.isEmpty(appkey)) {
						updateData(context, appkey);
					}
				} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) { // 卸载
					// A removal changes no bean; the list is only redrawn.
					adapter_category.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**接收登录注销的监听广播*/
	public class LightBroadcastReceiver extends BroadcastReceiver {
		/**
		 * These action checks are independent ifs, but an intent has one action, so at most one
		 * branch runs.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				String appkey = intent.getStringExtra("appkey");
				if(intent.getAction().equals("action_light_add")){
					NSMeapLogger.i("ACTION_LIGHT_ADD........................");
					if(!TextUtils.isEmpty(appkey)){
						updateData(context, appkey);
					}
				}

				if (intent.getAction().equals("action_reg_delete")) {
					adapter_category.notifyDataSetChanged();
				}
				if(intent.getAction().equals("action_reg_unlegal")){
					adapter_category.notifyDataSetChanged();
				}
			}
		}
	}
}
