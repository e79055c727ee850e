/*
 * Searches contacts by keyword in two ways, and both fill the shared userList and then refresh the
 * adapter. A keyword pushed in through onChanged queries the local database on a background thread
 * and adds each user's department and position text. The server button sends a paged network
 * request, and the result comes back through the handler. When page is 0 the list is replaced; for
 * later pages the results are appended. The hasMore flag and the pull mode decide whether a
 * pull-up loads another page. The page field must be set by sendRequest before a response arrives,
 * because the handler reads it to choose between replacing and appending.
 */
package com.alritro.nest.search.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.contacts.activity.IMUserInfoActivity;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.nest.search.activity.adapter.SearchContactAdapter;
import com.alritro.nest.search.net.SearchContactRequest;
import com.alritro.nest.search.net.json.SearchContactListJson;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on context, the loading dialog, showEmptyView and handleError, which come from its base
 * classes. It also acts as the click, item-click and pull-refresh listener for its own views.
 */
public class SearchContactFragment extends SearchBaseFragment {

	/** 搜索的关键词 */
	private String keyword = "";

	/** 第几页 */
	private int page = 0;

	/** 无数据时的提示控件 */
	private LinearLayout textView;

	/** 数据页面中的数据展示控件 */
	private PullToRefreshListView listView;

	/** 数据适配对象 */
	private SearchContactAdapter enterpriseSearchAdapter;

	/** 是否还有更多数据 */
	private boolean hasMore = false;

	/** 数据集合 */
	private List<User> userList = new ArrayList<>();

	/** 当前登录用户的NID */
	private String mCurrentUser;

	/**
	 * 静态加载Fragment
	 * 
	 * @param searchType
	 *            搜索类别
	 * @return Fragmen对象
	 */
	public static SearchContactFragment newInstance(String searchType) {
		Bundle bundle = new Bundle();
		bundle.putString("keyword", searchType);
		SearchContactFragment searchFragment = new SearchContactFragment();
		searchFragment.setArguments(bundle);
		return searchFragment;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read once at creation, this value is later passed as the "user" extra when a contact is
		// opened.
		mCurrentUser = UcManager.getInstance(context).getUserNid();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_result_server, container, false);

