/*
 * Lists the public documents one folder at a time, with pull-to-refresh, load-more paging,
 * breadcrumb navigation and a swipe action that copies a file into the user's own documents. Each
 * listing request goes through sendRequest, which first stores the page and folder id in fields;
 * the reply comes back to the shared handler, where page 0 replaces the list and a later page is
 * appended. Breadcrumb views are kept both in navigateLinked and in layout_document_navigate2, and
 * the back key, the root button and the crumbs themselves pop that stack and request the folder
 * stored on a crumb. The swipe action first checks the file's name, then either saves it or asks
 * before overwriting.
 */
package com.alritro.nest.document.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.document.activity.adapter.FileAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.listview.PullToRefreshSwipeMenuListView;
import com.alritro.nest.view.listview.RefreshTime;
import com.alritro.nest.view.listview.SwipeMenu;
import com.alritro.nest.view.listview.SwipeMenuCreator;
import com.alritro.nest.view.listview.SwipeMenuItem;
import com.alritro.park.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * 公共文档
 */
public class PublicDocumentActivity extends DocumentBaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener{
	
    private PullToRefreshSwipeMenuListView listView;
    
    private Context context;
    
    private LinearLayout no_document;
    
    /**
     * True only while the last page came back full (10 items), so onLoadMore knows whether another
     * page may exist.
     */
    private boolean hasMore = false;
    
    private FileAdapter adapter;
    
    private List<FileBean> filerList = new ArrayList<FileBean>();
    
    /**
     * Zero-based index of the page last requested; the handler reads it to choose between
     * replacing and appending the list.
     */
    private int page = 0;
    /**
     * Id of the folder being listed; the empty string means the top level of the public documents.
     */
    private String filerId = "";
    
    private View textView;
    
	private LinearLayout layout_document_navigate3;
	private LinearLayout layout_document_navigate2;
	/**
	 * Breadcrumb views from outermost to current folder, mirroring the children of
	 * layout_document_navigate2; each crumb's R.id.menu tag holds its folder id and its
	 * R.id.app_des_key tag holds a page number.
	 */
	private Stack<View> navigateLinked = new Stack<View>();
	/**
	 * The file picked from the swipe menu, kept until the name-check reply arrives so
	 * handleCheckFile and the overwrite dialog know what to save.
	 */
	private FileBean mFileBean;
	
