/*
 * Shows a pull-to-refresh list of asset transactions that MineAssetsRequest loads and returns as
 * messages to a Handler. sendRequest records the page, shows a loading dialog and starts the
 * request. The Handler sends a success to handleSuccess when page is 0, which replaces the list,
 * or to handlePageSuccess otherwise, which appends to it; a failure goes to handleFailure, which
 * rolls page back. The same assetsList instance is shared with the adapter, so each change to it
 * is followed by notifyDataSetChanged. A page with fewer than 10 items clears hasMore and limits
 * the list to pull-down refresh.
 */
package com.alritro.nest.mine.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.mine.activity.MineAssetsBalanceDetailActivity;
import com.alritro.nest.mine.activity.adapter.AssetsAdapter;
import com.alritro.nest.mine.bean.AssetsBean;
import com.alritro.nest.mine.net.MineAssetsRequest;
import com.alritro.nest.mine.net.json.MineAssetsJson;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

public class AssetsTransactionFragment extends AssetsBaseFragment {
	private LinearLayout noData;
	private PullToRefreshListView listView;
	private AssetsAdapter adapter;
	/**
	 * Handed to AssetsAdapter in onActivityCreated and changed in place with clear and addAll
	 * rather than replaced, so the adapter always reads this same list.
	 */
	private List<AssetsBean> assetsList = new ArrayList<AssetsBean>();
	
	/**
	 * Index of the page being requested, where 0 means a fresh load that replaces the list;
	 * sendRequest sets it, pull-up increments it and a failure decrements it.
	 */
	private int page = 0;
	/**
	 * True when the last page was full at 10 items, so another pull-up may fetch more.
	 */
	private boolean hasMore = false;
	
	/**
	 * Handler callBack
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		// Returning false lets Handler.handleMessage run as well, and it does nothing by default.
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// 请求成功
				case MineAssetsRequest.MSG_GET_ASSETS_TRANSACTION_SUCCESS:
					// page chooses replace or append: after a pull-down sets page to 0 the reply
					// replaces the list, and after one pull-up (page 1) it is appended.
					if(page == 0) {
						handleSuccess(context, msg);
					} else {
						handlePageSuccess(context, msg);
					}
					// Both success paths stop the loading dialog and the pull indicator; the
					// failure branch does the same inside handleFailure.
					dismissDialogLoading();
					listView.onRefreshComplete();
					break;
				// 请求失败
				case MineAssetsRequest.MSG_GET_ASSETS_TRANSACTION_FAILURE:
					handleFailure(msg);
					break;
				default:
					break;
			}
			
			return false;
		}
	});
	
	private void handleSuccess(Context context, Message msg) {
		// The list is cleared before parsing, so a null or malformed response leaves it empty, but
		// the adapter is told only on the branches that call notifyDataSetChanged.
		assetsList.clear();
		try {
			if (null != msg.obj) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if(dataBean != null) {
						// 转换为Java对象
						List<AssetsBean> list = MineAssetsJson.getList(context, dataBean);
						NSMeapLogger.i("list.size() :: " + list.size());
						if(list.size() > 0) {
							showEmptyView(noData, false);
							assetsList.addAll(list);
							adapter.notifyDataSetChanged();
							
							// 10 acts as the page size: a short page of, say, 7 items means no
							// later page exists, so pull-up is turned off.
							if(list.size() < 10) {
								hasMore = false;
								listView.setMode(Mode.PULL_FROM_START);
							} else {
								hasMore = true;
								listView.setMode(Mode.BOTH);
							}
						} else {
							// An empty first page shows the empty view, and the adapter is
							// notified of the earlier clear here.
							showEmptyView(noData, true);
							adapter.notifyDataSetChanged();
							hasMore = false;
						}
					} else {
						NSMeapLogger.e("dataBean is null.");
					}
				} else {
					NSMeapLogger.e("msg.obj\u4e0d\u662fNSMeapHttpResponse\u5b9e\u4f8b, msg.obj :: " + msg.obj);
				}
			} else {
				NSMeapLogger.e("msg.obj is null.");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// 翻页处理消息
	private void handlePageSuccess(Context context, Message msg) {
		try {
			if (null != msg.obj) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if(dataBean != null) {
						// 转换为Java对象
						List<AssetsBean> list = MineAssetsJson.getList(context, dataBean);
						NSMeapLogger.i("list.size() :: " + list.size());
						if(list.size() > 0) {
							assetsList.addAll(list);
							adapter.notifyDataSetChanged();
							
							if(list.size() < 10) {
								hasMore = false;
								listView.setMode(Mode.PULL_FROM_START);
							} else {
								hasMore = true;
								listView.setMode(Mode.BOTH);
							}
						} else {
							// An empty later page keeps the items already shown and only tells the
							// user there is nothing more; the list mode stays as it was.
							hasMore = false;
							NSMeapToast.showToast(context, R.string.text_no_data_more);
						}
					} else {
						NSMeapLogger.e("dataBean is null.");
					}
				} else {
					NSMeapLogger.e("msg.obj\u4e0d\u662fNSMeapHttpResponse\u5b9e\u4f8b, msg.obj :: " + msg.obj);
				}
			} else {
				NSMeapLogger.e("msg.obj is null.");
			}
		}  catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Undoes the page increment from onPullUpToRefresh, so a retry asks for the same page again. A
	 * server error is shown as its code and message on two lines, and any other cause goes to
	 * MineBaseFragment.handleFailure.
	 */
	private void handleFailure(Message msg) {
		dismissDialogLoading();
		listView.onRefreshComplete();
		// The guard keeps page from dropping below 0 when a first-page load fails.
		if(page > 0) {
			page--;
		}
		if(msg.obj instanceof NSMeapHttpServerErrorException) {
			NSMeapLogger.i("NSMeapHttpServerErrorException");
			NSMeapHttpServerErrorException exception = (NSMeapHttpServerErrorException)msg.obj;
			int serverCode = exception.serverCode;
			String message = exception.message;
			NSMeapToast.showToast(context, serverCode + "\n" + message);
		} else {
			handleFailure(context, msg);
		}
	}
	