		textView = (LinearLayout) view.findViewById(R.id.search_result_0);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview_search_result);

		// The fragment itself handles this click, so the server search starts in onClick.
		view.findViewById(R.id.button_search_from_server).setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// After the listeners are set, pulling stays disabled until a server search calls
		// sendRequest and turns it on.
		super.onActivityCreated(savedInstanceState);

		/* 设置监听 */
		listView.setOnItemClickListener(this);
		/* 控件模式 */
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are shifted by one, so the row at position 1 maps to userList index 0.
		// The bound check keeps position - 1 below the adapter count.
		if (position <= enterpriseSearchAdapter.getCount()) {
			User concreteUser = userList.get(position - 1);
			if (null != concreteUser) {
				Intent info = new Intent(context, IMUserInfoActivity.class);
				info.putExtra("nid", concreteUser.getUserNID());
				info.putExtra("user", mCurrentUser);
				info.putExtra("from", "search");
                AppManager.getAppManager().startActivity(
                        context, info, getString(R.string.search));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 触发从服务器获取数据 */
		case R.id.button_search_from_server:
			// The cast requires the host to be a SearchTabActivity. With no keyword listener the
			// new keyword is empty, which keeps the previous keyword.
			SearchTabActivity.KeywordChangedListener listener = ((SearchTabActivity) context).getKeywordChangedListener();
			String _keyword;
			if (null == listener) {
				_keyword = "";
			} else {
				_keyword = listener.onChanged();
			}
			NSMeapLogger.i("_keyword :: " + _keyword);
			// Only a non-empty keyword replaces the stored one and rebuilds the adapter. If both
			// the new and the stored keyword are empty, a toast is shown instead of a request.
			if (!TextUtils.isEmpty(_keyword)) {
				this.keyword = _keyword;
				enterpriseSearchAdapter = new SearchContactAdapter(context, userList, this.keyword);

				listView.setAdapter(enterpriseSearchAdapter);
			}

			/* 关键字不为空时从服务器搜索,否则给出提示 */
			if (!TextUtils.isEmpty(keyword)) {
				showDialogLoading();
				// A search from this button always starts again from page 0.
				sendRequest(0, keyword);
			} else {
				NSMeapToast.showToast(context, R.string.toast_search_all);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onChanged(Context context, String keyword) {
		super.onChanged(context, keyword);
		NSMeapLogger.i("keyword :: " + keyword);

		// Store the keyword and rebuild the adapter before the query runs, because onPostExecute
		// notifies whichever adapter is current.
		this.keyword = keyword;

		enterpriseSearchAdapter = new SearchContactAdapter(context, userList, this.keyword);
		listView.setAdapter(enterpriseSearchAdapter);

		getDBData(keyword);
	}

	/**
	 * 从数据库获取数据
	 * 
	 * @param keyword
	 *            查询关键字
	 */
	private void getDBData(String keyword) {
		// Local results have no paging, so pulling is switched off for this path.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

		new AsyncTask<String, Void, List<User>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showDialogLoading();
			}

			@Override
			protected List<User> doInBackground(String... params) {
				// Runs off the UI thread. A null or empty result becomes an empty list, so
				// onPostExecute can always call addAll on it.
				List<User> list = UcLibrayDBUtils.getInstance(context).getUsersByKeyword(params[0]);

				if (null != list && list.size() > 0) {
					for (User user : list) {
						List<UserDeparment> userDeparment = UserDepartmentDao.getDepartmentListByUserId(context, user.getUserNID());
						String departMessage = "";
						if (null != userDeparment && userDeparment.size() > 0) {
							for (UserDeparment temporary : userDeparment) {
								if (TextUtils.isEmpty(departMessage)) {
									// Each department entry is formatted as "dept-position" and
									// the entries are joined with "/". For example, Sales/Manager
									// and HR/Lead give "Sales-Manager/HR-Lead". A user with no
									// departments gets an empty string.
									departMessage = (temporary.getDeptName() + "-" + temporary.getPositionName());
								} else {
									departMessage = departMessage + "/" + (temporary.getDeptName() + "-" + temporary.getPositionName());
								}
							}
						}
						user.setDeptName(departMessage);
					}
				} else {
					list = new ArrayList<>();
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<User> list) {
				super.onPostExecute(list);

				dismissDialogLoading();

				// Replaces the list on the UI thread. An empty result hides the list and shows the
				// no-data view.
				userList.clear();
				userList.addAll(list);
				enterpriseSearchAdapter.notifyDataSetChanged();

				if (null != list && list.size() > 0) {
					textView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		}.execute(keyword);
	}

	private void sendRequest(int page, String keyword) {
		// Turns on both pull directions and registers for refresh callbacks. Storing page here
		// lets the handler tell a first page from a later one when the response arrives.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		this.page = page;
		SearchContactRequest.getRequest(handler, context, page, keyword);
	}

	/**
	 * Receives the outcome of SearchContactRequest on the thread that created the fragment.
	 * Returning false lets the Handler's own handleMessage run afterwards.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SearchContactRequest.MSG_CONTACT_SUCCESS:
				// The page value set by the most recent sendRequest decides whether the response
				// replaces or extends the list.
				if (0 == page) {
					handleSuccess(context, msg);
				} else {
					handlePageSuccess(context, msg);
				}
				break;
			case SearchContactRequest.MSG_CONTACT_FAILURE:
				handleFailure(msg);
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 请求成功后的处理
	 * 
	 * @param context
	 *            上下文句柄
	 * @param msg
	 *            响应数据
	 */
	private void handleSuccess(Context context, Message msg) {
		dismissDialogLoading();

		/* 数据请求完毕 */
		listView.onRefreshComplete();
		// Clearing before parsing means a response that is rejected or has no body leaves the list
		// empty rather than stale.
		userList.clear();
		enterpriseSearchAdapter.notifyDataSetChanged();
		if (null != msg.obj) {
			if (msg.obj instanceof NSMeapHttpResponse) {
				NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
				NSMeapHttpResponse.ResponseHead head = response.getHead();
				// Only a head code of 0 is parsed; any other code is just logged.
				int code = head.getCode().getValue();
				if (code == 0) {
					if (null != response.getBody() && null != response.getBody().getResponseBean()) {
						NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
						DataBean dataBean = httpResponse.getBody().getResponseBean();
						if (dataBean != null) {

							// 数据集合总数
							if (null != dataBean.getEndpointValue("users.count")) {
								// The total from "users.count" is passed to the activity's count
								// listener when one is set.
								int count = (Integer) dataBean.getEndpointValue("users.count");

								NSMeapLogger.i("count :: " + count);
								if (((SearchTabActivity) context).getCountListener() != null) {
									((SearchTabActivity) context).getCountListener().count(count);
								}
							}

							List<User> list = SearchContactListJson.getList(context, dataBean);
							NSMeapLogger.i("list.size() :: " + list.size());
							if (list.size() > 0) {
								this.showEmptyView(textView, false);
								this.showEmptyView(listView, true);
								userList.addAll(list);
								enterpriseSearchAdapter.notifyDataSetChanged();
								// A batch of fewer than 1000 users is treated as the last one. For
								// example, 999 sets hasMore to false and allows only pull-down,
								// while 1000 keeps pull-up available.
								if (list.size() < 1000) {
									hasMore = false;
									// 初始化列表控件为只下拉模式
									listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									hasMore = true;
									listView.setMode(PullToRefreshBase.Mode.BOTH);
								}
							} else {
								// An empty first page shows the no-data view and hides the list.
								this.showEmptyView(textView, true);
								this.showEmptyView(listView, false);
							}
						} else {
							DataBean errorBean = httpResponse.getBody().getErrorBean();
							NSMeapLogger.e("errorBean::  " + errorBean.toJson());
						}

					} else {
						NSMeapLogger.e("msg.obj :: " + msg.obj.toString());
					}
				} else {
					NSMeapLogger.e("msg.obj :: " + msg.obj.toString());
				}

			} else {
				NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj.toString());
			}

		} else {
			NSMeapLogger.e("msg.obj is null.");
		}
	}

	/**
	 * 加载更多成功的处理
	 * 
	 * @param context
	 *            上下文句柄
	 * @param msg
	 *            响应数据
	 */
	private void handlePageSuccess(Context context, Message msg) {
		// Appends a later page using the same 1000 rule as handleSuccess, without checking the
		// head code. Any exception thrown while parsing is caught and printed, so the handler
		// keeps running.
		dismissDialogLoading();
		listView.onRefreshComplete();

		try {
			if (null != msg.obj) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if (dataBean != null) {
						List<User> list = SearchContactListJson.getList(context, dataBean);

						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {
							userList.addAll(list);
							enterpriseSearchAdapter.notifyDataSetChanged();
							if (list.size() < 1000) {
								hasMore = false;
								// 初始化列表控件为只下拉模式
								listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								hasMore = true;
								listView.setMode(PullToRefreshBase.Mode.BOTH);
							}
						} else {
							// An empty batch ends paging: it limits pulling to pull-down and tells
							// the user there is no more data.
							hasMore = false;
							// 初始化列表控件为只下拉模式
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							NSMeapToast.showToast(context, R.string.text_document_no_data_more);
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
	 * 请求失败后的处理
	 * 
	 * @param msg
	 *            响应数据
	 */
	private void handleFailure(Message msg) {
		dismissDialogLoading();
		listView.onRefreshComplete();
		// Rolls page back by one so the next pull-up asks for the same page again. For example, if
		// page 2 fails, page becomes 1 and the next pull-up requests 2 again.
		if (page > 0) {
			page = page - 1;
		}
		if (null != msg.obj) {
			// A server error is shown as a toast made of its code, message and detail joined
			// together. Any other failure object goes to handleError.
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i("NSMeapHttpServerErrorException");
				NSMeapHttpServerErrorException exception = (NSMeapHttpServerErrorException) msg.obj;
				int serverCode = exception.serverCode;
				String message = exception.message;
				String detail = exception.detail;
				NSMeapToast.showToast(context, serverCode + message + detail);
			} else {
				handleError(msg);
			}
		} else {
			NSMeapLogger.e("msg.obj is null.");
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		/* 当前页赋0 */
		page = 0;
		// Resetting to page 0 makes the handler take the handleSuccess path, which replaces the
		// list instead of appending to it.
		hasMore = true;
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		sendRequest(page, keyword);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Requests the next page only while hasMore is true. Otherwise the refresh spinner is
		// closed at once and only pull-down stays enabled.
		if (hasMore) {
			page++;
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			sendRequest(page, keyword);
		} else {
			hasMore = false;
			listView.onRefreshComplete();
			// 初始化列表控件为只下拉模式
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
}