    /**
     * Runs on the main thread, so list and view updates from request replies are done here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DocumentRequest.MSG_GET_PUB_FILER_RELATION_SUCCESS:
                	if (page == 0) {
                		handleSuccess(context, msg);
					} else {
						handleSuccessPage(context, msg);
					}
                    break;
                case DocumentRequest.MSG_GET_PUB_FILER_RELATION_FAILURE:
                    // Undoes the increment made in onLoadMore, so the next load-more asks for the
                    // same page again. For example, a failed page 2 sets page back to 1.
                    if (page > 0) {
                        page = page - 1;
                    }
                    handleFailure(msg);
                    break;
                case DocumentRequest.MSG_CHECK_FILER_RELATION_BY_NAME_SUCCESS:
                	dismissDialogLoading();
                	handleCheckFile(msg);
                	break;
                case DocumentRequest.MSG_CHECK_FILER_RELATION_BY_NAME_FAILURE:
                    handleFailure(msg);
                    break;
                case DocumentRequest.MSG_SAVE_FILER_SUCCESS:
                	dismissDialogLoading();
                	NSMeapToast.showToast(context, R.string.toast_document_save_success);
                	break;
                case DocumentRequest.MSG_SAVE_FILER_FAILURE:
                	dismissDialogLoading();
                	handleFailure(context, msg);
                	break;
            }
            return false;
        }
    });

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_public);
		context = getActivity();
		TitleView mTitleView = (TitleView)findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.title_document_public);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText(R.string.button_back);
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.button_navigate_public).setOnClickListener(this);
		layout_document_navigate3 = (LinearLayout)findViewById(R.id.layout_document_navigate3);
		layout_document_navigate2 = (LinearLayout)findViewById(R.id.layout_document_navigate2);
		no_document = (LinearLayout)findViewById(R.id.layout_no_document);
		listView = (PullToRefreshSwipeMenuListView)findViewById(R.id.list_document_public);
		
		textView = (LayoutInflater.from(context)).inflate(R.layout.view_no_more, null);
		textView.setClickable(false);
		TextView textViewMessage = (TextView)textView.findViewById(R.id.textViewMessage);
		textViewMessage.setText(R.string.text_document_no_data_more);
		
		adapter = new FileAdapter(context, filerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		
		listView.setXListViewListener("", this);
		
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
        	@Override
        	public void create(SwipeMenu menu) {
        		SwipeMenuItem favoriteItem = new SwipeMenuItem(getApplicationContext());
        		favoriteItem.setBackground(new ColorDrawable(Color.rgb(0x92, 0x5B, 0xBA)));
        		favoriteItem.setWidth(dp2px(80));
        		favoriteItem.setTitle(R.string.item_document_menu_favorite);
        		favoriteItem.setTitleSize(12);
        		favoriteItem.setTitleColor(Color.WHITE);
        		menu.addMenuItem(favoriteItem);
        	}
        };
        
        // set creator
        listView.setMenuCreator(creator);

        // set SwipeListener
        listView.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
        
        listView.setOnItemSwipe(new PullToRefreshSwipeMenuListView.OnItemSwipe() {
			@Override
			public boolean canSwipe(int position) {
				boolean b = false;
				// Position 0 is the list header, so adapter rows start at position 1; the header
				// and positions past the last row cannot swipe.
				if (position == 0 || position > adapter.getCount()) {
					return b;
				}
				
				FileBean item = adapter.getItem(position - 1);
				if (!item.isFolder()) { // 是文件时才可以侧滑
					b = true;
				}
				return b;
			}
		});
        
        listView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				FileBean item = adapter.getItem(position);
				if (item.isFolder()) {
					return;
				}
                // Only one menu item (index 0) is created above. It records the file and asks the
                // server whether a file of the same name already exists; the reply is handled in
                // handleCheckFile.
                switch (index) {
                case 0:
                	mFileBean = item;
                	showDialogLoading();
                	DocumentRequest.checkFilerRelationByName(context, handler, "", item.getName());
                	break;
                }
            }
		});
        
		// Loads page 0 of the top level, which has filerId "".
		showDialogLoading();
		sendRequest(page, filerId);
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
	
	/*
	 * 监听手机上键"返回"
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		NSMeapLogger.i("onBackPressed :: " + navigateLinked.size());
		// With two or more crumbs, the current crumb is removed, and the one below it is popped
		// and pushed back just to read its tags, then its folder is requested again.
		if (navigateLinked.size() > 1) {
			View closedCrumb = navigateLinked.pop();
			layout_document_navigate2.removeView(closedCrumb);
			View parentCrumb = navigateLinked.pop();
			navigateLinked.add(parentCrumb);
			sendRequest((Integer)parentCrumb.getTag(R.id.app_des_key), (String)parentCrumb.getTag(R.id.menu));
		} else if (navigateLinked.size() == 1) {
			layout_document_navigate2.removeAllViews();
			navigateLinked.clear();
			page = 0;
			filerId = "";
			sendRequest(page, filerId);
		} else if (navigateLinked.size() == 0) {
			// Only an empty breadcrumb stack lets the back key reach the default handling, such as
			// closing the activity. Every other back-key path returns false after navigating in-app.
			return super.onKeyDown(keyCode, event);
		}
		
		// Returning false after an in-app step keeps the default back handling from also running.
		return false;
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Same header offset as canSwipe: list position 1 is adapter item 0.
		if (position == 0 || position > adapter.getCount()) {
			return;
		}
		
		final FileBean item = adapter.getItem(position - 1);
		// A folder with a non-empty id is opened in place. Any other item, including a folder with
		// an empty id, goes to the download screen.
		if (!item.getId().equals("") && item.isFolder()) {
			page = 0;
			filerId = item.getId();
			showDialogLoading();
			sendRequest(page, filerId);
			
			// The crumb is built in a posted Runnable, so it reads filerId and page after
			// sendRequest has set them for the folder just opened.
			handler.post(new Runnable() {
				@Override
				public void run() {
					layout_document_navigate3.setVisibility(View.VISIBLE);
					final String parentId = filerId;
					final TextView befor = (TextView) LayoutInflater.from(context).inflate(R.layout.item_document_navigate, null);
					befor.setText(item.getName());
					NSMeapLogger.e("------第几页面-------"+parentId+"----"+filerId);
					befor.setTag(R.id.menu, parentId);
					befor.setTag(R.id.app_des_key, page);
					befor.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NSMeapLogger.e("------第几页面-------"+navigateLinked.size()+"----"+v.getTag(R.id.app_des_key));
							// Counts how many crumbs have been popped. If the first one popped
							// matches the clicked crumb, the user clicked the current folder, so
							// it is pushed back and nothing is reloaded.
							int tag = 0;
							String parentIds = v.getTag(R.id.menu).toString(); 
							while (!navigateLinked.isEmpty()) {
								final View pop = navigateLinked.pop();
								tag++;
								NSMeapLogger.e("------第几页面---"+parentIds+"---truee----"+pop.getTag(R.id.menu));
								NSMeapLogger.e("------第几页面---"+navigateLinked.size()+"---truee----"+pop.getTag(R.id.menu).equals(v.getTag(R.id.menu)));
								// Compares folder ids. Each crumb above the clicked one is removed
								// from the layout in a posted Runnable; the matching crumb is
								// pushed back and the loop stops.
								if(!pop.getTag(R.id.menu).equals(v.getTag(R.id.menu))){
									handler.post(new Runnable() {
										@Override
										public void run() {
											layout_document_navigate2.removeView(pop);
										}
									});
								}else{
									if(tag == 1){
										navigateLinked.add(pop);
									}else{
										navigateLinked.add(pop);
										// Reloads the clicked crumb's folder with the page stored
										// in its tag, which resets this.page and this.filerId
										// through sendRequest.
										sendRequest((Integer)v.getTag(R.id.app_des_key), parentIds);
									}
									break;
								}
							}
						}
					});
					
					navigateLinked.add(befor);
					layout_document_navigate2.addView(befor);
				}
			});

		} else {
			Intent intent = new Intent();
			intent.setClass(context, DownloadSingleDocumentActivity.class);
			intent.putExtra("FileBean", item);
			// Document type passed to the download screen for a public file.
			intent.putExtra("DOC_TYPE", "3");
			AppManager.getAppManager().startActivity(PublicDocumentActivity.this, intent,
					getString(R.string.radio_button_document_public));
		}
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_navigate_public:
			// Root button: drops every crumb and reloads page 0 of the top level.
			layout_document_navigate2.removeAllViews();
			navigateLinked.clear();
			page = 0;
			filerId = "";
			sendRequest(page, filerId);
			break;
		}
	}

	/**
	 * Always requests 10 items, which matches the size checks in handleSuccess and
	 * handleSuccessPage. The fields are set before the call because the handler reads page when
	 * the reply arrives.
	 */
	private void sendRequest(int start,String filerId) {
		this.page = start;
		this.filerId = filerId;
		DocumentRequest.getPubFilerRelation(context, handler, filerId, start, 10);
	}
	
