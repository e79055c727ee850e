/*
 * Shows the documents of one folder in a pull-to-refresh list where the user can tick items, tick
 * or untick all of them, delete the ticked ones, or share them with chosen contacts or through the
 * system share sheet. Each request goes through DocumentRequest, and its outcome comes back as a
 * Message to the single handler field. The handler routes list results to handleSuccess or
 * handlePageSuccess according to the page field, and routes errors to handleFailure. The filerList
 * field is the same list the FileAdapter displays, so changes to it must be followed by
 * notifyDataSetChanged. A successful delete or share closes the screen.
 */
package com.alritro.nest.document.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.contacts.activity.SelectUserActivity;
import com.alritro.nest.document.activity.adapter.FileAdapter;
import com.alritro.nest.document.activity.fragment.ShareDialog2;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.view.ConfirmDialog;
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
 * <pre>
 *        功能描述          ：个人文档编辑类
 * </pre>
 */
public class EditDocumentPersonalActivity extends DocumentBaseActivity {

	/**
	 * Backing list shared with the adapter; each FileBean's selected flag is the only record of
	 * which rows are ticked.
	 */
	private List<FileBean> filerList;
	private String filerId;
	private PullToRefreshListView listView;
	private FileAdapter adapter;
	/**
	 * Zero-based page index sent as the start argument of sendRequest; 0 means the first page,
	 * which replaces the list instead of appending to it.
	 */
	private int page;
	private CheckBox selectAll;
	/**
	 * True only when the last page returned a full 10 items; onLoadMore sends no request while it
	 * is false.
	 */
	private boolean hasMore;
	private TextView no_document;
	private ShareDialog2 mDialog;

	public EditDocumentPersonalActivity() {

		// filerId is overwritten in onCreate, so the empty string here only lasts until then.
		filerList = new ArrayList<FileBean>();
		filerId = "";
		page = 0;
		hasMore = false;
	}

	@Override
	public void onCreate(Bundle paramBundle) {

		super.onCreate(paramBundle);
		setContentView(R.layout.activity_document_edit_personal);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, because getExtras() would otherwise return null
		// and this line would throw.
		filerId = extras.getString("filerId");
		NSMeapLogger.i("filerId :: " + filerId);

		TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.title_document_edit);
		mTitleView.setLeftText(R.string.title_document_edit_left_cancel);
		mTitleView.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

		selectAll = (CheckBox) findViewById(R.id.checkbox_document_select);
		selectAll.setOnClickListener(this);

		no_document = (TextView) findViewById(R.id.no_document);

		listView = (PullToRefreshListView) findViewById(R.id.list_document_edit);
		adapter = new FileAdapter(context, filerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		findViewById(R.id.button_edit_share).setOnClickListener(this);
		findViewById(R.id.button_edit_delete).setOnClickListener(this);

		// The loading dialog is dismissed in the handler on both the success and the failure
		// message of the list request.
		showDialogLoading();
		sendRequest(page, filerId);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position 0 is the list header, so items start at 1
		if (position >= 1 && position <= adapter.getCount()) {
			FileBean fileBean = adapter.getItem(position - 1);

			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.item_document_checkbox);
			checkBox.setChecked(!checkBox.isChecked());
			// The bean's flag is copied from the checkbox after the toggle, so the checkbox and
			// the bean stay in step.
			fileBean.setIsSelected(checkBox.isChecked());
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.checkbox_document_select:
			// The checkbox has already changed state when onClick runs, so isChecked() is the new
			// value the user chose.
			if (selectAll.isChecked()) {
				selectAll.setText(R.string.title_document_edit_right_select_all_no);
				for (FileBean bean : filerList) {
					bean.setIsSelected(true);
				}
			} else {
				selectAll.setText(R.string.title_document_edit_right_select_all);
				for (FileBean bean : filerList) {
					bean.setIsSelected(false);
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.button_edit_share:
			initShareDialog();
			mDialog.show();
			break;
		case R.id.button_edit_delete:
			List<FileBean> list = new ArrayList<FileBean>();
			for (FileBean bean : filerList) {
				if (bean.isSelected()) {
					list.add(bean);
				}
			}
			if (list.size() > 0) {
				showDialogDelete(context, list);
			} else {
				NSMeapToast.showToast(context,
						R.string.toast_document_select_delete);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {

		page = 0;
		// After 2000 ms the refresh time is recorded and both spinners are stopped, whether or not
		// the response has arrived.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
						Locale.getDefault());
				RefreshTime.setRefreshTime("", context,
						df.format(new Date()));
				listView.setRefreshTime(RefreshTime.getRefreshTime("", context));
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}, 2000);

		// With page reset to 0, the handler passes the result to handleSuccess, which replaces the
		// whole list.
		sendRequest(page, filerId);
	}

	@Override
	public void onLoadMore() {

		// The index advances before the check below, and a failed request moves it back one in the
		// handler.
		page = page + 1;
		NSMeapLogger.i("page :: " + page);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				listView.setRefreshTime(RefreshTime.getRefreshTime("", context));
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}, 2000);

