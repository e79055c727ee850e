/*
 * Checks with the portal service whether a newer client version exists, then drives the update: it
 * shows a prompt, downloads the package, reports progress and forwards results. A version-check
 * request goes out over NSMeapHttpClient, and its callback posts the response to mHandler, which
 * routes it to hasNewVersion. hasNewVersion compares versions and broadcasts a dialog request.
 * Download callbacks also post to mHandler, which updates the progress notification or passes the
 * result on to the caller's handler. The type and handler fields set by checkUpdate are shared
 * state that later message handling reads, and createNotification must run before any progress
 * message arrives.
 */
package com.alritro.nest.market.net;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.common.utils.SharedUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.market.SDownLoadBroadcastReceiver;
import com.alritro.nest.market.bean.PortalBean;
import com.alritro.nest.market.net.json.AppPortalJson;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.park.R;
import com.alritro.util.HttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;

/***
 * 门户版本请求校验处理
 */
@SuppressWarnings("deprecation")
public class PortalUpdateRequest {
	/** 返回成功*/
	public final static int MSG_NEW_VERSION_SUCCESS = 100;
	/** 返回失败*/
	public final static int MSG_NEW_VERSION_FAILURE = 101;
	public static String PROTAL_ID= "1";
	/**
	 * Service interface name written into every checkPortal request header.
	 */
	public static String PROTAL_INTERFACE="com.alritro.meap.api.portal.service.IPortalApiService";
	
	/**上下文信息*/
	private final Context mContext;
	/**传递过来更新UI界面的Handler*/
	private Handler handler;
	/**
	 * Set only by createNotification; the progress branch of mHandler uses it, so it stays null
	 * until that method runs.
	 */
	private Notification notification;
	/** 手动通知栏管理 */
	private NotificationManager notificationManager;
	private RemoteViews contentView;
	/**启动客户端的位置，ture 是门户客户端启动检查更新，flase是启动即应用检查更新*/
	private boolean type = false;
	
	/**
	 * Download-progress code that mHandler turns into a notification update; it is never forwarded
	 * to the caller's handler.
	 */
	private final int MSG_DOWNLOAD_ING = 200;
	/**安装包下载成功*/
	private final int MSG_DOWNLOAD_APP_FINISH = 202;
	/**资源下载完成*/
	private final int MSG_DOWNLOAD_RES_FINISH = 203;
	/**下载错误*/
	private final int MSG_DOWNLOAD_ERROR = 400;
	/**下载停止*/
	private final int MSG_DOWNLOAD_STOP = 401;
	/**
	 * Placeholder label that createNotification replaces with the application's real label before
	 * building the notification text.
	 */
	private String app_name="门户";
	
	/**
	 * mHandler is a field initializer, so it is created during construction and bound to the
	 * Looper of the constructing thread; that thread must therefore have a Looper.
	 */
	public PortalUpdateRequest(final Context context) {
		this.mContext = context;
	}
	

	/****
	 * 描述：检查版本更新策略方式处理
	 * @param handler 传递过来更新UI界面的Handler.msg
	 * @param type true 门户客户端升级  false 应用
	 * @throws Exception
	 */
	public void checkUpdate(Handler handler,boolean type,String platformType) throws Exception {
		// Both fields are read later on mHandler's thread, so a second call before the first
		// response arrives changes how the first response is handled.
		this.type = type;
		this.handler = handler;
		this.checkVersion(platformType);
	}
	
