/*
 * Shows a paged list of share entries (FileBean items) fetched from the server ten at a time, with
 * pull-to-refresh and load-more. sendRequest records the page and starts
 * DocumentRequest.getShareFilerRelation, whose result comes back as a Message to handler. The
 * handler sends page 0 results to handleSuccess, which replaces the list and switches between the
 * list and the empty layout, and later pages to handlePageSuccess, which appends. filerList is
 * shared with the adapter, so every change is followed by notifyDataSetChanged. Tapping a row
 * opens ShareConversationDocumentActivity for that entry's user.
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
import com.alritro.nest.document.activity.adapter.FileShareUserAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.listview.PullToRefreshListView;
import com.alritro.nest.view.listview.RefreshTime;
import com.alritro.park.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * [分享文件]
 */
public class ShareDocumentActivity extends DocumentBaseActivity implements PullToRefreshListView.IXListViewListener{
	
	private Context context;
	private LinearLayout no_document;
	private PullToRefreshListView listView;
	private FileShareUserAdapter adapter;
	
	/**
	 * The adapter reads this list directly, so it is cleared or appended in place and never
	 * replaced.
	 */
	private List<FileBean> filerList = new ArrayList<FileBean>();
	/**
	 * True when the last page returned a full batch, so another page may exist; onLoadMore only
	 * advances the page while it is true.
	 */
	private boolean hasMore = false;
	/**
	 * Zero-based page last requested; it also decides how the next success message is handled, so
	 * it must be set before the request is sent.
	 */
	private int page = 0;
	private int SIZE_USER = 10;

	/**
	 * Returning false lets Handler.handleMessage run as well, which does nothing on a plain
	 * Handler; every network reply for this screen arrives here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case DocumentRequest.MSG_GET_SHARE_FILER_RELATION_SUCCESS:
					if (page == 0) {
						handleSuccess(context, msg);
					} else {
						handlePageSuccess(context, msg);
					}
					break;
				// Failures go through handleFailure(Message), which also rolls back the page
				// counter.
				case DocumentRequest.MSG_GET_SHARE_FILER_RELATION_FAILURE:
					handleFailure(msg);
					break;
	
				default:
					break;
			}
			return false;
		}
		
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_share);
		context = getActivity();
		
		TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.title_document_share);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText(R.string.button_back);
		mTitleView.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		no_document = (LinearLayout) findViewById(R.id.layout_no_document);
		
		listView = (PullToRefreshListView) findViewById(R.id.list_document_share);
		adapter = new FileShareUserAdapter(context, filerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		// The dialog is dismissed by whichever handler receives the first reply, success or
		// failure.
		showDialogLoading();
		sendRequest(page);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is skipped and positions are shifted down by one, and positions above
		// getCount are ignored; with 3 items, positions 1 to 3 open items 0 to 2 and position 4
		// does nothing.
		if (position != 0 && position <= adapter.getCount()) {
			FileBean bean = adapter.getItem(position - 1);
			
			Intent intent = new Intent(context, ShareConversationDocumentActivity.class);
			intent.putExtra("UserId", bean.getUserId());
			intent.putExtra("UserFileBean", bean);
			AppManager.getAppManager().startActivity(ShareDocumentActivity.this, intent, getString(R.string.title_document_share));
		}
	}
	
	private void sendRequest(int page) {
		// Stored before the call so the handler can tell from page whether the reply belongs to a
		// first load or a later page.
		this.page = page;
		DocumentRequest.getShareFilerRelation(context, handler, page, SIZE_USER);
	}
	
	private void handleSuccess(Context context, Message msg) {
		dismissDialogLoading();
		// The list is emptied before parsing, so an error or malformed reply leaves it empty
		// rather than showing the old rows.
		filerList.clear();
		adapter.notifyDataSetChanged();
		try {
			if(msg.obj != null) {
				if(msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse)msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if(dataBean != null) {
						List<FileBean> list = DocumentListJson.getListOfShare(context, dataBean);
						NSMeapLogger.i("list.size() :: " + list.size());
						// A full batch of SIZE_USER sets hasMore: 10 items set it true, 7 set it
						// false.
						if(list.size() > 0) {
							filerList.addAll(list);
							adapter.notifyDataSetChanged();
							
							showEmptyView(listView, true);
							showEmptyView(no_document, false);
							if(list.size() < SIZE_USER) {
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
						// A null response bean counts as a server error and is only logged;
						// hasMore keeps its previous value.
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
	 * Appends a later page to the current rows and leaves the list and empty-layout visibility
	 * unchanged.
	 */
	private void handlePageSuccess(Context context, Message msg) {
		dismissDialogLoading();
		try {
			if(msg.obj != null) {
				if(msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse)msg.obj;
					DataBean dataBean = httpResponse.getBody().getResponseBean();
					if(dataBean != null) {
						List<FileBean> list = DocumentListJson.getListOfShare(context, dataBean);
						NSMeapLogger.i("list.size() :: " + list.size());
						if(list.size() > 0) {
							filerList.addAll(list);
							adapter.notifyDataSetChanged();
							// A batch shorter than 10 ends paging, so 4 new items set hasMore
							// false and the next load-more sends no request.
							if(list.size() < 10) {
								hasMore = false;
							} else {
								hasMore = true;
							}
						} else {
							hasMore = false;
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
	
	private void handleFailure(Message msg) {
		dismissDialogLoading();
		// Undoes the increment from onLoadMore so the next load-more asks for the same page again:
		// if page 2 fails, page returns to 1 and the retry requests 2. A failed refresh stays on
		// page 0.
		if (page > 0) {
			page -= 1;
		}
		handleFailure(context, msg);
	}

	@Override
	public void onRefresh() {
		// The header and footer animations stop after a fixed 2000 ms, whenever the reply arrives;
		// the refresh time is stored under key "" as month-day hour:minute.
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
		
		// Page 0 makes the reply replace the whole list.
		page = 0;
		hasMore = true;
		sendRequest(page);
	}

	@Override
	public void onLoadMore() {
		// Only stops the animations after 2000 ms and shows the last stored refresh time; no new
		// time is recorded.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshTime(RefreshTime.getRefreshTime("", context));
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}, 2000);
		
		// Without more data no request is sent and the page is unchanged; the posted runnable
		// still stops the footer.
		if(hasMore) {
			page += 1;
			NSMeapLogger.i("page :: " + page);
			sendRequest(page);
		} else {
			hasMore = false;
		}
	}
}