	private void sendRequest2(Handler handler,int page,String filerId,int msgSuccess,int msgFailure) {
		this.page = page;
		this.filerId = filerId;
		DocumentRequest.getPubFilerRelation2(context, handler, filerId, page, 10, msgSuccess, msgFailure);
	}
    
    /**
     * Converts dp to pixels using the screen density. For example, 80 dp at density 2.0 gives 160
     * px.
     */
    private int dp2px(int dp) {
    	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
    			dp, getResources().getDisplayMetrics());
	}
	
	/**
	 * Handles the reply for page 0. The list is cleared first, so an empty or failed reply leaves
	 * an empty list rather than the previous folder's items.
	 */
	private void handleSuccess(Context context, Message msg) {
		dismissDialogLoading();
		filerList.clear();
		adapter.notifyDataSetChanged();
		try {
			if (msg.obj == null) { // 如果网络请求错误
				NSMeapLogger.e("msg.obj is null.");
			} else {
				if (msg.obj instanceof NSMeapHttpResponse) { // 如果Response为预期的正确返回
				NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
				DataBean bean = httpResponse.getBody().getResponseBean();
				if (bean != null) {
					List<FileBean> list = DocumentListJson.getList(context, bean);
					NSMeapLogger.i("list.size() :: " + list.size());
					// With a non-empty result, the list is shown and the "no documents" view
					// hidden. An empty result swaps them.
					if (list.size() > 0) {
						showEmptyView(no_document, false);
						showEmptyView(listView, true);
						for (FileBean fileBean : list) {
							fileBean.setIsEdit(false);
						}
						filerList.addAll(list);
						adapter.notifyDataSetChanged();
						// A page shorter than 10 means it is the last page. For example, 7 items
						// set hasMore to false, and 10 items set it to true.
						if (list.size() < 10) {
							hasMore = false;
						} else {
							hasMore = true;
						}
					} else {
						showEmptyView(no_document, true);
						showEmptyView(listView, false);
					}
				} else {
					DataBean errorBean = httpResponse.getBody().getErrorBean();
					NSMeapLogger.e("errorBean::  " + errorBean.toJson());
				}
				} else {
					NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the reply for pages after the first: items are appended to the list rather than
	 * replacing it.
	 */
	private void handleSuccessPage(Context context, Message msg) {
		dismissDialogLoading();
		try {
			if (msg.obj == null) { // 如果网络请求错误
				NSMeapLogger.e("msg.obj is null.");
			} else {
				if (msg.obj instanceof NSMeapHttpResponse) { // 如果Response为预期的正确返回
				NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
				DataBean bean = httpResponse.getBody().getResponseBean();
				if (bean != null) {
					List<FileBean> list = DocumentListJson.getList(context, bean);
					NSMeapLogger.i("list.size() :: " + list.size());
					if (list.size() > 0) {
						filerList.addAll(list);
						adapter.notifyDataSetChanged();
						if (list.size() < 10) {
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
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handleFailure(Message msg) {
		dismissDialogLoading();
		handleFailure(context, msg);
	}
	
	private void handleCheckFile(Message msg) {
		try {
			if (msg.obj == null) { // 如果网络请求错误
				NSMeapLogger.e("msg.obj is null.");
			} else {
				if (msg.obj instanceof NSMeapHttpResponse) { // 如果Response为预期的正确返回
				NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
				DataBean bean = httpResponse.getBody().getResponseBean();
				if (bean != null) {
					// Here result 0 leads to a direct save, result -1 opens the overwrite dialog,
					// and any other code is shown as a raw toast.
					List<DataBean> dataBeanList = bean.getListDataBean("fileRelation.result");
					NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());
					int result = (Integer)bean.getEndpointValue("fileRelation.result");
					if (result == 0) {
						// A one-item list with the pending file; this local list is separate from
						// the displayed filerList field.
						List<FileBean> filerList = new ArrayList<FileBean>();
						filerList.add(mFileBean);
						DocumentRequest.saveMyFiler(context, handler, filerList, "");
					} else if (result == -1) {
						showCoverFileDialog(mFileBean);
					} else {
						NSMeapToast.showToast(context, "result = " + result);
					}
				} else {
					DataBean errorBean = httpResponse.getBody().getErrorBean();
					NSMeapLogger.e("errorBean::  " + errorBean.toJson());
				}
				} else {
					NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onRefresh() {
		// Hides the refresh and load-more indicators after 2 seconds whatever the reply, and
		// records the refresh time as month-day hour:minute.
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
		
		// 加载最新数据
		NSMeapLogger.i("");
		// Page 0 makes the reply replace the list in the current folder.
		page = 0;
		hasMore = true;
		sendRequest(page, filerId);
	}

	@Override
	public void onLoadMore() {
		// Same 2-second timer as onRefresh, without updating the stored refresh time.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.setRefreshTime(RefreshTime.getRefreshTime("", context));
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}, 2000);
		
		// 加载更多数据
		if (hasMore) {
			page = page + 1;
			NSMeapLogger.i("page :: " + page);
			sendRequest(page, filerId);
		} else {
			hasMore = false;
		}
	}

	/**
	 * Confirmation shown when a file of the same name already exists. Continue saves the file
	 * anyway through the same saveMyFiler call; cancel only closes the dialog.
	 */
	private void showCoverFileDialog(final FileBean fileBean) {
		final ConfirmDialog dialog = new ConfirmDialog(context,
				getString(R.string.dialog_cover_file_title),
				getString(R.string.dialog_cover_file_message, fileBean.getName()));
		dialog.setConfirmText(getString(R.string.dialog_cover_file_button_continue), new ConfirmDialog.ClickListenerInterface() {
			@Override
			public void doOperate() {
				dialog.dismiss();
				List<FileBean> filerList = new ArrayList<FileBean>();
				filerList.add(fileBean);
				DocumentRequest.saveMyFiler(context, handler, filerList, "");
			}
		});
		dialog.setCancleText(getString(R.string.dialog_cover_file_button_cancel), new ConfirmDialog.ClickListenerInterface() {
			@Override
			public void doOperate() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
