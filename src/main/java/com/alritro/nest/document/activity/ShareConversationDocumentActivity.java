/*
 * Shows the documents one user has shared, taking that user from the "UserFileBean" extra.
 * sendRequest records page and userId and then asks the server for that page. The handler uses the
 * stored page to choose between two paths: page 0 replaces the list through handleSuccess, and
 * later pages are appended through handlePageSuccess. Pull-to-refresh resets page to 0. Load-more
 * advances page only while hasMore is true. A failure steps page back so the same page is
 * requested again. Tapping a row opens DownloadSingleDocumentActivity for that file.
 */
package com.alritro.nest.document.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.document.activity.adapter.FileShareConversationAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.document.utils.FileBeanListTimeSorter;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.listview.PullToRefreshListView;
import com.alritro.nest.view.listview.RefreshTime;
import com.alritro.park.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通过用户分享的文档列表
 */
public class ShareConversationDocumentActivity extends DocumentBaseActivity implements PullToRefreshListView.IXListViewListener {
	/**Context*/
	private Context context;
	/**标题栏*/
	private TitleView mTitleView;

	private PullToRefreshListView listView;
	private FileShareConversationAdapter adapter;
	private List<FileBean> filerList = new ArrayList<FileBean>();
	private FileBean mUserFileBean = null;
	private String userId = "";
	private LinearLayout no_document;
	