	/****
	 * 描述：检查版本更新  或者  判断是否小版本升级 或者  是否大版本的升级
	 * 结果以MSG_NEW_VERSION_SUCCESS / MSG_NEW_VERSION_FAILURE发送给内部Handler
	 * @throws Exception
	 */
	private void checkVersion(String platformType) throws Exception {
		
		//网络请求
		final NSMeapHttpRequest meapHttpRequest = NSMeapHttpRequest.get();

		//强制加载数据不管网络状况
		meapHttpRequest.setForce(true);
		NSMeapLogger.i("AppUtil.getDeviceId(mContext):::::::::::::"+AppUtil.getDeviceId(mContext));
		//拼写接口请求头头
		meapHttpRequest.getHead().setDeviceId(AppUtil.getDeviceId(mContext)).setInteface(PROTAL_INTERFACE).setMethod("checkPortal");
		
		// Only the portal-client check sends tenant, device type, platform and installed version
		// name; the other branch adds no body parameters and only reads and logs the local hybrid
		// version.
		if(type){//根据检查需求或大版本升级的方式添加参数
			meapHttpRequest.getBody().putParameter("tenantId",SPBindTenant.BindTenantSP.getInstance(mContext).getBindTenantId()).putParameter("deviceType", "android")
					.putParameter("version", "1").putParameter("platformType", platformType).putParameter("versionNumber",AppUtil.getAppVersionName(mContext, mContext.getPackageName()));;
		}else{
			// Stays "0" when neither the update directory nor assets provide hybrid_version_code,
			// or when reading throws.
			String smallVersion_currentVersion = "0";
			try {
				//读取sd卡解压后的或者下载包中的版本号文件，如果没有则读取assets里面的版本号
				String configHybird = getFilePath(mContext) + "unZip/www/config_hybrid_version.properties";
				// Looks first in the unZip folder under the storage update directory; only when
				// that key is absent does it fall back to the copy bundled in assets.
				if (NSMeapFileUtil.getValueFromFileKey(mContext, configHybird, "hybrid_version_code") != null) {
					smallVersion_currentVersion = (String) NSMeapFileUtil.getValueFromFileKey(mContext, configHybird,
							"hybrid_version_code");
					NSMeapLogger.i("hybrid_version_sdCard :: " + smallVersion_currentVersion);
				} else {
					configHybird = "www/config_hybrid_version.properties";
					if (NSMeapFileUtil.getValueFromAssetsKey(mContext, configHybird, "hybrid_version_code") != null) {
						smallVersion_currentVersion = (String) NSMeapFileUtil.getValueFromAssetsKey(mContext,
								configHybird, "hybrid_version_code");
						NSMeapLogger.i("hybrid_version_assets :: " + smallVersion_currentVersion);
					} else {
						smallVersion_currentVersion = "0";
					}
				}
				NSMeapLogger.i("hybrid_version :: " + smallVersion_currentVersion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		NSMeapHttpClient meapHttpClient = new NSMeapHttpClient(mContext);
		// Both callbacks post to mHandler instead of acting directly, so hasNewVersion runs on
		// mHandler's Looper thread.
		NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new NSMeapDataBeanHttpResponseHandler(meapHttpRequest,mContext){
			@Override
			protected void onSuccess(int statusCode, Header[] headers, Object responseObject) {
				super.onSuccess(statusCode, headers, responseObject);
				//发送新版本成功的回应信息
				final Message msg = mHandler.obtainMessage();
				// MSG_NEW_VERSION_SUCCESS carries the raw response object, which hasNewVersion
				// later checks with instanceof.
				msg.what = MSG_NEW_VERSION_SUCCESS;
				msg.obj  = responseObject;
				NSMeapLogger.i("返回成功MESSAGE信息："+msg.toString());
				mHandler.sendMessage(msg);
				
			}
			@Override
			public void onFailure(Exception error, String content) {
				super.onFailure(error, content);
				final Message msg = mHandler.obtainMessage();
				msg.what = MSG_NEW_VERSION_FAILURE;
				msg.obj = error;
				
				NSMeapLogger.e("返回失败MESSAGE信息："+msg.toString());
				mHandler.sendMessage(msg);
			}
		};
		
		// Any exception thrown by post propagates out through checkUpdate, unlike the public
		// checkVersion, which catches it and reports a failure message.
		meapHttpClient.post(meapHttpRequest, dataBeanHttpResponseHandler);
	}
	
	/**
	 * Shows the install prompt for a full package, using resource strings when the title or
	 * message is empty; confirming dismisses the dialog and hands the URL to startDownload.
	 */
	private void updateApp(String updateTitle, String updateMessage, final String url, boolean enforce) {
		if (TextUtils.isEmpty(updateTitle)) {
			updateTitle = mContext.getString(R.string.update_def_title);
		}
		if (TextUtils.isEmpty(updateMessage)) {
			updateMessage = mContext.getString(R.string.update_def_message);
		}
		if (!enforce) {
			// A force flag held by NSIMService can turn an optional update into a forced one, but
			// it never turns a forced update back into an optional one.
			if (NSIMService.getInstance(mContext).isForceUpdateApp()) {
				enforce = true;
			}
		}
		final ConfirmDialog dialog = new ConfirmDialog(mContext, updateTitle, updateMessage);
		// The system-alert window type lets the dialog appear even when mContext is not an
		// Activity.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setConfirmText(mContext.getString(R.string.update_now), new ConfirmDialog.ClickListenerInterface() {
			@Override
			public void doOperate() {
				dialog.dismiss();
				startDownload(url);
			}
		});

		if (!enforce) {
			dialog.setCancleText(mContext.getString(R.string.update_later), new ConfirmDialog.ClickListenerInterface() {
				@Override
				public void doOperate() {
					dialog.dismiss();
				}
			});
		} else {
			// A forced update gets no "later" button and cannot be dismissed by back or by an
			// outside touch, so the only exit is confirming.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.show();
	}
	
	/**
	 * For resource updates, enforce skips the prompt and starts the download at once; otherwise
	 * the download starts only when the positive button is pressed.
	 */
	private void updateRes(String titleMessage, String updateMessage, final String url,final String versionHybird, boolean enforce) {
		if (enforce) {
			updateResThread(url, versionHybird);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// 1.0 设置标题
			if (TextUtils.isEmpty(titleMessage)) {
				builder.setTitle("应用数据更新");
			} else {
				builder.setTitle(titleMessage);
			}

			// 2.0 设置内容
			if (TextUtils.isEmpty(updateMessage)) {
				builder.setMessage("应用数据更新");
			} else {
				builder.setMessage(updateMessage);
			}

			// 3.0 设置按钮
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					updateResThread(url, versionHybird);
				}
			});
			builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// 4.0 显示
			AlertDialog dialog = builder.create();
			dialog.show();
		}

	}
	
	/**
	 * Runs the resource download on its own NSMeapDownLoadThread; every state callback becomes a
	 * Message for mHandler, so UI work stays off the download thread.
	 */
	private void updateResThread(final String url, final String versionHybird) {
		NSMeapDownLoadThread mDownLoadThread = new NSMeapDownLoadThread(mContext, url, new DataTransferThread.NSMeapOnStateChangeListener() {

			@Override
			public void onLoading(String url, int totalSize, int progressSize, int rateSize) {
				NSMeapLogger.d("progress==" + progressSize);
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_DOWNLOAD_ING;
				Bundle data = new Bundle();
				// The URL is left blank for progress messages; only progress and total are read
				// from them.
				data.putString("url", "");
				data.putInt("progress", progressSize);
				data.putInt("total", totalSize);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onStop(String url) {
				NSMeapLogger.d("url==" + url);
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_DOWNLOAD_STOP;
				Bundle data = new Bundle();
				data.putString("url", url);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String url, String error) {
				NSMeapLogger.e("error==" + error);
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_DOWNLOAD_ERROR;
				Bundle data = new Bundle();
				data.putString("url", url);
				data.putString("error", error);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(String url, String filePath, String token) {
				NSMeapLogger.i("filePath::  " + filePath);
				String unfile = "";
				if (filePath != null) {
					try {
						// 把解压目录复制到应用目录
						String zipName = NSMeapFileUtil.getFileName(filePath);
						// Strips the extension to get the folder name, so "res_2.zip" becomes
						// "res_2", and the folder default-unzip-path/res_2/ is copied to
						// app-path/res_2/.
						String strUnzipNameTemp = zipName.substring(0, zipName.lastIndexOf("."));
						filePath = FilePathUtil.getDefaultUnzipPath(mContext)+"/"+strUnzipNameTemp+"/";
						NSMeapLogger.i("filePath::  " + filePath);
						NSMeapFileUtil.copyDirectory(new File(filePath), new File(FilePathUtil.getAppPath(mContext)+"/"+strUnzipNameTemp+"/"));
						// On a successful copy the reported path is the app path root rather than
						// the copied subfolder.
						unfile = FilePathUtil.getAppPath(mContext);
					} catch (FileNotFoundException e) {
						NSMeapLogger.e("FileNotFoundException");
						// When copying fails, the reported path falls back to the unzip folder, so
						// the receiver still gets a readable location.
						unfile = filePath;
					} catch (IOException e) {
						NSMeapLogger.e("IOException");
						unfile = filePath;
					}
					try {
						// The new hybrid version is saved even when the copy failed, because this
						// runs after both catch blocks.
						SharedUtil.putString(mContext, "versionCode", "smallVersion", versionHybird);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				// The finish message is sent even when filePath was null; in that case its path is
				// an empty string.
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_DOWNLOAD_RES_FINISH;
				Bundle data = new Bundle();
				data.putString("url", url);
				data.putString("path", unfile);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onStart(String url, String filetoken) {
				NSMeapLogger.d("url==" + url);
				Message msg = mHandler.obtainMessage();
				// mHandler has no case for this code, so the start notice is dropped.
				msg.what = 201;
				Bundle data = new Bundle();
				data.putString("url", url);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onWaiting(String url) {
				NSMeapLogger.d("url==" + url);
			}
		}, false, null);

		mDownLoadThread.start();
	}
	

	/**
	 * 更新UI线程Handler
	 */
	private final Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			// Returning false after each case lets Handler.handleMessage run too, and the default
			// version of that does nothing.
			switch (msg.what) {
			case MSG_NEW_VERSION_SUCCESS:
				NSMeapLogger.i("检查版本更新成功");
				hasNewVersion(msg);
				break;
			case MSG_NEW_VERSION_FAILURE:
				// A failed version check is ignored here; nothing is shown or forwarded.
				break;
			case MSG_DOWNLOAD_ING:// 下载中
				Bundle data = msg.getData();
				int progress = data.getInt("progress");
				int total = data.getInt("total");
				
				// Integer percentage of bytes received, e.g. progress 512 of total 2048 gives
				// 51200/2048 = 25; total must be positive for this to work.
				int percent = (progress*100)/total;//百分比

				contentView.setTextViewText(R.id.notificationPercent, percent + "%");
				contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
				notification.contentView = contentView;
				// The layout resource ID doubles as the notification ID, the same one
				// createNotification used, so each update replaces that single entry.
				notificationManager.notify(R.layout.item_market_notification, notification);

				break;
			case MSG_DOWNLOAD_APP_FINISH:
				// Completion, error and stop results go to the caller's handler when there is one,
				// keeping the same what code and Bundle; otherwise a toast is shown.
				if (handler != null) {
					Message messages = handler.obtainMessage();
					messages.what = MSG_DOWNLOAD_APP_FINISH;
					messages.setData(msg.getData());
					handler.sendMessage(messages);
				} else {
					NSMeapToast.showToast(mContext, "应用下载完成");
				}
				break;
			case MSG_DOWNLOAD_RES_FINISH:
				NSMeapToast.showToast(mContext, "资源文件下载完成，正在跳转…");
				if (handler != null) {
					Message messages = handler.obtainMessage();
					messages.what = MSG_DOWNLOAD_RES_FINISH;
					messages.setData(msg.getData());
					handler.sendMessage(messages);
				} else {
					NSMeapToast.showToast(mContext, "资源文件下载完成，正在跳转…2");
				}

				break;
			case MSG_DOWNLOAD_ERROR:
				if (handler != null) {
					Message messages = handler.obtainMessage();
					messages.what = MSG_DOWNLOAD_ERROR;
					messages.setData(msg.getData());
					handler.sendMessage(messages);
				} else {
					NSMeapToast.showToast(mContext, "下载出错：" + msg.getData().getString("error"));
				}

				break;
			case MSG_DOWNLOAD_STOP:
				if (handler != null) {
					Message messages = handler.obtainMessage();
					messages.what = MSG_DOWNLOAD_STOP;
					messages.setData(msg.getData());
					handler.sendMessage(messages);
				} else {
					NSMeapToast.showToast(mContext, "更新已停止");
				}
				break;
			}
			return false;
		}
	});
	
	/**
	 * 检查版本更新返回判断
	 * 
	 * @param msg
	 */
	private void hasNewVersion(Message msg) {
		try {
			// Only a real NSMeapHttpResponse is parsed; any other obj, such as an exception, is
			// reported as a generic "下载失败" error.
			if (msg.obj instanceof NSMeapHttpResponse) {
				NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
				// 返回数据
				DataBean dataBean = response.getBody().getResponseBean();
				//完整升级
				if (dataBean != null) {
					NSMeapLogger.i("resultBean::  " + dataBean.toJson());
					PortalBean bean = AppPortalJson.getPortalBean(dataBean);
					NSMeapLogger.d("info......"+bean.getAndroid() + "," + bean.getPortalDesc());
					// Only the portal-client check reacts to a newer version; for the other mode
					// the parsed bean is only logged.
					if(type){//发送广播弹出门户客户端下载的提示框
						PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(
								mContext.getPackageName(), 0);
						String versionName = packageInfo.versionName;
						if (!TextUtils.isEmpty(bean.getAndroidVersion())
								&& MyAppUtil.compareVersion(bean.getAndroidVersion(), versionName)>0) {
							Intent intent = new Intent();
							intent.setAction("action_show_dialog");
							intent.putExtra("updateTitle", "");
							intent.putExtra("updateMessage", bean.getUpdateInfo());
							intent.putExtra("url", bean.getAndroid());
							// The server marks a forced update with isEnforce == 1; any other
							// value yields an optional prompt.
							intent.putExtra("enforce", bean.getIsEnforce() == 1);
							// The dialog is requested by the "action_show_dialog" broadcast with
							// title, message, URL and enforce extras, rather than being shown from
							// here.
							mContext.sendBroadcast(intent);
						}else{
							NSIMService.getInstance(mContext).setForceUpdateApp(false);
						}
					}
				} else {
					// 返回只有错误信息
					DataBean errorBean = response.getBody().getErrorBean();
					if (errorBean != null) {
						NSMeapLogger.i("errorBean :: " + errorBean.toJson());
						// The server's "message" endpoint value is passed on as the error text,
						// reusing the MSG_DOWNLOAD_ERROR code.
						String errorInfo = (String) errorBean.getEndpointValue("message");
						if (handler != null) {
							Message messages = handler.obtainMessage();
							messages.what = MSG_DOWNLOAD_ERROR;
							Bundle data = new Bundle();
							data.putString("error", errorInfo);
							messages.setData(data);
							handler.sendMessage(messages);
						} else {
							NSMeapToast.showToast(mContext, errorInfo);
						}

					}
				}
			} else {
				if (handler != null) {
					NSMeapLogger.e("handler != null && msg.obj::"+msg.obj);
					Message messages = handler.obtainMessage();
					messages.what = MSG_DOWNLOAD_ERROR;
					Bundle data = new Bundle();
					data.putString("error", "下载失败");
					messages.setData(data);
					handler.sendMessage(messages);
				}else {
					NSMeapLogger.i("第一次点击下载 和 下载完成 :: handler==null");
				}
			}
		} catch (Exception e) {
			// Exceptions from parsing or package lookup are only printed, so a bad response ends
			// the check silently.
			e.printStackTrace();
		}

	}
	
	/** 
	* 获取更新目录，不存在时创建
	* @param context 
	* @return 更新目录路径，无法获取时为空字符串
	*/  
	private String getFilePath(Context context) {
		// Returns "" when the context or the storage root is null; otherwise it returns the
		// storage root plus package name plus "/update/", with a trailing slash so callers can
		// append a relative path.
		String file = "";
		if (context != null) {
			if (FilePathUtil.DEFAULT_STORAGE_DIRECTORY != null) {
				file = FilePathUtil.DEFAULT_STORAGE_DIRECTORY + File.separator + context.getPackageName() + "/update/";
				File updateDir = new File(file);
				if (!updateDir.exists()) {
					// Creates the whole update directory chain if it is missing; the result of
					// mkdirs is not checked.
					updateDir.mkdirs();
				}
			}
		}
		return file;
	}  
	  
	/**
	 * Builds the progress notification and posts it; it must be called before any MSG_DOWNLOAD_ING
	 * message, because it is the only place contentView, notification and notificationManager are
	 * assigned.
	 */
	public void createNotification() {
		PackageManager packageManager = mContext.getPackageManager();  
		// Uses the installed application's label so the title reads app label plus the "is
		// downloading" string.
		app_name = mContext.getApplicationInfo().loadLabel(packageManager).toString();
		
		notification = new Notification(R.mipmap.ic_launcher, app_name+mContext.getString(R.string.is_downing), System.currentTimeMillis());
		// 在通知栏view

		contentView = new RemoteViews(mContext.getPackageName(), R.layout.item_market_notification);
		contentView.setTextViewText(R.id.notificationTitle, app_name+mContext.getString(R.string.is_downing));
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 50, false);
		notification.contentView = contentView;
		notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// 创建新的通知
		notificationManager.notify(R.layout.item_market_notification, notification);
	}
	
	/**
	 * 检查版本更新，结果发送给传入的Handler
	 * 
	 * @param handler
	 */
	public void checkVersion(final Handler handler,String platformType){
		
		//网络请求
		final NSMeapHttpRequest meapHttpRequest = NSMeapHttpRequest.get();

		//强制加载数据不管网络状况
		meapHttpRequest.setForce(true);
		// Same request as the portal-client branch of the private checkVersion; the tenant and
		// version parameters are always sent.
		NSMeapLogger.i("AppUtil.getDeviceId(mContext):::::::::::::"+AppUtil.getDeviceId(mContext));
		//拼写接口请求头头
		meapHttpRequest.getHead().setDeviceId(AppUtil.getDeviceId(mContext)).setInteface(PROTAL_INTERFACE).setMethod("checkPortal");
		meapHttpRequest.getBody().putParameter("tenantId",SPBindTenant.BindTenantSP.getInstance(mContext).getBindTenantId()).putParameter("deviceType", "android")
				.putParameter("version", "1").putParameter("platformType", platformType).putParameter("versionNumber",AppUtil.getAppVersionName(mContext, mContext.getPackageName()));;

		NSMeapHttpClient meapHttpClient = new NSMeapHttpClient(mContext);
		HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(meapHttpRequest,mContext){
			@Override
			protected void onSuccess(int statusCode, Header[] headers, Object responseObject) {
				super.onSuccess(statusCode, headers, responseObject);
				//发送新版本成功的回应信息
				final Message msg = mHandler.obtainMessage();
				msg.what = MSG_NEW_VERSION_SUCCESS;
				msg.obj  = responseObject;
				NSMeapLogger.i("返回成功MESSAGE信息："+msg.toString());
				handler.sendMessage(msg);

			}

			@Override
			public void onFailure(Exception error, String content) {
				super.onFailure(error, content);
				final Message msg = mHandler.obtainMessage();
				msg.what = MSG_NEW_VERSION_FAILURE;
				msg.obj = error;
				
				NSMeapLogger.e("返回失败MESSAGE信息："+msg.toString());
				handler.sendMessage(msg);
			}
		};
		
		// Synchronous failures from post are turned into the same MSG_NEW_VERSION_FAILURE message,
		// so the caller sees one failure path.
		try {
			meapHttpClient.post(meapHttpRequest, dataBeanHttpResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			//发送请求失败的回应信息
			final Message msg = mHandler.obtainMessage();
			msg.what = MSG_NEW_VERSION_FAILURE;
			msg.obj  = e;
			
			NSMeapLogger.e("返回失败MESSAGE信息："+msg.toString());
			handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Hands the package URL to the system DownloadManager, marked as an APK and saved under a
	 * fixed name in the public Downloads directory.
	 */
	private void startDownload(String url){
		
		SharedPreferences sPreferences = mContext.getSharedPreferences(
				SDownLoadBroadcastReceiver.DOWNLOADP_LATO, 0);
		DownloadManager dm = (DownloadManager) mContext.getSystemService(mContext.DOWNLOAD_SERVICE);

		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
		down.setMimeType("application/vnd.android.package-archive");
		// 设置下载文件存放路径
		down.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS,
				"tordara.apk");
		// enqueue returns the download ID, which is stored under the SDownLoadBroadcastReceiver
		// keys; commit writes it synchronously before returning.
		long id = dm.enqueue(down);

		// 记录下载任务id
		sPreferences.edit().putLong(SDownLoadBroadcastReceiver.PLATO, id)
				.commit();

	}
}