	/**
	 * The type argument is stored under the key "type"; this class does not read it back.
	 */
	public static AssetsTransactionFragment newInstance(String type) {
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		AssetsTransactionFragment fragment = new AssetsTransactionFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_mine_assets, container, false);
		noData = (LinearLayout) view.findViewById(R.id.noData);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView_assets);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The adapter is built here, after onCreateView has found listView. The mode starts as
		// DISABLED until sendRequest switches it to BOTH.
		adapter = new AssetsAdapter(context, assetsList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setMode(Mode.DISABLED);
		sendRequest(context, page);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onChanged(Context context) {
		super.onChanged(context);
		// A change always reloads from page 0, which replaces the current list.
		sendRequest(context, 0);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is skipped and the item index is position - 1, because the list's first row
		// comes before the data; for example, position 3 maps to item 2.
		if (position != 0 && position <= adapter.getCount()) {
			AssetsBean bean = adapter.getItem(position - 1);
			Intent intent = new Intent();
			intent.setClass(context, MineAssetsBalanceDetailActivity.class);
			intent.putExtra("", "");
			AppManager.getAppManager().startActivity(context, intent, "");
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		page = 0;
		// Assumes more data until the first page answers; handleSuccess then sets hasMore from the
		// page size.
		hasMore = true;
		listView.setMode(Mode.BOTH);
		sendRequest(context, page);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// page is advanced before hasMore is checked, so it moves even when no request is sent.
		page++;
		NSMeapLogger.i("page :: " + page);
		if(hasMore) {
			listView.setMode(Mode.BOTH);
			sendRequest(context, page);
		} else {
			// With no more pages, the pull ends at once and pull-up is turned off.
			hasMore = false;
			listView.onRefreshComplete();
			listView.setMode(Mode.PULL_FROM_START);
		}
	}
	
	/**
	 * 发送请求
	 * @param context
	 */
	private void sendRequest(Context context, int page) {
		// 设置可上拉/下拉刷新
		listView.setMode(Mode.BOTH);
		// The listener is set again on each request, so refresh callbacks exist only once the
		// first load has started.
		listView.setOnRefreshListener(this);
		showDialogLoading();
		// page is stored before the request so that the Handler, when the reply arrives, knows
		// whether to replace or append.
		this.page = page;
		MineAssetsRequest.getAssetsTransaction(context, handler);
	}
}