		if (hasMore) {
			sendRequest(page, filerId);
		}
	}

	private void showDialogDelete(final Context context, final List<FileBean> list) {

		final ConfirmDialog dialog = new ConfirmDialog(context,
				getString(R.string.dialog_delete_title),
				getString(R.string.dialog_delete_message));
		dialog.setConfirmText(
				getString(R.string.dialog_delete_button_confirm),
				new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doOperate() {

						dialog.dismiss();

						// The list is a snapshot taken when the delete button was pressed, so
						// later ticks do not change what gets deleted.
						if (list.size() > 0) {
							DocumentRequest.delFilerRelation(context, handler,
									list);
						} else {
							NSMeapToast.showToast(context,
									R.string.toast_document_select_delete);
						}

					}
				});
		dialog.setCancleText(
				getString(R.string.dialog_delete_button_cancel),
				new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doOperate() {

						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void sendRequest(int start, String filerId) {

		// The page size of 10 must match the value of 10 that handleSuccess and handlePageSuccess
		// compare against to set hasMore.
		DocumentRequest.findFilerRelation(context, handler, start, 10, filerId);
	}

	private void initShareDialog() {

		// Selection is captured when the share button is pressed, and both share paths below use
		// this fixed snapshot.
		final List<FileBean> list = new ArrayList<FileBean>();
		for (FileBean bean : filerList) {
			if (bean.isSelected()) {
				list.add(bean);
			}
		}
		mDialog = new ShareDialog2(context);
		mDialog.setMulClick(new ShareDialog2.MulClick() {

			@Override
			public void contact() {

				if (list.size() > 0) {
					RmadApplication.SelectSuccess selectSuccess = new RmadApplication.SelectSuccess() {

						@Override
						public void doNext(List<User> selectList) {

							if (selectList.size() > 0) {
								DocumentRequest.createShareFiler(context,
										handler, list, selectList);
							} else {
								NSMeapToast
										.showToast(context,
												R.string.toast_document_select_share_to_somebody);
							}
						}
					};
					// The callback goes into the static field before SelectUserActivity starts, so
					// the chosen users can be passed back to this screen's share request.
					RmadApplication.selectSuccess = selectSuccess;
					Intent intent = new Intent(context,
							SelectUserActivity.class);
					AppManager.getAppManager().startActivity(
							EditDocumentPersonalActivity.this, intent, "");
				} else {
					NSMeapToast.showToast(context,
							R.string.toast_document_select_share);
				}
			}

			@Override
			public void more() {

				if (list.size() > 0) {
					// Builds one text from the download links of the ticked files, separated by a
					// blank line, so two files give "link1\n\nlink2".
					String arr = "";
					for (FileBean fileBean : list) {
						if (arr.equals("")) {
							arr = getFileDownloadUrl(context,
									fileBean.getFileToken(), "");
						} else {
							arr = arr
									+ "\n\n"
									+ getFileDownloadUrl(context,
											fileBean.getFileToken(), "");
						}
					}

					shareMore(arr);

				} else {
					NSMeapToast.showToast(context,
							R.string.toast_document_select_share);
				}
			}

			@Override
			public void cancel() {

				return;
			}
		});

	}

	private void shareMore(String text) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "来自文档分享");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, "请选择要分享到的软件"));
	}

	/**
	 * Created with a callback on the thread that builds the activity; returning false lets
	 * Handler's own handleMessage run afterwards.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case DocumentRequest.MSG_FIND_FILER_RELATION_SUCCESS: {// 获取列表成功
				
				listView.stopRefresh();
				listView.stopLoadMore();
				dismissDialogLoading();
				// Page 0 means a first load or a refresh, so the list is replaced; any later page
				// is appended.
				if (page == 0) {
					handleSuccess(context,msg);
				} else {
					handlePageSuccess(context,msg);
				}
				break;
			}
			case DocumentRequest.MSG_FIND_FILER_RELATION_FAILURE: {
				
				listView.stopRefresh();
				listView.stopLoadMore();
				dismissDialogLoading();
				// Stepping back one page means the next load-more asks again for the page that
				// failed, so a failure on page 2 resets page to 1.
				if (page > 0) {
					page = page - 1;
				}
				handleFailure(msg);
				break;
			}
			case DocumentRequest.MSG_CREATE_SHARE_FILER_RELATION_SUCCESS: {// 分享成功
				
				NSMeapToast.showToast(context,
						R.string.toast_document_share_success);
				finish();
				break;
			}
			case DocumentRequest.MSG_CREATE_SHARE_FILER_RELATION_FAILURE: {
				handleFailure(msg);
				break;
			}
			case DocumentRequest.MSG_DEL_FILER_RELATION_SUCCESS: {// 删除成功
				
				NSMeapToast.showToast(context,
						R.string.toast_document_delete_success);
				finish();
				break;
			}
			case DocumentRequest.MSG_DEL_FILER_RELATION_FAILURE:
				
				handleFailure(msg);
				break;

			default:
				break;
			}

			return false;
		}
	});

	private void handleSuccess(Context context, Message msg) {

		// The list is cleared before the response is parsed, so an error body or an unexpected
		// msg.obj leaves an empty list on screen.
		filerList.clear();
		adapter.notifyDataSetChanged();
		try {
			if (null != msg.obj) {

				if (msg.obj instanceof NSMeapHttpResponse) {

					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody()
							.getResponseBean();

					if (dataBean != null) {

						List<FileBean> list = DocumentListJson.getList(context,
								dataBean);

						// 获取数据成功后，判断文档列表是否为空
						NSMeapLogger.i("list.size() :: " + list.size());
						// An empty first page shows the no-document view and stops further
						// loading.
						if (list.size() > 0) {
							showEmptyView(no_document, false);
							for (FileBean bean : list) {
								bean.setIsEdit(true);
							}

							filerList.addAll(list);
							adapter.notifyDataSetChanged();

							// A short page ends paging: 7 items set hasMore to false, while
							// exactly 10 leave it true and allow another request.
							if (list.size() < 10) {
								hasMore = false;
							} else {
								hasMore = true;
							}

						} else {
							showEmptyView(no_document, true);
							hasMore = false;
						}

					} else {
						DataBean errorBean = httpResponse.getBody()
								.getErrorBean();
						NSMeapLogger
								.e("errorBean::  " + errorBean.toJson());
					}
				} else {
					NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
							+ msg.obj);
				}

			} else {
				NSMeapLogger.e("msg.obj is null.");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like handleSuccess, but it appends to the existing rows and never clears them or
	 * changes the empty view.
	 */
	private void handlePageSuccess(Context context, Message msg) {

		try {
			
			if (null != msg.obj) {
			
				if (msg.obj instanceof NSMeapHttpResponse) {
			
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody()
							.getResponseBean();
			
					if (dataBean != null) {
			
						List<FileBean> list = DocumentListJson.getList(context,
								dataBean);
			
						// 获取数据成功后，判断文档列表是否为空
						NSMeapLogger.i("list.size() :: " + list.size());
						if (list.size() > 0) {
			
							for (FileBean bean : list) {
								// Every loaded bean is put into edit mode, so the adapter shows
								// its checkbox.
								bean.setIsEdit(true);
							}
							filerList.addAll(list);
							adapter.notifyDataSetChanged();
			
							if (list.size() < 10) {
								hasMore = false;
							} else {
								hasMore = true;
							}
						} else {
			
							// An empty follow-up page means the previous page was exactly full;
							// paging stops and a no-more-data toast is shown.
							hasMore = false;
							NSMeapToast.showToast(context,
									R.string.text_document_no_data_more);
						}
					} else {
						DataBean errorBean = httpResponse.getBody()
								.getErrorBean();
						NSMeapLogger
								.e("errorBean::  " + errorBean.toJson());
					}
				} else {
					NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
							+ msg.obj);
				}
			} else {
				NSMeapLogger.e("msg.obj is null.");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a failure message into a toast: two codes get their own localized strings, one shows
	 * the server message alone, and any other code shows the code, message and detail joined
	 * together.
	 */
	private void handleFailure(Message msg) {

		if (null != msg.obj) {
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i("NSMeapHttpServerErrorException");
				NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) msg.obj;
				int serverCode = e.serverCode;
				String message = e.message;
				String detail = e.detail;
				if (serverCode == DocumentRequest.ERROR_CODE_1203) {
					NSMeapToast.showToast(context,
							R.string.toast_same_name_1203);
				} else if (serverCode == DocumentRequest.ERROR_CODE_1204) {
					NSMeapToast.showToast(context,
							R.string.toast_same_name_1204);
				} else if (serverCode == DocumentRequest.ERROR_CODE_1205) {
					NSMeapToast.showToast(context, message);
				} else {
					NSMeapToast.showToast(context, serverCode + message
							+ detail);
				}
			} else {
				// Error objects that are not server errors go to the two-argument handleFailure
				// overload inherited from the base activity.
				handleFailure(context,msg);
			}
		} else {
			NSMeapLogger.e("msg.obj is null.");
		}
	}

}
