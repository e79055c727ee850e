/*
 * Lets the user pick local files from two tabs (phone storage and extra storage) and hands the
 * selection back to the caller for upload. The selection is read from the static mapFileBean. The
 * title bar's right button splits it into empty and non-empty files and stores the non-empty ones
 * in fileBeanList. It then sends a name-check request while a loading dialog is shown. The
 * handler's success path either shows a confirm dialog listing clashing names or calls goUpload
 * directly. goUpload returns filerId and fileBeanList as the activity result, finishes, and clears
 * the map. fileBeanList must therefore stay unchanged between the request and its response.
 */
package com.alritro.nest.document.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.document.activity.fragment.DocumentFragment;
import com.alritro.nest.document.activity.fragment.SdcardExtraDocumentFragment;
import com.alritro.nest.document.activity.fragment.SdcardPhoneDocumentFragment;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SdcardDocumentActivity extends DocumentBaseActivity {
	/**上传/分享到文档Fragment*/
	private DocumentFragment mLocalDocumentFragment;
	private DocumentFragment mSdcardDocumentFragment;
	/**当前Fragment*/
	private DocumentFragment mCurrentFragment;
	
	/**
	 * Stays "" when the intent has no "filerId" extra.
	 */
	private String filerId = "";
	/**
	 * Holds only the non-empty files from the latest upload click; the same list is returned by
	 * goUpload after the name check succeeds.
	 */
	private List<FileBean> fileBeanList = new ArrayList<FileBean>();
	/**
	 * Static, so it is shared by every instance and outlives this activity; it is cleared only in
	 * goUpload, so leaving with the back button or the title's left button keeps it filled.
	 */
	public static Map<String, List<FileBean>> mapFileBean = new HashMap<String, List<FileBean>>();
	private Button button_document_local;
	private Button button_document_sdcard;
	
	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_upload_sdcard);
		// The launching intent must carry extras, since getExtras() is dereferenced without a
		// check.
		if (context.getIntent().getExtras().getString("filerId") != null) {
			filerId = context.getIntent().getExtras().getString("filerId");
		}
		
		TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.title_document_upload);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText(R.string.button_back);
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SdcardDocumentActivity.this.finish();
			}
		});
		mTitleView.setRightText(R.string.title_document_right_upload);
		mTitleView.setRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Zero-size files are kept apart; for a map entry [x (size 0), y (size 5)], x goes
				// to emptyFileBeans and y to fileBeans.
				List<FileBean> emptyFileBeans = new ArrayList<FileBean>();
				List<FileBean> fileBeans = new ArrayList<FileBean>();
				Set<String> stringSet = mapFileBean.keySet();
				for (Iterator<String> iterator = stringSet.iterator(); iterator.hasNext();) {
					String fileName = iterator.next();
					// Null and empty lists in the map are skipped, so a key whose files were all
					// deselected adds nothing.
					if (null == mapFileBean.get(fileName)) {
						continue;
					}
					List<FileBean> entry = mapFileBean.get(fileName);
					if (entry.size() <= 0) {
						continue;
					}
					for (FileBean fileBean : entry) {
						if (fileBean.getSize() == 0) {
							emptyFileBeans.add(fileBean);
						} else {
							fileBeans.add(fileBean);
						}
					}
				}
				
				//提示用户选择空文件无法上传
				if (emptyFileBeans.size() > 0) {
					NSMeapToast.showToast(context, "此文件为空，无法上传");
				}
				
				// If only empty files were chosen, the toast is shown and the request still goes
				// out, with fileBeanList cleared and left empty.
				if (emptyFileBeans.size() > 0 || fileBeans.size() > 0) {
					// Clearing first keeps files from an earlier click out of this request.
					fileBeanList.clear();
					fileBeanList.addAll(fileBeans);
					// The check request is sent with the filerId field, which is also passed
					// back in the result intent.
					sendRequest(context, handler, filerId, fileBeanList);
				} else {
					//提示用户未选中任何文件
					NSMeapToast.showToast(context, "未选中任何文件");
				}
			}
		});
		
		// The local tab starts selected to match the phone-storage fragment committed below.
		button_document_local = (Button)findViewById(R.id.button_document_local);
		button_document_local.setOnClickListener(this);
		button_document_local.setSelected(true);
		button_document_sdcard = (Button)findViewById(R.id.button_document_sdcard);
		button_document_sdcard.setOnClickListener(this);
		
		if (mLocalDocumentFragment == null) {
			mLocalDocumentFragment = new SdcardPhoneDocumentFragment();
		}
		// mCurrentFragment is still null here, so commitFragment adds the fragment without hiding
		// anything.
		commitFragment(mCurrentFragment, mLocalDocumentFragment, null);
	}
	
	/**
	 * 检查文件名是否重复
	 */
	private void sendRequest(Context context, Handler handler, String filerId, List<FileBean> fileBeanList) {
		// The dialog is dismissed by the handler on either the success or the failure message.
		initDialogLoading(context, getString(R.string.toast_document_checking));
		showDialogLoading();
		DocumentRequest.checkFilerRelationByNames(context, handler, filerId, fileBeanList);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Records the target as both mCurrentFragment and the base class's fragment before the
	 * transaction. It uses hide/show rather than replace, so each tab keeps its view and state.
	 * Tapping the tab already shown passes the same fragment twice, so it is hidden and shown in
	 * one transaction.
	 */
	private void commitFragment(Fragment fragmentFrom, Fragment fragmentTo, Bundle arguments) {
		mCurrentFragment = (DocumentFragment)fragmentTo;
		fragment = mCurrentFragment;
		if(arguments != null) {
			fragmentTo.setArguments(arguments);
		}
		
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction mTransaction = manager.beginTransaction();
		if (fragmentFrom == null) {
			mTransaction.add(R.id.fragment_document, fragmentTo).commit();
		} else {
			if (!fragmentTo.isAdded()) {
				mTransaction.hide(fragmentFrom).add(R.id.fragment_document, fragmentTo).commit();
			} else {
				mTransaction.hide(fragmentFrom).show(fragmentTo).commit();
			}
		}
	}
	
	/**
	 * Returning false lets the Handler's own handleMessage run after this callback.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case DocumentRequest.MSG_CHECK_FILER_RELATION_BY_NAMES_SUCCESS:
				dismissDialogLoading();
				handleCheckFiles(msg);
				break;
				
			case DocumentRequest.MSG_CHECK_FILER_RELATION_BY_NAMES_FAILURE:
				dismissDialogLoading();
				handleFailure(context, msg);
				break;
				
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Any exception here is printed and swallowed, leaving the activity open with its selection
	 * intact.
	 */
	private void handleCheckFiles(Message msg) {
		try {
			if (null != msg.obj) { // 系统返回的数据不为空
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = httpResponse.getBody()
							.getResponseBean();

					if (dataBean != null) { // 自定义json字符串不为空
						String checkFiles = DocumentListJson.checkFilerRelationByNames(context, dataBean);
						
						// An empty result goes straight to upload; any other text is taken as the
						// clashing names and shown for confirmation.
						if (!checkFiles.equals("")) {
							showCoverFilesDialog(context, checkFiles);
						} else {
							goUpload(fileBeanList);
						}
					} else {
						NSMeapLogger.e("dataBean is null.");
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
	 * 显示检查提示框
	 * @param context
	 */
	private void showCoverFilesDialog(Context context, String checkFiles) {
		// The clashing names are formatted into the dialog message string.
		final ConfirmDialog dialog = new ConfirmDialog(context,
				context.getString(R.string.dialog_cover_file_title),
				context.getString(R.string.dialog_cover_file_message, checkFiles));
		dialog.setConfirmText(context.getString(R.string.dialog_cover_file_button_continue), new ConfirmDialog.ClickListenerInterface() {
			
			@Override
			public void doOperate() {
				dialog.dismiss();
				// Continuing uploads the same fileBeanList that was checked; cancelling only
				// closes the dialog and keeps the activity and selection.
				goUpload(fileBeanList);
			}
		});
		dialog.setCancleText(context.getString(R.string.dialog_cover_file_button_cancel), new ConfirmDialog.ClickListenerInterface() {
			
			@Override
			public void doOperate() {
				dialog.dismiss();
			}
		});
		dialog.show();;
	}
	
	/**
	 * 执行上传操作，跳转到PersonalDocumentActivity.java并上传文件
	 */
	private void goUpload(List<FileBean> FileBeans) {
		// This intent is only passed to setResult as result data, so the class set on it starts
		// nothing here.
		Intent intent = new Intent();
		intent.setClass(context, PersonalDocumentActivity.class);
		intent.putExtra("filerId", filerId);
		intent.putExtra("FileBeanListUpload", (Serializable)FileBeans);
		setResult(Activity.RESULT_OK, intent);
		AppManager.getAppManager().finishActivity(this);
		// Cleared after finishing so the next opening starts with no selection.
		mapFileBean.clear();
	}
	
	/**
	 * Each tab button toggles both buttons' selected state and creates its fragment only on first
	 * use, so later switches reuse the same instance.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_document_local: {
			button_document_local.setSelected(true);
			button_document_sdcard.setSelected(false);
			if (mLocalDocumentFragment == null) {
				mLocalDocumentFragment = new SdcardPhoneDocumentFragment();
			}
			commitFragment(mCurrentFragment, mLocalDocumentFragment, null);
			break;
		}
		
		case R.id.button_document_sdcard: {
			button_document_local.setSelected(false);
			button_document_sdcard.setSelected(true);
			if (mSdcardDocumentFragment == null) {
				mSdcardDocumentFragment = new SdcardExtraDocumentFragment();
			}
			commitFragment(mCurrentFragment, mSdcardDocumentFragment, null);
			break;
		}
		
		default:
			break;
		}
	}

}