	/**
	 * Set from the size of the last page received, compared with 10.
	 */
	private boolean hasMore = false;
	/**
	 * Index of the last requested page; the handler reads it to decide between replacing and
	 * appending.
	 */
	private int page = 0;
	/**
	 * Page size sent with each request.
	 */
	private int SIZE_FILE = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_share_conversation);
		context = getActivity();
		// The intent must carry extras, since getExtras() is dereferenced without a check.
		if (getIntent().getExtras().getSerializable("UserFileBean") != null) {
			mUserFileBean = (FileBean) getIntent().getExtras().getSerializable("UserFileBean");
		}
		
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		if (mUserFileBean != null) {
			mTitleView.setTitle(mUserFileBean.getUserName());
		}
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareConversationDocumentActivity.this.finish();
			}

		});
		
		no_document=(LinearLayout)findViewById(R.id.layout_no_document);
		listView = (PullToRefreshListView)findViewById(R.id.list_document_share);
		//adapter
		adapter = new FileShareConversationAdapter(context, filerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		showDialogLoading();
		// mUserFileBean is dereferenced here, so the intent must carry a "UserFileBean".
		userId = mUserFileBean.getUserId();
		sendRequest(page, userId);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Position 0 is the list header, so adapter items are offset by one: position 1 maps to item
	 * 0, and positions past the item count are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0 || position > adapter.getCount())
			return;
		FileBean bean = (FileBean) adapter.getItem(position-1);
		Intent intent  = new Intent();
		intent.setClass(context, DownloadSingleDocumentActivity.class);
		intent.putExtra("FileBean", bean);
		AppManager.getAppManager().startActivity(this, intent, mTitleView.getTitle());
	}
	
	/**
	 * 与服务器交互，获取数据
	 */
	private void sendRequest(int page, String userId) {
		// Stored before sending so the handler and handleFailure see the page of this request.
		this.page = page;
		this.userId = userId;
		DocumentRequest.getShareFilerRelationByUserId(context, handler, page, SIZE_FILE, userId);
	}
	
	//数据处理
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case DocumentRequest.MSG_GET_SHARE_FILER_RELATION_BY_USETR_ID_SUCCESS: //请求成功
				if (page == 0) {
					handleSuccess(context, msg);
				} else {
					handlePageSuccess(context, msg);
				}
				break;
				
			case DocumentRequest.MSG_GET_SHARE_FILER_RELATION_BY_USETR_ID_FAILURE: //请求失败
				handleFailure(msg);
				break;
				
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * 消息处理，首次消息
	 * @param context
	 * @param msg
	 */
	private void handleSuccess(Context context, Message msg) {
		dismissDialogLoading();
		// The list is cleared before parsing, so an error on the first page leaves it empty.
		filerList.clear();
		adapter.notifyDataSetChanged();
		List<FileBean> list;
		try {
			if (null != msg.obj) { // 系统返回的数据不为空
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();

					if (dataBean != null) { // 自定义json字符串不为空
						// The first page is parsed with the user's FileBean, while later pages use
						// getListOfShareByUserId.
						list = DocumentListJson.getConversationOfShareByUserId(context,
								dataBean, mUserFileBean);
						FileBeanListTimeSorter comparator = new FileBeanListTimeSorter();
						// Sorting applies to this page only; appended pages are sorted within
						// themselves.
						Collections.sort(list, comparator);
						NSMeapLogger.i("list.size() :: " + list.size());

						if (list.size() > 0) {
							filerList.addAll(list);
							adapter.notifyDataSetChanged();
							showEmptyView(listView, true);
							showEmptyView(no_document, false);
							// A page of 7 items sets hasMore false; a page of 10 or more sets it
							// true.
							if (list.size() < 10) {
								hasMore = false;
							} else {
								hasMore = true;
							}
						} else {
							showEmptyView(listView, false);
							showEmptyView(no_document, true);
							hasMore = false;
						}
					} else {
						DataBean errorDataBean = httpResponse.getBody().getErrorBean();
						NSMeapLogger.e("errorBean::  " + errorDataBean.toJson());
					} // end of if (dataBean != null)
				} else {
					NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
				} // end of if (msg.obj instanceof NSMeapHttpResponse)
			} else {
				NSMeapLogger.e("msg.obj is null.");
			} // end if (null != msg.obj)
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 消息处理，增量消息
	 * @param context
	 * @param msg
	 */
	private void handlePageSuccess(Context context, Message msg) {
		dismissDialogLoading();
		List<FileBean> list;
		try {
			if (null != msg.obj) { // 系统返回的数据不为空
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();

					if (dataBean != null) { // 自定义json字符串不为空
						list = DocumentListJson.getListOfShareByUserId(context,
								dataBean);
						FileBeanListTimeSorter comparator = new FileBeanListTimeSorter();
						Collections.sort(list, comparator);
						NSMeapLogger.i("list.size() :: " + list.size());

						if (list.size() > 0) {
							if (list.size() < 10) {
								hasMore = false;
							} else {
								hasMore = true;
							}
							filerList.addAll(list);
							adapter.notifyDataSetChanged();
						} else {
							hasMore = false;
							// The incremented page is kept when an empty page arrives; hasMore
							// false stops further loads.
							NSMeapToast.showToast(context, R.string.text_document_no_data_more);
						}
					} else {
						DataBean errorDataBean = httpResponse.getBody().getErrorBean();
						NSMeapLogger.e("errorBean::  " + errorDataBean.toJson());
					} // end of if (dataBean != null)
				} else {
					NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
				} // end of if (msg.obj instanceof NSMeapHttpResponse)
			} else {
				NSMeapLogger.e("msg.obj is null.");
			} // end if (null != msg.obj)
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求失败
	 * @param msg
	 */
	private void handleFailure(Message msg) {
		// Rolling page back makes the next load-more retry the same page: if page 2 fails, page
		// becomes 1 and the next load-more requests 2 again. Page 0 stays 0.
		dismissDialogLoading();
		if (page > 0) {
			page = page - 1;
		}
		handleFailure(context, msg);
	}
	
	@Override
	public void onRefresh() {
		// The runnable stops the refresh and load-more indicators two seconds later whether or not
		// the response has arrived; the request itself is sent at once.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				RefreshTime.setRefreshTime("", context, df.format(new Date()));
				listView.setRefreshTime(RefreshTime.getRefreshTime("", context));
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}, 2000);
		page = 0;
		// hasMore is set true before the response arrives; handleSuccess then sets it from the
		// first page's size.
		hasMore = true;
		sendRequest(page, userId);
	}
	
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshTime(RefreshTime.getRefreshTime("", context));
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}, 2000);
		// When hasMore is false, no request is sent and only the delayed runnable ends the
		// indicator.
		if (hasMore) {
			page = page + 1;
			NSMeapLogger.i("page :: " + page);
			// The next page uses the stored userId field.
			sendRequest(page, userId);
		} else {
			hasMore = false;
		}
	}
	
}
