/*
 * Acts as a process-wide singleton client for a user-center server. Each request method builds an
 * NSMeapHttpRequest, with an interface and method name in the head and named parameters in the
 * body, posts it asynchronously through NSMeapHttpClient, and reports the outcome as Message codes
 * to a caller's Handler or through a listener interface. Several successful responses are also
 * written into local SQLite stores through UcLibrayDBUtils and DepartmentDBUtils, and into
 * preferences through SharedUtil and OwnShareUtil. Paths and per-user preference keys come from
 * the current user id, which is reloaded from preferences when the in-memory field is empty.
 * getInstance must run first, because it creates the instance and sets the static context the
 * instance methods read.
 */
package com.alritro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.dao.DepartmentDBUtils;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.inflater.JsonInflater;
import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.AsyncTask;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.IDataBeanParser;
import com.alritro.meap.core.dmo.IEndpoint;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.dmo.endpoint.IntegerEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.bigio.DataTransferThread.NSMeapOnStateChangeListener;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadThread;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest.RequestBody;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest.RequestHead;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.spi.ExtensionLoader;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.Company;
import com.alritro.model.Department;
import com.alritro.model.SPKey;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.model.UserExpand;
import com.alritro.model.UserExtra;
import com.alritro.uclibrary.R;
import com.alritro.util.FileUtil;
import com.alritro.util.HttpResponseHandler;
import com.alritro.util.LogUtils;
import com.alritro.util.MD5;
import com.alritro.util.OwnShareUtil;
import com.alritro.util.SharedUtil;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 用户管理中心
 *
 */
public class UcManager {

	// -----------------------------------------------------------------------
	// Static fields／Constants
	public static String REQUEST_BASE_URL;		// 请求接口URL
	/**
	 * Service name placed in the request head by most user-center calls. Some calls here write a
	 * different literal interface name directly, so not every request uses this value.
	 */
	public static String INTERFACE = "com.alritro.meap.api.user.service.IUserCenterAPIService";// 用户中心接口名
	/**
	 * Service name used only by the two profile lookups, getProfileInfo and getAppProfileInfo.
	 */
	private static String PROFILEINTERFACE = "com.alritro.meap.api.profile.service.IProfileApiService";// Profile接口名
	
	/**
	 * Empty until the constructor fills it from the app meta-data key "HTTP_FILE_CENTRE". It is
	 * the base of getDownloadUrl and the upload target of upLoadUserFile and saveToServer.
	 */
	public static String DOWNLOAD_URL = "";	//下载地址
	/**
	 * Derived once in the constructor from DOWNLOAD_URL; see the worked example there.
	 */
	public static String HTML_URL = "";
	public static String CONTACTS_DB_NAME = "user.db";// 联系人库
	public static String DEPARTMENT_DB_NAME = "department.db";// 机构库
	/**
	 * saveToServer uploads the file with this name from getDatabasePath().
	 */
	public static String CONTACTS_DB_STAR_NAME = "staruser.db";// 常用联系人库
	public static String FILE_DB_NAME = "file.db";// 文件库
	/**
	 * Substituted by initFilePathDatas when no company id is given, so the hashed company path
	 * segment always has a value.
	 */
	public static final String DEFAULT_COMPANY_ID = "000";// 默认公司ID
	public static int TIMEOUTCODE = 2002;
	
	private static int once_add = 200;

	/**
	 * Replaced on every getInstance call, so all instance methods and callbacks use whichever
	 * context was passed most recently, not the one the singleton was built with.
	 */
	private static Context context;// context上下文
	/**
	 * Created by the first getInstance call and then kept for the life of the process; later calls
	 * only swap the static context.
	 */
	private static UcManager ucManager = null;
	/** 用户ID */
	private String userNid;

	// --------------------------------
	private NSMeapDownLoadThread nsMeapDownLoadThread;
	/**
	 * 构造方法
	 * @param context
	 */
	private UcManager(Context context) {
		// 初始化MEAPSDK
		NSMeapSdk.init(context);
		// Meta-data lookup cast to String. The next line needs a non-null value of at least four
		// characters, or substring throws during construction.
		DOWNLOAD_URL = (String) AppUtil.getAppMetaData(context, "HTTP_FILE_CENTRE");
		// Drops the last four characters and appends a slash. For example, "a/b/c.xyz" (9 chars)
		// becomes substring(0, 5) = "a/b/c", then "a/b/c/".
		HTML_URL = DOWNLOAD_URL.substring(0, DOWNLOAD_URL.length() - 4) + "/";
		LogUtils.i("DOWNLOAD_URL :: " + DOWNLOAD_URL);
		LogUtils.i("HTML_URL :: " + HTML_URL);
	}

	/**
	 * 获取当前登陆的用户ID
	 * @return
	 */
	public String getUserNid() {
		// 当用户id为空时，重启后恢复用户id数据
		if (TextUtils.isEmpty(userNid)) {
			// The field is lost when the process restarts, while the "nid" preference persists, so
			// the id is restored from it on first use.
			userNid = SharedUtil.getString(context, SPKey.FILENAME, "nid");
		}
		return userNid;
	}

	/**
	 * 设置用户id
	 * @param userNid id
	 */
	public void setUserNid(String userNid) {
		// Memory only: nothing is persisted here. The getTarget*Path methods reload the id from
		// preferences unconditionally and overwrite this value.
		this.userNid = userNid;
	}

	/**
	 * 获取基础url
	 * @return
	 */
	public String getRequestUrl() {
		// Lazy fallback: when no URL has been set in this process, the server host comes from the
		// "MEAP_SERVER_HOST" meta-data entry.
		if (TextUtils.isEmpty(REQUEST_BASE_URL)) {
			REQUEST_BASE_URL = (String) AppUtil.getAppMetaData(context, "MEAP_SERVER_HOST");
		}
		return REQUEST_BASE_URL;
	}

	/**
	 * 设置基础url
	 * @param url url
	 */
	public void setRequestUrl(String url) {
		// Updates the static field read by every request builder, so a change affects all later
		// calls.
		REQUEST_BASE_URL = url;
		// Also copied into the "FilePath" preferences under "url". Within this class getRequestUrl
		// falls back to meta-data, not to this preference.
		SharedUtil.putString(context, "FilePath", "url", url);
	}

	/**
	 * 保存数据库版本信息
	 * @param version
	 */
	public void setShareDBVersion(int version) {
		// The version is stored per user: the key is the persisted nid plus "db_version". For nid
		// "u1" the key is "u1db_version" in the "db_version_save" file. The id comes from
		// preferences, not from the userNid field.
		SharedUtil.putInt(context, "db_version_save", SharedUtil.getString(context, SPKey.FILENAME, "nid")
				+ "db_version", version);
	}

	/**
	 * 清空数据库版本信息
	 */
	public void clearShareDBVersion() {
		// Clears the whole "db_version_save" file, so stored versions of every user id are
		// dropped, not only the current one.
		SharedUtil.clear(context, "db_version_save");
	}

	/**
	 * 得到数据库版本信息
	 */
	public int getShareDBVersion() {
		// Reads back the per-user key written by setShareDBVersion. checkDbVersion treats -1 from
		// here as "no version stored yet".
		return SharedUtil.getInt(context, "db_version_save", SharedUtil.getString(context, SPKey.FILENAME, "nid")
				+ "db_version");
	}

	/**
	 * 保存密码强度等级信息
	 */
	public void setPasswordLevel(String level) {
		// Per-user key, nid plus "password_level", in the shared "FilePath" preference file.
		// Written by login from passwordStrategy and by findPassword from the strategy "code".
		SharedUtil.putString(context, "FilePath", SharedUtil.getString(context, SPKey.FILENAME, "nid")
				+ "password_level", level);
	}

	/**
	 * 获取密码强度等级
	 */
	public String getPasswordLevel() {
		// Reads the per-user password level saved by setPasswordLevel, using the nid currently
		// held in preferences.
		return SharedUtil.getString(context, "FilePath", SharedUtil.getString(context, SPKey.FILENAME, "nid")
				+ "password_level");
	}

	/**
	 * 获取超时时间
	 */
	public long getTimeOut() {
		// Reads "timeout" from the "imusername" preference file; this class never writes that key.
		return SharedUtil.getLong(context, "imusername", "timeout");
	}

	/**
	 * 获取登陆时间
	 */
	public long getLoginTime() {
		// Reads "time" from the "imusername" preference file; written elsewhere, like the timeout.
		return SharedUtil.getLong(context, "imusername", "time");
	}

	/**
	 * 获取当前登录用户的数据库路径
	 */
	public String getDatabasePath() {
		// 当用户id为空时，重启后恢复用户id数据
		if (TextUtils.isEmpty(userNid)) {
			// The returned path does not contain the user id. This restore only refreshes the
			// field for later callers.
			userNid = SharedUtil.getString(context, SPKey.FILENAME, "nid");
		}
		// Shared database directory under FilePathUtil's root path, not under the per-user app
		// path used by getBaseDataBasePath.
		return FilePathUtil.getRootPath(context) + File.separator + "database";
	}

	/**
	 * 获取当前登录用户的基础数据库路径
	 */
	public String getBaseDataBasePath() {
		// 当用户id为空时，重启后恢复用户id数据
		if (TextUtils.isEmpty(userNid)) {
			userNid = SharedUtil.getString(context, SPKey.FILENAME, "nid");
		}
		// Per-user directory. For nid "u1" the result is appPath + "/u1/database". If no id is
		// stored anywhere, the segment is the text "null" or empty.
		return FilePathUtil.getAppPath(context) + File.separator + userNid + File.separator + "database";
	}

	/**
	 * 获取消息路径
	 */
	public String getMessageDatabasePath() {
		// 当用户id为空时，重启后恢复用户id数据
		if (TextUtils.isEmpty(userNid)) {
			userNid = SharedUtil.getString(context, SPKey.FILENAME, "nid");
		} 
		// Unlike the sibling path getters, this returns null when no id can be found, so callers
		// must check for null before building message paths.
		if (TextUtils.isEmpty(userNid)){
			return null;
		}
		return FilePathUtil.getAppPath(context) + File.separator + userNid + File.separator + "message";
	}
	
	/**
	 * 获取本人目录
	 */
	public String getOwnPath() {
		// 当用户id为空时，重启后恢复用户id数据
		if (TextUtils.isEmpty(userNid)) {
			userNid = SharedUtil.getString(context, SPKey.FILENAME, "nid");
		}
		// Returns the user's root folder without creating it, unlike the getTarget*Path methods.
		return FilePathUtil.getAppPath(context) + File.separator + userNid;
	}
	
	/**
	 * 获取目标路径 file
	 */
	public String getTargetFilePath() {	
		// Always reloads the id from preferences, overwriting any value set through setUserNid, so
		// the folder follows the persisted login.
		userNid = SharedUtil.getString(context, SPKey.FILENAME, "nid");
		String target = FilePathUtil.getAppPath(context) + File.separator + userNid + File.separator + "file";
		File file = new File(target);
		// Creates the whole directory chain on first use so downloads can write into it.
		// downloadFile relies on this for its target folder.
		if (!file.exists()) {
			file.mkdirs();
		}
		return target;
	}

	/**
	 * 获取目标路径 image
	 */
	public String getTargetImagePath() {
		// Same pattern as getTargetFilePath with an "image" folder: the id is reloaded from
		// preferences and the folder is created if absent.
		userNid = SharedUtil.getString(context, SPKey.FILENAME, "nid");
		String target = FilePathUtil.getAppPath(context) + File.separator + userNid + File.separator + "image";
		File file = new File(target);
		if (!file.exists()) {
			file.mkdirs();
		}
		return target;
	}

	/**
	 * 获取目标路径 Pictures
	 */
	public String getTargetPicturePath() {
		// Same pattern again with a "Pictures" folder; note the capitalised name differs from the
		// "image" folder above.
		userNid = SharedUtil.getString(context, SPKey.FILENAME, "nid");
		String target = FilePathUtil.getAppPath(context) + File.separator + userNid + File.separator + "Pictures";
		File file = new File(target);
		if (!file.exists()) {
			file.mkdirs();
		}
		return target;
	}

	/**
	 * 获取目标路径 organization
	 */
	public String getOrganizationFilePath() {
		// Not per user: it delegates to FilePathUtil's default path and ignores userNid.
		return FilePathUtil.getDefaultFilePath(context);
	}

	/**
	 * 获取下载路径
	 * @param fileToke	文件ID
	 * @return	下载路径
	 */
	public static String getDownloadUrl(Context context, String fileToke) {
		// Static and reads only DOWNLOAD_URL, so it gives a usable address only after the
		// constructor has run.
		String url = DOWNLOAD_URL;
		StringBuffer urls = new StringBuffer(url);
		// Appends the query to the base. For base "X" and token "abc" the result is
		// "X?handler=download&token=abc". The token is appended as given.
		urls.append("?").append("handler=download").append("&token=").append(fileToke);
		return urls.toString();
	}

	/**
	 * 用户管理中心初始化 并返回
	 * @param context
	 * @return
	 */
	public static UcManager getInstance(Context context) {
		// Lazy creation on first call. The constructor's NSMeapSdk.init and meta-data reads run
		// only once.
		if (ucManager == null) {
			ucManager = new UcManager(context);
		}
		// Set on every call, after construction, so the newest context wins for all later work.
		UcManager.context = context;
		return ucManager;
	}

	/**
	 * 关闭数据库连接
	 */
	public void closeDatabase() {
		// Closes the shared user database handle; methods called afterwards go through
		// UcLibrayDBUtils.getInstance again.
		UcLibrayDBUtils.getInstance(context).close();
	}

	/**
	 * 更新数据库版本记录
	 * 
	 * @param handler
	 */
	private void updateDBVerson(String newVersion, Handler handler){

		// Writes the new version through UcLibrayDBUtils, then notifies MSG_WHAT_SUCCESS with
		// "success". A null handler skips only the notification.
		UcLibrayDBUtils.getInstance(context).updateDBVersion(newVersion);
		if (null != handler) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_WHAT_SUCCESS;
			msg.obj = "success";
			handler.sendMessage(msg);
		}
	}
	/**
	 * 获取头像文件文件之类的路径
	 *
	 * @param id 用户nid
	 * @param park 用户所在园区id
	 * @param companyId 用户公司id
	 */
	public void initFilePathDatas(String id, String park, String companyId) {
		// A null company id becomes DEFAULT_COMPANY_ID, so the hash below never receives null. An
		// empty string is hashed as it is.
		if (companyId == null) {
			companyId = DEFAULT_COMPANY_ID;
		}
		// The company id is stored only as its MD5.MD5Hashing digest, the same value FilePathUtil
		// uses as a path segment, so both stay consistent.
		SharedUtil.putString(context, "FilePath", "companyId", MD5.MD5Hashing(companyId));
		FilePathUtil.setRootPath(context, id, park, MD5.MD5Hashing(companyId));
	}
	
	/**
	 * 获取数据库版本号是否需要升级
	 *
	 * @param deviceId 手机上设备唯一标识
	 * @param agencyCode 代理码
	 * @param handler handler
	 */
	public void checkDbVersion(String deviceId, String agencyCode, final Handler handler) {
		// 创建请求实体类
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		// Asks the server for the latest data version; the answer is compared with
		// getShareDBVersion in the callback.
		httpRequest.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = httpRequest.getHead();
		// 设置请求接口
		head.setInteface(StringEndpoint.get(INTERFACE));
		// 设置请求方法
		head.setMethod(StringEndpoint.get("checkVersion"));
		// 设置运行设备
		head.setDeviceId(StringEndpoint.get(deviceId));
		// 设置请求体
		RequestBody body = httpRequest.getBody();
		// 请求参数
		body.putParameter("agencyCode",
				StringEndpoint.get(agencyCode));
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			// Runs asynchronously. The Handler is told only about a newer version: no message is
			// sent for an equal version, an error code or a failure.
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind,
						Header[] headers,
						Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response =
							(NSMeapHttpResponse) object;
					// 获取响应头
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					// 获取code
					int code = head.getCode().getValue();
					// A nonzero response code ends processing silently.
					if (code == 0) {
						// 获取响应体
						NSMeapHttpResponse.ResponseBody body = response.getBody();
						if (null != body) {
							DataBean dataBean = body.getResponseBean();
							if (null != dataBean) {
								// Only the first UserVersion entry is examined. A missing or empty
								// list sends nothing.
								List<DataBean> dataBeans = dataBean.getListDataBean("UserVersion");
								if (dataBeans != null && dataBeans.size() > 0) {
									// Unboxed from the endpoint value; the cast assumes the server
									// returns an integer.
									int versionNumber = (Integer) dataBeans.get(0).getEndpointValue("versionNumber");
									int currentNumber = getShareDBVersion();
									// Example: stored 5 and server 7 sends what=1000 with 7;
									// stored 7 sends nothing; nothing stored (-1) sends the server
									// value. The caller then passes that version to syncDataFile.
									if (-1 == currentNumber|| versionNumber > currentNumber) {
										Message msg = new Message();
										msg.what = 1000;
										msg.obj = versionNumber;
										handler.sendMessage(msg);
									}
								}
							}
						}
					}
				}

				// Only the base handler's failure processing runs; the Handler receives nothing
				// here.
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取数据库文件执行文件增量更新
	 *
	 * @param versionCode 版本号
	 * @param agencyCode 代理码
	 * @param ssoTicket ssoTicket
	 * @param deviceId 手机上设备唯一标识
	 * @param handler handler
	 */
	public void syncDataFile(final int versionCode, String agencyCode, String ssoTicket, String deviceId, final Handler handler) {
		// Skips the request when the stored version already equals the requested one. The
		// comparison is equality, so a lower stored version still syncs.
		if (versionCode == getShareDBVersion()){
			return;
		}
		// 创建请求实体类
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		// Requests the list of data files to download. The files are imported into the local
		// databases as each download completes.
		httpRequest.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = httpRequest.getHead();
		// 设置请求接口
		head.setInteface(StringEndpoint.get(INTERFACE));
		// 设置请求方法
		head.setMethod(StringEndpoint.get("syncDataFile"));
		// 设置运行设备
		head.setDeviceId(StringEndpoint.get(deviceId));
		// 设置请求体
		RequestBody body = httpRequest.getBody();
		// 请求参数
		body.putParameter("agencyCode",
				StringEndpoint.get(agencyCode));
		body.putParameter("ssoTicket",
				StringEndpoint.get(ssoTicket));
		// The version sent is the literal -1, not versionCode. versionCode is used only for the
		// early return and the fallback in the download callback.
		body.putParameter("versionNumber", IntegerEndpoint.get(-1));
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			// Posted with the project's HttpResponseHandler rather than the SDK handler used by
			// checkDbVersion.
			client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind,
						Header[] headers,
						Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					// 获取响应头
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					// 获取code
					int code = head.getCode().getValue();
					if (code == 0) {
						// 获取响应体
						NSMeapHttpResponse.ResponseBody body = response.getBody();
						if (null != body) {
							DataBean dataBean = body.getResponseBean();
							if (null != dataBean) {
								// Structure walked: userSyncAllFiles[0].UserInfoFile[], each entry
								// carrying fileToken, fileType and versionEnd.
								List<DataBean> dataBeans = dataBean.getListDataBean("userSyncAllFiles");
								if (dataBeans != null && dataBeans.size() > 0) {
									List<DataBean> beans = dataBeans.get(0).getListDataBean("UserInfoFile");
									if (beans != null) {
										// Shared by every download callback started in this loop.
										// Callbacks run on download threads, so the list is only
										// touched under its own lock.
										final List<String> paths = new ArrayList<String>();
										for (int i = 0; i < beans.size(); i++) {
											String token = (String) beans.get(i).getEndpointValue("fileToken");
											final String type = (String) beans.get(i).getEndpointValue("fileType");
											// Unboxed per file. This end version becomes the
											// stored database version when this file finishes.
											final int version = (Integer) beans.get(i).getEndpointValue("versionEnd");
											NSMeapLogger.e("!~begin~download~~~", token + "~~type=" + type);
											// Only "agency" and "user" files are downloaded. Other
											// types are skipped, so analysisJson's
											// incremental-patch branch is not reached from here.
											if ("agency".equals(type) || "user".equals(type)) {

												// Each call starts its own download thread through
												// downloadFile into getTargetFilePath(). Several
												// files can therefore finish in any order.
												downloadFile(getDownloadUrl(context, token), new NSMeapOnStateChangeListener() {
													@Override
													public void onWaiting(String url) {

													}
													@Override
													public void onStart(String url, String filetoken) {

													}
													@Override
													public void onLoading(String url, int total, int progress, int rate) {

													}
													@Override
													public void onStop(String url) {

													}
													@Override
													public void onSuccess(String url, String filePaths, String filetoken) {
														// The lock serialises completions from the parallel
														// downloads, so paths, parsing and the version write
														// are not interleaved.
														synchronized (paths) {
															// Stored as "path#type" and split back on '#' below,
															// so the type travels with the downloaded file path.
															paths.add(filePaths + "#" + type);
															NSMeapLogger.e("~~download success~~~", filePaths + "#" + type);
															// Every collected file is re-parsed on each
															// completion, not just the new one. With two files
															// the first success imports [A], the second imports
															// [A, B], so A is imported twice; the agency and
															// user imports replace rather than append.
															for (int i = 0; i < paths.size(); i++) {
																String[] parts = paths.get(i).split("#");
																checkResponse(parts[0], parts[1]);
															}
															// Sent once per finished file, after its import, so
															// a caller can receive several what=100 messages for
															// one sync.
															handler.sendEmptyMessage(100);
															Log.e("!!!!!!!~~begin", "aa");
															// Only agency and user files reach this listener, so
															// the stored version is this file's versionEnd. With
															// several files the last one to finish decides the
															// final value.
															if ("agency".equals(type) || "user".equals(type)) {
																setShareDBVersion(version);
															} else {
																setShareDBVersion(versionCode);
															}
														}
													}
													@Override
													public void onFailure(String url, String error) {
														// A failed download sends 200 but leaves the stored
														// version unchanged, so the next check can request
														// the sync again.
														handler.sendEmptyMessage(200);
													}
												});
											}
										}
									}
								}
							}
						}
					}
				}
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					// Request-level failure also maps to 200, the same code as a failed file
					// download.
					handler.sendEmptyMessage(200);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取门户Profile信息
	 *
	 * @param labelType   标签类型
	 * @param tenantId    租户ID
	 * @param platformId  园区ID
	 * @param listener Profile监听器
	 */
	public void getProfileInfo(String labelType,String tenantId, String platformId, GetProfileListener listener) {
		// 创建请求实体类
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		// Portal profile lookup. The result arrives only through the listener, and only when
		// content is present.
		httpRequest.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = httpRequest.getHead();
		// 设置请求接口
		head.setInteface(StringEndpoint.get(PROFILEINTERFACE));
		// 设置请求方法
		head.setMethod(StringEndpoint.get("getPortalProfile"));

		// 设置请求体
		RequestBody body = httpRequest.getBody();
		// 请求参数
		body.putParameter("labelType",
				StringEndpoint.get(labelType));
		// 租户ID
		body.putParameter("tenantId",
				StringEndpoint.get(tenantId));
		// 园区ID
		body.putParameter("platformId",
				StringEndpoint.get(platformId));

		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind,
						Header[] headers,
						Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response =
							(NSMeapHttpResponse) object;
					// Only the response is null-checked here. The body is dereferenced directly,
					// so a response without a body throws inside the callback.
					if(null != response){
						DataBean dataBean = response.getBody().getResponseBean();
						if (null != dataBean) {
							// Dotted key into the response bean; the value is a string that is
							// both parsed into a URL and passed on raw.
							String content = (String)dataBean.getEndpointValue("Protal.profile");
							// An empty profile is dropped silently. The listener has no failure
							// callback, so callers get no signal in that case or on request
							// failure.
							if (!TextUtils.isEmpty(content)){
								URL url = URL.valueOf(content);
								listener.onStore(url, content);
							}
						}
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Callback for the profile lookups: the parsed URL and the raw profile text of the same
	 * response.
	 */
	public static interface GetProfileListener{
		void onStore(URL url, String profileJson);
	}
	/**
	 * 获取应用Profile信息
	 *
	 * @param appKey  第三方应用key
	 * @param tenantId    租户ID
	 * @param listener Profile监听器
	 */
	public void getAppProfileInfo(String appKey,String tenantId, GetProfileListener listener) {
		// 创建请求实体类
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		// Same flow as getProfileInfo but for one app key. The answer is read from "App.profile"
		// instead of the portal key.
		httpRequest.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = httpRequest.getHead();
		// 设置请求接口
		head.setInteface(StringEndpoint.get(PROFILEINTERFACE));
		// 设置请求方法
		head.setMethod(StringEndpoint.get("getAppProfile"));
		
		// 设置请求体
		RequestBody body = httpRequest.getBody();
		// 请求参数
		body.putParameter("appKey",
				StringEndpoint.get(appKey));
		// 租户ID
		body.putParameter("tenantId",
				StringEndpoint.get(tenantId));
		
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind,
						Header[] headers,
						Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response =
							(NSMeapHttpResponse) object;
					if(null != response){
						DataBean dataBean = response.getBody().getResponseBean();
						if (null != dataBean) {
							String content = (String)dataBean.getEndpointValue("App.profile");
							if (!TextUtils.isEmpty(content)){
								URL url = URL.valueOf(content);
								listener.onStore(url, content);
							}
						}
					}
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 重新获取登陆需要的数据
	 *
	 * @param ssoticket
	 * @param handler
	 */
	public void reGetInfo(final String ssoticket, final Handler handler) {
		// 创建请求实体类
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		// Refreshes session-related data with an SSO ticket. Department rows are upserted locally
		// and tenant, platform and companies are sent to the Handler.
		httpRequest.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = httpRequest.getHead();
		// 设置请求接口
		head.setInteface(StringEndpoint.get("com.alritro.meap.api.sso.service.ISsoAPIService"));
		// 设置请求方法
		head.setMethod(StringEndpoint.get("getUpdateUserInfo"));
		// 设置请求体
		RequestBody body = httpRequest.getBody();
		// 请求参数
		body.putParameter("ssoTicket",
				StringEndpoint.get(ssoticket));
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind,
						Header[] headers,
						Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response =
							(NSMeapHttpResponse) object;
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						NSMeapHttpResponse.ResponseBody body = response.getBody();
						if (null != body) {
							DataBean dataBean = body.getResponseBean();
							if (null != dataBean) {
								// Dotted keys into UserAccount. Only joinTenantId is stored here;
								// tenantId and platformId travel to the caller in the result map.
								String tenantId = (String) dataBean.getEndpointValue("UserAccount.tenantId");
								String platformId = (String)dataBean.getEndpointValue("UserAccount.platformId");
								String applyCompanyId = (String)dataBean.getEndpointValue("UserAccount.joinTenantId");
								OwnShareUtil.getInstance(context).setApplyTelentId(applyCompanyId);
								//更新用户所在部门ID
								List<DataBean> positionInfoList = dataBean.getListDataBean("jobInfos");
								if(positionInfoList!=null&&positionInfoList.size()>0){
									DataBean bean = positionInfoList.get(0);
									List<DataBean> positionList = bean.getListDataBean("UserAgencyJob");
									if(positionList!=null&&positionList.size()>0){
										String[] ids = new String[positionList.size()];
										for(int i=0;i<positionList.size();i++){
											ids[i]=(String)positionList.get(i).getEndpointValue("agencyId");
										}
										OwnShareUtil.getInstance(context).setDepartmentIds(ids);
									}
								}
								// 组织信息
								List<DataBean> companyInfoList = dataBean.getListDataBean("organization");
								List<Company> companies = new ArrayList<Company>();
								// Each organization entry may hold several UserAgency rows; all
								// are flattened into one Company list.
								if(companyInfoList!=null){
									for(int k=0;k<companyInfoList.size();k++){
										DataBean bean = companyInfoList.get(k);
										List<DataBean> companyList = bean.getListDataBean("UserAgency");
										if(companyList!=null&&companyList.size()>0){
											for(int i=0;i<companyList.size();i++){
												DataBean b = companyList.get(i);
												Company company = new Company();
												// Endpoints are converted with toString, so a
												// missing agencyCode, agencyId, agencyName or
												// agencyPhone throws and the rest of this callback
												// is skipped.
												company.setCompanyAlias(b.getEndpoint("agencyCode").toString());
												company.setCompanyId(b.getEndpoint("agencyId").toString());
												company.setCompanyName(b.getEndpoint("agencyName").toString());
												company.setCompanyPhone(b.getEndpoint("agencyPhone").toString());
												//更新本地的部门数据
												Department dt = JsonInflater.getDepartment(b);
												// The existing row is looked up first so its time
												// can be kept. findUserAndDeptByDeptId writes that
												// time as the department's last update marker, and
												// overwriting it would lose the sync point.
												Department d = UcLibrayDBUtils.getInstance(context).getDepartment(dt.getDeptNID());
												if (null != d){
													dt.setTime(d.getTime());
												}
												// Upsert through UcLibrayDBUtils; a department not
												// yet stored is created with the server's time
												// value.
												UcLibrayDBUtils.getInstance(context).alterDepartmentInfo(dt);
												companies.add(company);
											}
										}
									}
								}
								// MSG_WHAT_INIT_DATA (100) carries platformId, tenantId and
								// companies. No message is sent on a nonzero code or an empty
								// body.
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("platformId", platformId);
								map.put("tenantId", tenantId);
								map.put("companies", companies);
								Message msg = new Message();
								msg.what = MSG_WHAT_INIT_DATA;
								msg.obj = map;
								handler.sendMessage(msg);
							}
						}
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					// Failure is reported as MSG_WHAT_INIT_USER (101), with the error message and
					// response content joined into one string.
					Message msg = new Message();
					msg.what = MSG_WHAT_INIT_USER;
					msg.obj = error.getMessage() + content;
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 登录接口
	 *
	 * @param deviceId
	 * @param userId
	 * @param password
	 * @param tenantId
	 * @param ip
	 * @param handler
	 */
	public void login(String deviceId, final String userId, String password, String tenantId, String ip, final Handler handler) {
		// 创建请求实体类
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		// Authenticates with the SSO service. On success it persists the user profile, extension
		// data, password level, job links and departments, then hands a summary map to the Handler
		// as MSG_WHAT_USER_LOGIN_SUCCESS.
		httpRequest.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = httpRequest.getHead();
		// 设置请求接口
		head.setInteface(StringEndpoint.get("com.alritro.meap.api.sso.service.ISsoAPIService"));
		// 设置请求方法
		head.setMethod(StringEndpoint.get("login"));
		// 设备
		head.setDeviceId(StringEndpoint.get(deviceId));
		// 设置请求体
		RequestBody body = httpRequest.getBody();
		// 请求参数
		// 用户id
		body.putParameter("userName", StringEndpoint.get(userId));
		// 密码
		body.putParameter("password", StringEndpoint.get(MD5.MD5Hashing(password)));
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		// The password was replaced by its MD5.MD5Hashing digest before being put in the body, so
		// the server receives the digest, never the typed text.
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					// Nonzero codes fall through to the last else and are reported as a login
					// failure with the "response body is null" text.
					if (code == 0) {
						NSMeapHttpResponse.ResponseBody body = response.getBody();
						if (null != body) {
							DataBean dataBean = body.getResponseBean();
							if (null != dataBean) {

								Map<String, Object> map = new HashMap<String, Object>();
								Map<String, Object> mapParamsUser = new HashMap<String, Object>();
								Map<String, Object> mapUserSecurityStrategy = new HashMap<String, Object>();
								// Platform fields are read before the account so they can go into
								// the userInfo map. Any of them may be null if missing.
								String park = (String)dataBean.getEndpointValue("SysPlatform.id");
								String parkName = (String) dataBean.getEndpointValue("SysPlatform.platformName");
								String region = (String) dataBean.getEndpointValue("SysPlatform.sysRegion");
								String address = (String) dataBean.getEndpointValue("SysPlatform.platformAddress");
								String phone = (String) dataBean.getEndpointValue("SysPlatform.platformPhone");
								//个人信息
								List<DataBean> userInfoList = dataBean.getListDataBean("UserAccount");
								// Only the first UserAccount entry is used. Without it, no user
								// data is saved and the map has no userInfo, but a success message
								// may still be sent.
								if(userInfoList!=null&&userInfoList.size()>0){
									DataBean bean = userInfoList.get(0);
									User user = JsonInflater.getUser(bean);
									// This local shadows the method's tenantId parameter, so
									// initFilePathDatas and the result map both receive the value
									// from the response.
									String tenantId = (String)bean.getEndpointValue("tenantId");
									// Set before the preference writes, path setup and job-link
									// rows below, which all depend on the new id.
									userNid = user.getUserNID();
									OwnShareUtil.getInstance(context).setUserId(userNid);
									OwnShareUtil.getInstance(context).setUserName(user.getName());
									OwnShareUtil.getInstance(context).setUserPhone(user.getMobilePhone());
									OwnShareUtil.getInstance(context).setUserSex(user.getSex());
									OwnShareUtil.getInstance(context).setApplyTelentId((String)bean.getEndpointValue("joinTenantId"));
									OwnShareUtil.getInstance(context).setActiveStatus(user.getActiveStatus());
									OwnShareUtil.getInstance(context).setExecutives(user.getLabels());
									// These OwnShareUtil writes happen before the 1036 check
									// further down, so they persist even when login stops there.
									OwnShareUtil.getInstance(context).setisManager((String)bean.getEndpointValue("isManager"));
									// 保存用户头像
									OwnShareUtil.getInstance(context).setUserPhoto(user.getMinHeadURL());
									// 保存用户邮箱
									OwnShareUtil.getInstance(context).setUserEmail(user.getEmail());
									// 保存用户固定电话
									OwnShareUtil.getInstance(context).setUserLandLinePhone(user.getLandlinePhone());
									// 初始化文件路径
									initFilePathDatas(userNid, park, tenantId);
									// 绑定状态
									boolean isBind = (Boolean)bean.getEndpointValue("bindStatus");
									// Unboxed from bindStatus; the map exposes it as "isBind" at
									// the top level, beside "userInfo".
									map.put("isBind",isBind);
									mapParamsUser.put("userId", userNid);
									mapParamsUser.put("park", park);
									mapParamsUser.put("parkName", parkName);
									mapParamsUser.put("region", region);
									mapParamsUser.put("address", address);
									mapParamsUser.put("phone", phone);
									mapParamsUser.put("tenantId", tenantId);
									// The session ticket and its expiry come from the nested
									// ssoCertification bean; the expiry is cast to Long. Callers
									// read them as "SSOTicket" and "timeout".
									mapParamsUser.put("SSOTicket", (String)dataBean.getDataBean("ssoCertification").getEndpointValue("access_token"));
									mapParamsUser.put("timeout", (Long)dataBean.getDataBean("ssoCertification").getEndpointValue("expires_in"));
									NSMeapLogger.e("~~~~~~~ssoticket~~~:received");
									mapParamsUser.put("userName", user.getName());
									map.put("userInfo",mapParamsUser);
									// The user row is saved before the extension data so both
									// describe the same login.
									UcLibrayDBUtils.getInstance(context).saveOrUpdateUser(user);
									//扩展信息
									UserExpand userExpand = JsonInflater.getUserExpand(bean);
									// Extended profile fields are mirrored into preferences and
									// then saved as a UserExpand row. A database error is only
									// logged.
									OwnShareUtil.getInstance(context).setUserEntryTime(userExpand.getEntryTime());
									OwnShareUtil.getInstance(context).setUserNativePlace(userExpand.getNativePlace());
									OwnShareUtil.getInstance(context).setUserDegree(userExpand.getDegree());
									OwnShareUtil.getInstance(context).setUserSchool(userExpand.getSchool());
									OwnShareUtil.getInstance(context).setUserInterest(userExpand.getFavourite());
									try {
										UcLibrayDBUtils.getInstance(context).getDbUtils().saveOrUpdate(userExpand);
									} catch (DbException e1) {
										e1.printStackTrace();
									}
									//用户扩展字段
									DataBean userExtraBean = bean.getDataBean("userExtensionUserList");
									// Extension rows are replaced, not merged. Every branch first
									// deletes this user's UserExtra rows, and only a non-empty
									// server list is inserted again, so the local set matches the
									// server.
									if(userExtraBean!=null){
										List<DataBean> userExtraBeans = userExtraBean.getListDataBean("UserExtensionUser");
										if(userExtraBeans!=null&&!userExtraBeans.isEmpty()){
											List<UserExtra> userExtras =  new ArrayList<UserExtra>();
											for(DataBean db:userExtraBeans){
												userExtras.add(JsonInflater.getUserExtra(db));
											}
											try {
												UcLibrayDBUtils.getInstance(context).getDbUtils().delete(UserExtra.class, WhereBuilder.b("userId", "=", user.getUserNID()));
												UcLibrayDBUtils.getInstance(context).getDbUtils().saveAll(userExtras);
											} catch (DbException e1) {
												e1.printStackTrace();
											}
										}else{
											try {
												UcLibrayDBUtils.getInstance(context).getDbUtils().delete(UserExtra.class, WhereBuilder.b("userId", "=", user.getUserNID()));
											} catch (DbException e1) {
												e1.printStackTrace();
											}
										}
									}else{
										try {
											UcLibrayDBUtils.getInstance(context).getDbUtils().delete(UserExtra.class, WhereBuilder.b("userId", "=", user.getUserNID()));
										} catch (DbException e1) {
											e1.printStackTrace();
										}
									}
								}
								// 密码强度等级
								DataBean passwordBean = dataBean.getDataBean("UserSecurityStrategy");
								if (null != passwordBean) {
									String passwordStrategy = (String)passwordBean.getEndpointValue("passwordStrategy");
									if (!TextUtils.isEmpty(passwordStrategy)) {
										setPasswordLevel(passwordStrategy);
										mapUserSecurityStrategy.put("passwordStrategy", passwordStrategy);
									}
									map.put("UserSecurityStrategy", mapUserSecurityStrategy);
									//判断密码修改级别响应代码
									try {
										// Checked before the cast, so a missing code skips the
										// test rather than throwing. Any other error in this block
										// is logged and login continues.
										if (passwordBean.getEndpointValue("code") != null) {
											int responCode= (Integer)passwordBean.getEndpointValue("code");
											String tenantid = (String) passwordBean.getEndpointValue("agencyCode");
											// Server code 1036 ends login:
											// MSG_WHAT_SUER_CENTRE_1008 is sent with agencyCode,
											// and the return skips job links, departments and the
											// success message. The user data saved above remains.
											if(1036==responCode){
												Message msg = new Message();
												msg.what = MSG_WHAT_SUER_CENTRE_1008;
												msg.obj = tenantid;
												handler.sendMessage(msg);
												return;
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								//更新用户数据 岗位ID
								List<DataBean> positionInfoList = dataBean.getListDataBean("jobInfos");
								if(positionInfoList!=null&&positionInfoList.size()>0){
									DataBean bean = positionInfoList.get(0);
									List<DataBean> positionList = bean.getListDataBean("UserAgencyJob");
									if(positionList!=null&&positionList.size()>0){
										String[] ids = new String[positionList.size()];
										// Existing user-department links are deleted before the
										// new ones are saved, so removed positions disappear.
										// Stored ids keep the server order.
										UcLibrayDBUtils.getInstance(context).deleteUserDept(userNid);
										for(int i=0;i<positionList.size();i++){
											UserDeparment ud = JsonInflater.getUserDepartment(positionList.get(i),userNid);
											ids[i]=ud.getDeptId();
											UcLibrayDBUtils.getInstance(context).saveOrUpdateUserDept(ud);
										}
										OwnShareUtil.getInstance(context).setDepartmentIds(ids);
									}
								}
								// 组织信息
								List<DataBean> companyInfoList = dataBean.getListDataBean("organization");
								// Same company and department processing as reGetInfo. The result
								// is put under "Company" only when the organization list exists.
								if(companyInfoList!=null){
									List<Company> companies = new ArrayList<Company>();
									for(int k=0;k<companyInfoList.size();k++){
										DataBean bean = companyInfoList.get(k);
										List<DataBean> companyList = bean.getListDataBean("UserAgency");
										if(companyList!=null&&companyList.size()>0){
											for(int i=0;i<companyList.size();i++){
												DataBean b = companyList.get(i);
												Company company = new Company();
												company.setCompanyAlias(b.getEndpoint("agencyCode").toString());
												company.setCompanyId(b.getEndpoint("agencyId").toString());
												company.setCompanyName(b.getEndpoint("agencyName").toString());
												company.setCompanyPhone(b.getEndpoint("agencyPhone").toString());
												//更新本地的部门数据
												Department dt = JsonInflater.getDepartment(b);
												Department d = UcLibrayDBUtils.getInstance(context).getDepartment(dt.getDeptNID());
												if (null != d){
													dt.setTime(d.getTime());
												}
												UcLibrayDBUtils.getInstance(context).alterDepartmentInfo(dt);
												companies.add(company);
											}
										}
									}
									map.put("Company", companies);
								}
								// Sent once per successful parse; the map may hold isBind,
								// userInfo, UserSecurityStrategy and Company, depending on what
								// the response contained.
								Message message = handler.obtainMessage();
								message.what = MSG_WHAT_USER_LOGIN_SUCCESS;
								message.obj = map;
								handler.sendMessage(message);
							} else {
								// Each failure branch sends MSG_WHAT_USER_LOGIN_FAILURE with an
								// Exception carrying the same "response body is null" text, even
								// for a nonzero server code.
								Message msg = handler.obtainMessage();
								msg.what = MSG_WHAT_USER_LOGIN_FAILURE;
								msg.obj = new Exception(context.getString(R.string.response_body_is_null));
								handler.sendMessage(msg);
							}
						} else {
							Message msg = handler.obtainMessage();
							msg.what = MSG_WHAT_USER_LOGIN_FAILURE;
							msg.obj = new Exception(context.getString(R.string.response_body_is_null));
							handler.sendMessage(msg);
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_USER_LOGIN_FAILURE;
						msg.obj = new Exception(context.getString(R.string.response_body_is_null));
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Log.e("error", error.getMessage() + content);
					Message msg = handler.obtainMessage();
					msg.what = MSG_WHAT_USER_LOGIN_FAILURE;
					// A service-internal error yields a String message, while other errors yield
					// an Exception, so Handlers must check the obj type.
					if("ERR_SERVICE_INTERNEL_EXCEPTION".equals(error.getMessage())){
						msg.obj = context.getString(R.string.login_user_center_failed);
					}else{
						msg.obj = new Exception(error.getMessage());
					}
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			// Errors thrown synchronously by post are reported the same way as asynchronous
			// failures, with the exception's message wrapped in a new Exception.
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = MSG_WHAT_USER_LOGIN_FAILURE;
			msg.obj = new Exception(e.getMessage());
			handler.sendMessage(msg);
		}
	}
	
	
	/**
	 * 请求验证码接口
	 * @param companyId
	 * @param userId
	 * @param phonemuber
	 * @param handler
	 */
	public void requestCaptcha(String companyId, String userId, String phonemuber, final Handler handler) {
		// 创建请求实体类
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = httpRequest.getHead();
		// 设置请求接口
		head.setInteface(StringEndpoint.get("com.alritro.meap.api.IUserCenterAPIService"));
		// 设置请求方法
		head.setMethod(StringEndpoint.get("getCaptcha"));
		// 设置请求体
		RequestBody body = httpRequest.getBody();
		// 请求参数
		// 代理码
		body.putParameter("companyAlias", StringEndpoint.get(companyId));
		// 用户id
		body.putParameter("userName", StringEndpoint.get(userId));
		// 手机号
		body.putParameter("userMobile", StringEndpoint.get(phonemuber));
		// 类型
		body.putParameter("captchaType", StringEndpoint.get("active"));
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			// No onFailure override: transport failures get only the base handler's processing and
			// send nothing to the Handler.
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						if (null != response.getBody() && null != response.getBody().getResponseBean()) {
							LogUtils.e("请求验证码返回报文：" + response.getBody().getResponseBean().toJson());
							Message msgMessage = handler.obtainMessage();
							// 223 with true signals that the captcha was requested; the code
							// itself is not passed on here.
							msgMessage.what = 223;
							msgMessage.obj = true;
							handler.sendMessage(msgMessage);
						} else {
							Message msg = handler.obtainMessage();
							// Both error paths use 201, but obj is an Exception for an empty body
							// and a String for a nonzero code.
							msg.what = 201;
							msg.obj = new Exception(context.getString(R.string.response_body_is_null));
							handler.sendMessage(msg);
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 201;
						msg.obj = context.getString(R.string.request_code_failed);
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 201;
			msg.obj = new Exception(context.getString(R.string.server_exception));
			handler.sendMessage(msg);
		}
	}
	
	
	/**
	 * 验证验证码是否正确接口
	 *
	 * @param companyId 代理Code
	 * @param userId    用户ID
	 * @param captcha   验证码
	 * @param handler
	 */
	public void checkAutocode(String companyId, String userId, String captcha, final Handler handler) {
		// 创建请求实体类
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = httpRequest.getHead();
		// 设置请求接口
		head.setInteface(StringEndpoint.get(INTERFACE));
		// 设置请求方法
		head.setMethod(StringEndpoint.get("checkCaptcha"));
		// 设置请求体
		RequestBody body = httpRequest.getBody();
		// 请求参数
		// 代理码
		body.putParameter("companyAlias", StringEndpoint.get(companyId));
		// 用户id
		body.putParameter("userName", StringEndpoint.get(userId));
		// 验证码
		body.putParameter("captcha", captcha);
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						if (null != response.getBody() && null != response.getBody().getResponseBean()) {
							LogUtils.e("验证验证码是否正确返回报文：" + response.getBody().getResponseBean().toJson());
							NSMeapHttpResponse.ResponseBody body = response.getBody();
							// A missing isActive endpoint means not active. Otherwise only the
							// text "1" counts as active, so "true" or "0" both give false.
							IEndpoint isActive = body.getResponseBean().getEndpoint("isActive");
							if (null == isActive) {
								Message msg = handler.obtainMessage();
								msg.what = 100;
								msg.obj = false;
								handler.sendMessage(msg);
							} else {
								Message msg = handler.obtainMessage();
								msg.what = 100;
								msg.obj = "1".equals(isActive.toString());
								handler.sendMessage(msg);
							}
						} else {
							Message msg = handler.obtainMessage();
							// 1000 marks an error here, unlike checkDbVersion where 1000 means a
							// newer version exists.
							msg.what = 1000;
							msg.obj = new Exception(context.getString(R.string.response_body_is_null));
							handler.sendMessage(msg);
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1000;
						msg.obj = context.getString(R.string.request_code_failed);
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 1000;
			msg.obj = new Exception(context.getString(R.string.server_exception));
			handler.sendMessage(msg);
		}
	}

	/**
	 * 找回密码接口
	 * @param companyId
	 * @param userId
	 * @param phonemuber
	 * @param type
	 * @param handler
	 */
	public void findPassword(String companyId, String userId, String phonemuber,String type , final Handler handler) {
		// 创建请求实体类
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		// Uses the same getCaptcha method as requestCaptcha, with an "agencyCode" parameter and a
		// caller-supplied captcha type.
		httpRequest.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = httpRequest.getHead();
		// 设置请求接口
		head.setInteface(StringEndpoint.get(INTERFACE));
		// 设置请求方法
		head.setMethod(StringEndpoint.get("getCaptcha"));
		// 设置请求体
		RequestBody body = httpRequest.getBody();
		// 请求参数
		// 代理码
		body.putParameter("agencyCode", StringEndpoint.get(companyId));
		// 用户id
		body.putParameter("userName", StringEndpoint.get(userId));
		// 手机号
		body.putParameter("userMobile", StringEndpoint.get(phonemuber));
		//captchaType
		body.putParameter("captchaType", StringEndpoint.get(type));
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						if (null != response.getBody() && null != response.getBody().getResponseBean()) {
							DataBean dataBean = response.getBody().getResponseBean();
							DataBean passwordBean = dataBean.getDataBean("UserSecurityStrategy");
							if (null != passwordBean) {
								// The per-user password level is taken from the strategy's "code"
								// field here, while login stores its "passwordStrategy" field.
								String passwordStrategy = (String)passwordBean.getEndpointValue("code");
								if (!TextUtils.isEmpty(passwordStrategy)) {
									setPasswordLevel(passwordStrategy);
								}
							}
							// The captcha value is returned to the caller as what=224; without it
							// the request is reported as failed with 201.
							if(null != dataBean.getEndpoint("captcha")){
								LogUtils.e("返回报文：" + response.getBody().getResponseBean().toJson());
								String captcha = response.getBody().getResponseBean().getEndpoint("captcha").toString();
								Message msgMessage = handler.obtainMessage();
								msgMessage.what = 224;
								msgMessage.obj = captcha;
								handler.sendMessage(msgMessage);
							}else{
								Message msg = handler.obtainMessage();
								msg.what = 201;
								msg.obj = context.getString(R.string.request_code_failed);
								handler.sendMessage(msg);
							}
						}
					} else if (code == 1004) {
						Message msg = handler.obtainMessage();
						msg.what = 201;
						msg.obj = context.getString(R.string.user_info_cannot_find);
						
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 201;
						msg.obj = context.getString(R.string.request_code_failed);
						handler.sendMessage(msg);
					}
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					// The Handler is notified before the base failure processing runs, the reverse
					// of the order used in most other methods.
					Message msg = handler.obtainMessage();
					msg.what = 201;
					msg.obj = error.getMessage();
					handler.sendMessage(msg);
					super.onFailure(error, content);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 201;
			msg.obj = context.getString(R.string.server_exception);
			handler.sendMessage(msg);
		}
	}
	
	
	/**
	 * 设置密码接口
	 * @param companyId
	 * @param userId
	 * @param oldpwd
	 * @param newpwd
	 * @param newpwdAgain
	 * @param handler
	 */
	public void settingPwd(String companyId, String userId, String oldpwd, String newpwd,
			String newpwdAgain, final Handler handler) {
		// 创建请求实体类
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		// All three passwords are hashed with MD5.MD5Hashing before sending. Any comparison of the
		// two new values happens on the server.
		httpRequest.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = httpRequest.getHead();
		// 设置请求接口
		head.setInteface(StringEndpoint.get(INTERFACE));
		// 设置请求方法
		head.setMethod(StringEndpoint.get("editPassword"));
		// 设置请求体
		RequestBody body = httpRequest.getBody();
		// 请求参数
		// 代理码
		body.putParameter("agencyCode", StringEndpoint.get(companyId));
		// 用户id
		body.putParameter("userName", StringEndpoint.get(userId));
		// 老密码
		body.putParameter("oldPassword", StringEndpoint.get(MD5.MD5Hashing(oldpwd)));
		// 新密码
		body.putParameter("newPassword", StringEndpoint.get(MD5.MD5Hashing(newpwd)));
		// 新密码确认
		body.putParameter("confirmPassword", StringEndpoint.get(MD5.MD5Hashing(newpwdAgain)));
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						if (null != response.getBody() && null != response.getBody().getResponseBean()) {
							LogUtils.e("设置密码是否成功返回报文：" + response.getBody().getResponseBean().toJson());
							Message msg = handler.obtainMessage();
							// 100 with an empty string means the password changed. 200 covers an
							// empty body or a nonzero code, 300 a transport failure, and 1000 a
							// synchronous exception.
							msg.what = 100;
							msg.obj = "";
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 200;
							msg.obj = new Exception(context.getString(R.string.response_body_is_null));
							handler.sendMessage(msg);
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 200;
						msg.obj = context.getString(R.string.setting_pwd_failed);
						handler.sendMessage(msg);
					}
				}
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message msg = handler.obtainMessage();
					msg.what = 300;
					msg.obj = error.getMessage();
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 1000;
			msg.obj = new Exception(context.getString(R.string.server_exception));
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 通过验证码设置密码接口
	 * @param companyId
	 * @param userId
	 * @param captcha
	 * @param newpwd
	 * @param newpwdAgain
	 * @param handler
	 */
	public void settingPwdByCaptcha(String companyId, String userId, String captcha,  String newpwd,
			String newpwdAgain, final Handler handler) {
		// 创建请求实体类
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		// Resets the password with a captcha. The "findPassword" value from the response is passed
		// through as what=101.
		httpRequest.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = httpRequest.getHead();
		// 设置请求接口
		head.setInteface(StringEndpoint.get("com.alritro.meap.api.IUserCenterAPIService"));
		// 设置请求方法
		head.setMethod(StringEndpoint.get("findPassword"));
		// 设置请求体
		RequestBody body = httpRequest.getBody();
		// 请求参数
		// 代理码
		body.putParameter("companyAlias", StringEndpoint.get(companyId));
		// 用户id
		body.putParameter("userName", StringEndpoint.get(userId));
		// 验证码
		body.putParameter("captcha", StringEndpoint.get(captcha));
		
		
		// 新密码
		body.putParameter("newPassword", StringEndpoint.get(MD5.MD5Hashing(newpwd)));
		// 新密码确认
		body.putParameter("confirmPassword", StringEndpoint.get(MD5.MD5Hashing(newpwdAgain)));
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						if (null != response.getBody() && null != response.getBody().getResponseBean()) {
							LogUtils.e("设置密码是否成功返回报文：" + response.getBody().getResponseBean().toJson());
							// toString on the endpoint: a response without "findPassword" throws
							// inside the callback and no message is sent.
							String status = response.getBody().getResponseBean().getEndpoint("findPassword").toString();
							Message msg = handler.obtainMessage();
							msg.what = 101;
							msg.obj = status;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 1000;
							msg.obj = new Exception(context.getString(R.string.response_body_is_null));
							handler.sendMessage(msg);
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1000;
						msg.obj = context.getString(R.string.setting_pwd_failed);
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 1000;
			msg.obj = new Exception(context.getString(R.string.server_exception));
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 读取并解析文件
	 *
	 * @param path 文件路径
	 * @param type 文件类型
	 */
	private void checkResponse(String path, final String type) {
		try {
			// Reads the downloaded file as UTF-8. On IOException only a stack trace is printed, so
			// that file's data is not imported.
			String jsonStr = FileUtil.readFile(path, "utf-8");
			NSMeapLogger.e("~~~~path~~~~", path);
			NSMeapLogger.e("~~~~jsonStr~~~~", jsonStr);
			analysisJson(jsonStr, type);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析文件
	 *
	 * @param json jsonStr
	 * @param type json类型
	 */
	private void analysisJson(String json, String type) {
		// An empty JSON text or type skips parsing entirely.
		if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(type)) {
			DataBean dataBean = null;
			try {
				// The parser is the "json" extension of IDataBeanParser loaded through
				// ExtensionLoader. Every loader or parse error leaves dataBean null, and nothing
				// is written.
				IDataBeanParser parser = ExtensionLoader.getExtensionLoader(IDataBeanParser.class).getExtension("json", context);
				dataBean = parser.parse(json);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (dataBean != null) {
				// "agency" files are a full snapshot: the Department table in the
				// DepartmentDBUtils database is cleared and refilled. An empty list therefore
				// leaves it empty.
				if ("agency".equals(type)) {
					List<Department> departments = new ArrayList<Department>();
					List<DataBean> dataBeans = dataBean.getListDataBean("UserAgency");
					if (dataBeans != null) {
						for (int i = 0; i < dataBeans.size(); i++) {
							DataBean bean = dataBeans.get(i);
							Department department = JsonInflater.getDepartment(bean);
							departments.add(department);
						}
						try {
							DepartmentDBUtils.getInstance(context).getDbUtils().deleteAll(Department.class);
							DepartmentDBUtils.getInstance(context).getDbUtils().saveAll(departments);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				} else if ("user".equals(type)) {
					List<DataBean> dataBeans = dataBean.getListDataBean("user");
					if (dataBeans != null) {
						try {
							UcLibrayDBUtils.getInstance(context).getDbUtils().delete(User.class, WhereBuilder.b("userId", "<>", userNid));
							UcLibrayDBUtils.getInstance(context).getDbUtils().delete(UserExpand.class, WhereBuilder.b("userNID", "<>", userNid));
							UcLibrayDBUtils.getInstance(context).getDbUtils().delete(UserDeparment.class, WhereBuilder.b("userid", "<>", userNid));
						} catch (DbException e1) {
							e1.printStackTrace();
						}
						List<User> usersList = new ArrayList<User>();
						List<UserExpand> userExpandList = new ArrayList<UserExpand>();
						List<UserDeparment> userDeparmentsList = new ArrayList<UserDeparment>();
						for (int i = 0; i < dataBeans.size(); i++) {
							DataBean bean = dataBeans.get(i);
							String id = null;
							List<DataBean> users = bean.getListDataBean("UserAccount");
							if(users!=null&&users.size()>0){
								DataBean user = users.get(0);
								id = (String)user.getEndpointValue("userId");
								// The logged-in user is skipped, including their job links, so the
								// login data is not overwritten. userNid must be set, which login
								// guarantees.
								if (userNid.equals(id)){
									continue;
								}
								usersList.add(JsonInflater.getUser(users.get(0)));
								userExpandList.add(JsonInflater.getUserExpand(users.get(0)));
							}
							// Job links are read from userAgencyJobs[0].UserAgencyJob[] and tied
							// to the id read above.
							List<DataBean> useragencyjobs = bean.getListDataBean("userAgencyJobs");
							if(useragencyjobs!=null&&useragencyjobs.size()>0){
								List<DataBean> posts = useragencyjobs.get(0).getListDataBean("UserAgencyJob");
								if(posts!=null&&posts.size()>0){
									for(int j=0;j<posts.size();j++){
										userDeparmentsList.add(JsonInflater.getUserDepartment(posts.get(j),id));
									}
								}
							}
						}
						// Bulk inserts after the delete above. Each list is saved separately, so a
						// failure in one does not stop the others.
						try {
							UcLibrayDBUtils.getInstance(context).getDbUtils().saveAll(usersList);
							UcLibrayDBUtils.getInstance(context).getDbUtils().saveAll(userExpandList);
							UcLibrayDBUtils.getInstance(context).getDbUtils().saveAll(userDeparmentsList);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				} else {
					// Any other type is an incremental patch: users.user[] entries, each with an
					// UserUpdateInfo giving the operation, the entity kind and the target id.
					List<DataBean> usersR = dataBean.getListDataBean("users");
					if(usersR!=null&&usersR.size()>0){
						List<DataBean> users = usersR.get(0).getListDataBean("user");
						if(users!=null ){
							for(int i=0;i<users.size();i++){
								String operateType = null;
								String beanType = null;
								DataBean userTypeBean = users.get(i).getDataBean("UserUpdateInfo");
								if(userTypeBean != null){
									operateType = (String)userTypeBean.getEndpointValue("updateOpertionType");
									beanType = (String)userTypeBean.getEndpointValue("updateInfoType");
								}
								//delete 删除数据库人员
								if("delete".equals(operateType)){
									String userId = (String)userTypeBean.getEndpointValue("updateId");
									if (userId != null) {
										try {
											if ("user".equals(beanType)) {
												UcLibrayDBUtils.getInstance(context).deleteUser(userId);
												UcLibrayDBUtils.getInstance(context).getDbUtils().delete(UserExpand.class, WhereBuilder.b("userNID", "=", userId));
											} else {
												UcLibrayDBUtils.getInstance(context).getDbUtils().delete(UserDeparment.class, WhereBuilder.b("userid", "=", userId));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}else{
									// Non-delete entries need a parsed user; entries without one
									// are skipped. Operations other than "update" or "add" are
									// parsed but not applied.
									DataBean userBean = users.get(i).getDataBean("UserAccount");
									User user = JsonInflater.getUser(userBean);
									UserExpand userExpand = JsonInflater.getUserExpand(userBean);
									if(user==null){
										continue;
									}
									//update 修改数据库人员
									if("update".equals(operateType)||"add".equals(operateType)){
										UcLibrayDBUtils.getInstance(context).saveOrUpdateUser(user);
										try {
											UcLibrayDBUtils.getInstance(context).getDbUtils().saveOrUpdate(userExpand);
										} catch (DbException e) {
											e.printStackTrace();
										}
										//更新岗位
										List<DataBean> useragencyjobs = users.get(i).getListDataBean("userAgencyJobs");
										if(useragencyjobs!=null&&useragencyjobs.size()>0){
											List<DataBean> userDepartmentBean = useragencyjobs.get(0).getListDataBean("UserAgencyJob");
											if(userDepartmentBean!=null&&userDepartmentBean.size()>0){
												try {
													// The user's department links are replaced only when
													// the entry carries a non-empty job list; otherwise
													// the existing links stay.
													UcLibrayDBUtils.getInstance(context).getDbUtils().delete(UserDeparment.class, WhereBuilder.b("userid","=",user.getUserNID()));
												} catch (DbException e) {
													e.printStackTrace();
												}
												for (DataBean db:userDepartmentBean){
													UserDeparment userDeparment = JsonInflater.getUserDepartment(db,user.getUserNID());
													try {
														UcLibrayDBUtils.getInstance(context).getDbUtils().saveOrUpdate(userDeparment);
													} catch (DbException e) {
														e.printStackTrace();
													}
													// For links where the user heads the agency, the
													// embedded UserAgency department is upserted as
													// well.
													if(userDeparment.isAgencyHead()){
														DataBean b = db.getDataBean("UserAgency");
														Department department = JsonInflater.getDepartment(b);
														try {
															UcLibrayDBUtils.getInstance(context).getDbUtils().saveOrUpdate(department);
														} catch (DbException e) {
															e.printStackTrace();
														}
													}
												}
											}
											
										}
									}
								}
							}
						}
						// This block is nested inside the users check, so agency changes are
						// applied only when the file also has a non-empty users list.
						List<DataBean> departmentR = dataBean.getListDataBean("agencys");
						if(departmentR!=null&&departmentR.size()>0){
							List<DataBean> departments = departmentR.get(0).getListDataBean("agency");
							if(departments!=null&&departments.size()>0){
								for(int i=0;i<departments.size();i++){
									String operateType = null;
									DataBean userTypeBean = departments.get(i).getDataBean("UserUpdateInfo");
									if(userTypeBean != null){
										operateType = (String)userTypeBean.getEndpointValue("updateOpertionType");
									}
									//delete 删除数据库部门
									if("delete".equals(operateType)){
										String deptId = (String)userTypeBean.getEndpointValue("updateId");
										if (deptId != null) {
											try {
												// Deleting a department also removes every user link
												// to it, so no link points at a missing department.
												UcLibrayDBUtils.getInstance(context).getDbUtils().delete(Department.class, WhereBuilder.b("deptNID", "=", deptId));
												UcLibrayDBUtils.getInstance(context).getDbUtils().delete(UserDeparment.class, WhereBuilder.b("deptid", "=", deptId));
											} catch (Exception e) {
												try {
													e.printStackTrace();
												} catch (Exception e1) {
													e1.printStackTrace();
												}
											}
										}
									}else{
										DataBean departmentBean = departments.get(i).getDataBean("UserAgency");
										Department department = JsonInflater.getDepartment(departmentBean);
										// A missing department returns from analysisJson as a
										// whole, so later agency entries in the same file are not
										// applied.
										if(department==null){
											return;
										}
										//update 修改数据库部门
										if("update".equals(operateType)||"add".equals(operateType)){
											try {
												UcLibrayDBUtils.getInstance(context).getDbUtils().saveOrUpdate(department);
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}
						}
					}
				}
				
			}
		}
	}
	
	/**增加/更新 用户
	 * @param concreteUser
	 * @param handler
	 */
	public void alterUserInfo(final User concreteUser, final Handler handler, String companyId) {
		// Saves the edited profile on the server and, only after the server accepts it, in the
		// local user table. Every outcome uses MSG_WHAT_ALTER_USER_INFO.
		NSMeapHttpRequest request = NSMeapHttpRequest.get();
		request.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = request.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("editUser"));
		// 设置请求体
		RequestBody body = request.getBody();
		// 请求参数
		//代理code
		body.putParameter("agencyCode", StringEndpoint.get(companyId));
		//用户ID
		body.putParameter("userId", StringEndpoint.get(concreteUser.getUserNID()));
		//用户手机号
		body.putParameter("userMobile", StringEndpoint.get(concreteUser.getMobilePhone()));
		//用户固话
		body.putParameter("userPhone", StringEndpoint.get(concreteUser.getLandlinePhone()));
		//用户个性签名
		body.putParameter("personSign", StringEndpoint.get(concreteUser.getPersonSign()));
		//用户邮箱
		body.putParameter("userEmail", StringEndpoint.get(concreteUser.getEmail()));
		// 最大头像地址
		body.putParameter("maxUserHead", StringEndpoint.get(concreteUser.getMaxHeadURL()));
		// 最小头像地址
		body.putParameter("minUserHead", StringEndpoint.get(concreteUser.getMinHeadURL()));
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(request, new NSMeapDataBeanHttpResponseHandler(request,context){
				@Override
				public void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					// The body is checked before the response code, so an empty body is reported
					// as such whatever the code.
					if(null != response.getBody() && null != response.getBody().getResponseBean()){
						Log.e("Alter_User_Info", "返回报文：" + response.getBody().getResponseBean().toJson());
						NSMeapHttpResponse.ResponseHead head = response.getHead();
						int code = head.getCode().getValue();
						if (code == 0) {
	        		   	   try {
	        		   		   Message msg = handler.obtainMessage();
		        				msg.what = MSG_WHAT_ALTER_USER_INFO;
			        		   // The local save decides the result: obj is "success" when
			        		   // saveOrUpdateUser returns true, otherwise an Exception, even
			        		   // though the server accepted the change.
			        		   if (UcLibrayDBUtils.getInstance(context).saveOrUpdateUser(concreteUser)){
									msg.obj = "success";
			        		   } else{
			        			   msg.obj = new Exception("修改个人信息失败");
			        		   }
								handler.sendMessage(msg);
							} catch (Exception e2) {
								e2.printStackTrace();
								Message msg = handler.obtainMessage();
								msg.what = MSG_WHAT_ALTER_USER_INFO;
								msg.obj = e2;
								handler.sendMessage(msg);
							}
						}else {
							Message msg = handler.obtainMessage();
							msg.what = MSG_WHAT_ALTER_USER_INFO;
							// The nonzero code is appended to the "unnormal error code" text, for
							// example prefix + 1004.
							msg.obj = new Exception(context.getString(R.string.unnormal_error_code)+code);
							handler.sendMessage(msg);
						}
					} else{
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_ALTER_USER_INFO;
						msg.obj = new Exception(context.getString(R.string.response_body_is_null));
						handler.sendMessage(msg);
					}
				}
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					// Connect and socket timeouts are both reported with the generic "request
					// server failed" text; other errors carry the server content, or that same
					// text when the content is empty.
					if (error instanceof ConnectTimeoutException
							|| error instanceof SocketTimeoutException) {
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_ALTER_USER_INFO;
						msg.obj = new Exception(context.getString(R.string.request_server_failed));
						handler.sendMessage(msg);
					} else {
						if(TextUtils.isEmpty(content)){
							content = context.getString(R.string.request_server_failed);
						}
						Log.e("Alter_User_Info", "返回错误信息：" + content);
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_ALTER_USER_INFO;
						msg.obj = new Exception(content);
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = MSG_WHAT_ALTER_USER_INFO;
			msg.obj = e;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Result callback for findUserByNid: one success form and two failure forms, a server error
	 * exception or plain text.
	 */
	public static interface GetUserListener{
		public void onSuccess(User user);
		public void onFailed(NSMeapHttpServerErrorException exception);
		public void onFailed(String content);
	}
	
	/**
	 * 通过NID获取特定用户信息及机构信息
	 *
	 * @param ssoTicket
	 * @param searchID
	 * @param companyId
	 * @param userListener 监听器
	 */
	public void findUserByNid(String ssoTicket, String searchID, String companyId, final GetUserListener userListener) {
		// Fetches one user by id, stores the user, extension, job links and extra fields locally,
		// then reports the user to the listener.
		NSMeapHttpRequest request = NSMeapHttpRequest.get();
		request.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = request.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("getUserInfoBySearchUserId"));
		// 设置请求体
		RequestBody body = request.getBody();
		// 请求参数
		//代理Code
		body.putParameter("agencyCode", companyId);
		//ssoticket
		body.putParameter("ssoTicket", ssoTicket);
		//searchNID
		body.putParameter("searchUserId", searchID);
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(request, new HttpResponseHandler(request, context) {
				@Override
				protected void onSuccess(int responseKind, org.apache.http.Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					// Other codes, or a missing body, produce no listener call at all.
					if (code == 0 && null != response.getBody()) {
						DataBean dataBean = response.getBody().getResponseBean();
						// When the response bean is null, onSuccess still runs with this empty
						// User.
						User user = new User();
						try {
							if (null != dataBean) {
								//添加到数据库
								DataBean userDatabean = dataBean.getDataBean("UserAccount");
								user = JsonInflater.getUser(userDatabean);
								// An empty id stops processing only when a listener exists.
								// Without one, the method continues and saves a user with an empty
								// id.
								if (TextUtils.isEmpty(user.getUserNID()) && null != userListener){
									userListener.onFailed("usernid is null");
									return;
								}
								UserExpand userExpand = JsonInflater.getUserExpand(userDatabean);
								UcLibrayDBUtils.getInstance(context).saveOrUpdateUser(user);
								try {
									UcLibrayDBUtils.getInstance(context).getDbUtils().saveOrUpdate(userExpand);
								} catch (DbException e) {
									e.printStackTrace();
								}
								// Here jobInfos is read as a single bean holding UserAgencyJob[],
								// unlike login where it is a list.
								DataBean dataBeans = dataBean.getDataBean("jobInfos");
								if (null != dataBeans){
									List<DataBean> jobDataBeans = dataBeans.getListDataBean("UserAgencyJob");
									if(jobDataBeans!=null&&jobDataBeans.size()>0){
										// Links are replaced only when the server sends at least
										// one job.
										UcLibrayDBUtils.getInstance(context).deleteUserDept(user.getUserNID());
										for(int i=0;i<jobDataBeans.size();i++){
											UserDeparment ud = JsonInflater.getUserDepartment(jobDataBeans.get(i),user.getUserNID());
											UcLibrayDBUtils.getInstance(context).saveOrUpdateUserDept(ud);
										}
									}
								}
								DataBean userExtraBean = userDatabean.getDataBean("userExtensionUserList");
								if(userExtraBean!=null){
									List<DataBean> userExtraBeans = userExtraBean.getListDataBean("UserExtensionUser");
									if(userExtraBeans!=null&&!userExtraBeans.isEmpty()){
										List<UserExtra> userExtras =  new ArrayList<UserExtra>();
										for(DataBean db:userExtraBeans){
											userExtras.add(JsonInflater.getUserExtra(db));
										}
										// Extra fields are replaced: existing rows for the user
										// are deleted, and only a non-empty server list is written
										// back.
										UcLibrayDBUtils.getInstance(context).getDbUtils().delete(UserExtra.class, WhereBuilder.b("userId", "=", user.getUserNID()));
										UcLibrayDBUtils.getInstance(context).getDbUtils().saveOrUpdateAll(userExtras);
									}else{
										UcLibrayDBUtils.getInstance(context).getDbUtils().delete(UserExtra.class, WhereBuilder.b("userId", "=", user.getUserNID()));
									}
								}else{
									UcLibrayDBUtils.getInstance(context).getDbUtils().delete(UserExtra.class, WhereBuilder.b("userId", "=", user.getUserNID()));
								}
							} 
							if(null != userListener)
								userListener.onSuccess(user);
						} catch (Exception e) {
							e.printStackTrace();
							if (null != userListener) {
								userListener.onFailed(e.getMessage());
							}
						}
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					// Server-side errors keep their typed exception; any other failure passes the
					// error message, or the content when the error is null.
					if (null != error && error instanceof NSMeapHttpServerErrorException) {
						NSMeapHttpServerErrorException errorException = (NSMeapHttpServerErrorException)error;
						if (null != userListener) {
							userListener.onFailed(errorException);
						}

					} else if (null != userListener) {
						userListener.onFailed(null != error ? error.getMessage() : content);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (null != userListener) {
				userListener.onFailed(e.getMessage());
			}
		}
	}
	
	/**
	 * 获取特定机构下的用户信息及子机构信息
	 * @param departId
	 * @param handler
	 * @param time 
	 */
	public void findUserAndDeptByDeptId(final String compnayId,final String ssoTicket, final String departId, final Handler handler, final String time) {
		// Loads one department's users and child departments changed since time, replaces the
		// local rows on a background thread, then posts the result with the department id.
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = httpRequest.getHead();
		// 设置请求接口
		head.setInteface(StringEndpoint.get(INTERFACE));
		// 设置请求方法
		head.setMethod(StringEndpoint.get("getChlidInfoByAgencyId"));
		// 设置请求体
		RequestBody body = httpRequest.getBody();
		// 请求参数
		// 代理码
		body.putParameter("agencyCode", StringEndpoint.get(compnayId));
		// ssoticket
		body.putParameter("ssoTicket", StringEndpoint.get(ssoTicket));
		// 机构标识
		body.putParameter("agencyId", StringEndpoint.get(departId));
		// 更新时间
		body.putParameter("updateTime", StringEndpoint.get(time));

		// 是否需要返回用户
		body.putParameter("isChildUser", StringEndpoint.get("1"));
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						final List<User> userList = new ArrayList<User>();
						// The body is dereferenced without a null check.
						DataBean dataBean = response.getBody().getResponseBean();
						if (null != dataBean) {
							// Database replacement runs in doInBackground; only onPostExecute
							// touches the Handler. userList is filled there and read after the
							// task ends.
							new AsyncTask<DataBean, Void, Map>() {

								@Override
								protected Map doInBackground(DataBean... params) {

									// 添加到数据库
									DataBean userBean = params[0].getDataBean("users");
									if (null != userBean) {

										List<User> us = new ArrayList<User>();
										List<UserExpand> ues = new ArrayList<UserExpand>();
										List<UserDeparment> uds = new ArrayList<UserDeparment>();
										List<DataBean> userBeans = userBean.getListDataBean("UserAccount");
										// Each account yields a user, one department link and an
										// extension. The user is decorated with department name,
										// job and a "1"/"0" leader flag for display.
										for (DataBean db : userBeans) {
											if (db != null) {
												User user = JsonInflater.getUser(db);
												UserDeparment userDeparment = JsonInflater.getUserDepartment(db, user.getUserNID());
												UserExpand userExpand = JsonInflater.getUserExpand(db);
												us.add(user);
												uds.add(userDeparment);
												ues.add(userExpand);
												user.setDeptName(userDeparment.getDeptName());
												user.setJob(userDeparment.getPositionName());
												user.setReserve(userDeparment.isAgencyLeader() ? "1" : "0");
												userList.add(user);
											}
										}
										try {
											// Order matters. All links of this department are
											// deleted, the new links are saved, and those links
											// are then read back to delete and re-insert exactly
											// the listed users and extensions.
											UcLibrayDBUtils.getInstance(context).getDbUtils().delete(UserDeparment.class,
													WhereBuilder.b("deptid", "=", departId));
											Log.e("~~delete~~~", departId);
										} catch (Exception e) {
											e.printStackTrace();
										}

										try {
											UcLibrayDBUtils.getInstance(context).getDbUtils().saveAll(uds);
										} catch (DbException e) {
											e.printStackTrace();
										}
										// Reads the links just saved, so the users deleted here
										// are the ones re-inserted right after by saveAll(us).
										try {
											List<UserDeparment> userDeparments = UcLibrayDBUtils.getInstance(context)
													.getDbUtils().findAll(Selector.from(UserDeparment.class).where("deptid", "=", departId));
											for (UserDeparment ud : userDeparments) {
												UcLibrayDBUtils.getInstance(context).deleteUser(ud.getUserId());
												UcLibrayDBUtils.getInstance(context).getDbUtils().delete(UserExpand.class,
														WhereBuilder.b("userNID", "=", ud.getUserId()));
											}

										} catch (DbException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}
										try {
											UcLibrayDBUtils.getInstance(context).getDbUtils().saveAll(us);
										} catch (DbException e) {
											e.printStackTrace();
										}
										try {
											UcLibrayDBUtils.getInstance(context).getDbUtils().saveAll(ues);
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
									List<Department> departmentList = new ArrayList<Department>();
									final DataBean departmentBean = params[0].getDataBean("agencys");
									// 更新子机构信息
									try {
										// Child departments of departId are removed before the new
										// ones are saved, so deleted sub-departments disappear.
										// This runs even when the response has no agencys.
										UcLibrayDBUtils.getInstance(context).getDbUtils().delete(Department.class, WhereBuilder.b("pareNID", "=", departId));
										 Log.e("~~delete~child~~", departId);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (null != departmentBean) {
										List<DataBean> departmentBeans = departmentBean.getListDataBean("UserAgency");
										for (DataBean d : departmentBeans) {
											if (d != null) {
												Department department = JsonInflater.getDepartment(d);
												try {
													UcLibrayDBUtils.getInstance(context).getDbUtils().saveOrUpdate(department);
												} catch (DbException e) {
													e.printStackTrace();
												}												
												departmentList.add(department);
											}
										}
										
									}
									//更新改成功后机构更新时间
									DataBean data = params[0].getDataBean("updateTime");
									// The server's updateTime becomes this department's time, the
									// marker reGetInfo and login preserve. If the department is
									// not stored locally, the exception is caught and nothing is
									// written.
									if (data != null) {
										String updateTime = (String)data.getEndpointValue("updateTime");
										try {
											Department department = UcLibrayDBUtils.getInstance(context).getDepartment(departId);
											department.setTime(updateTime);
											UcLibrayDBUtils.getInstance(context).alterDepartmentInfo(department);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
						
									Map<String, List> map = new HashMap<String, List>();
									map.put("user", userList);
									map.put("department", departmentList);
									return map;
								}

								@Override
								protected void onPostExecute(Map map) {
									super.onPostExecute(map);
									Message msg = handler.obtainMessage();
									// 100000 carries a map with "user" and "department" lists,
									// plus a Bundle holding deptId so the Handler knows which
									// request finished.
									msg.what = 100000;
									msg.obj = map;
									Bundle b = new Bundle();
									b.putString("deptId", departId);
									msg.setData(b);
									handler.sendMessage(msg);
								}

							}.execute(dataBean);

						} else {
							Message msg = handler.obtainMessage();
							// 100001 is used both for a missing response bean and for failures
							// below.
							msg.what = 100001;
							msg.obj = context.getString(R.string.data_exception);
							handler.sendMessage(msg);
						}
					}
				}
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					if(error instanceof  NSMeapHttpServerErrorException ){
						NSMeapHttpServerErrorException exceptionn = (NSMeapHttpServerErrorException) error;
						// Server code 1038 is sent as an empty message with what=1038, without the
						// error text.
						if(1038 == exceptionn.serverCode){
							handler.sendEmptyMessage(1038);
							return;
						}
					}
					Message msg = handler.obtainMessage();
					msg.what = 100001;
					msg.obj = error.getMessage();
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过机构ID查询机构信息
	 *
	 * @param compnayId
	 * @param ssoTicket
	 * @param departId
	 * @param handler
	 */
	public void findDepartmentByDeptId(final String compnayId, final String ssoTicket, final String departId, final Handler handler) {
		// Returns the department as MSG_WHAT_INIT_DATA without storing it. Nonzero codes send
		// nothing, and the body is dereferenced without a null check.
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = httpRequest.getHead();
		// 设置请求接口
		head.setInteface(StringEndpoint.get(INTERFACE));
		// 设置请求方法
		head.setMethod(StringEndpoint.get("getAgencyInfoByAgencyId"));
		// 设置请求体
		RequestBody body = httpRequest.getBody();
		// 请求参数
		// 代理码
		body.putParameter("agencyCode", StringEndpoint.get(compnayId));
		// ssoticket
		body.putParameter("ssoTicket", StringEndpoint.get(ssoTicket));
		// 机构标识
		body.putParameter("agencyId", StringEndpoint.get(departId));

		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						Department department = JsonInflater.getDepartment(response.getBody().getResponseBean()
								.getDataBean("UserAgency"));
						Message msg = new Message();
						msg.what = MSG_WHAT_INIT_DATA;
						msg.obj = department;
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message msg = new Message();
					msg.what = 100001;
					msg.obj = error.getMessage();
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更改用户密码
	 * @param companyId
	 * @param userName
	 * @param oldPassword
	 * @param newPassword
	 * @param handler
	 */
	public void changePassword(String companyId, final String userName, final String oldPassword, final String newPassword, final Handler handler) {
		// 创建请求实体类
		NSMeapHttpRequest request = NSMeapHttpRequest.get();
		// Same server method as settingPwd ("editPassword") under the literal interface name, with
		// companyAlias and userName passed as plain strings.
		request.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = request.getHead();
		// 设置请求接口
		head.setInteface(StringEndpoint.get("com.alritro.meap.api.IUserCenterAPIService"));
		// 设置请求方法
		head.setMethod(StringEndpoint.get("editPassword"));
		// 设置请求体
		RequestBody body = request.getBody();
		// 请求参数
		//密码加密
		String encryptOldPwd = MD5.MD5Hashing(oldPassword);
		// The new password is hashed once and sent as both newPassword and confirmPassword, so the
		// server-side confirmation always matches.
		String encryptNewPwd = MD5.MD5Hashing(newPassword);
		//代码码
		body.putParameter("companyAlias", companyId);
		//用户ID
		body.putParameter("userName", userName);
		//老密码
		body.putParameter("oldPassword", StringEndpoint.get(encryptOldPwd));
		//新密码（注意设置两次，分别为"newPassword"、"confirmPassword"）
		body.putParameter("newPassword", StringEndpoint.get(encryptNewPwd));
		body.putParameter("confirmPassword", StringEndpoint.get(encryptNewPwd));
		
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(request,new NSMeapDataBeanHttpResponseHandler(request,context){
				@Override
				public void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					if(null != response.getBody() && null != response.getBody().getResponseBean()){
						Log.e("ChangePassword", "返回报文：" + response.getBody().getResponseBean().toJson());
						NSMeapHttpResponse.ResponseHead head = response.getHead();
						int code = head.getCode().getValue();
						// One message type for every outcome: "success" on code 0, otherwise an
						// Exception whose text has the code appended.
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_CHANGE_PASSWORD;
						if (code == 0) {
							msg.obj = "success";
						} else {
							msg.obj = new Exception(context.getString(R.string.unnormal_error_code)+code);
						}
						handler.sendMessage(msg);
					} else{
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_CHANGE_PASSWORD;
						msg.obj = new Exception(context.getString(R.string.response_body_is_null));
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					if (error instanceof ConnectTimeoutException || error instanceof SocketTimeoutException) {
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_CHANGE_PASSWORD;
						msg.obj = new Exception(context.getString(R.string.request_server_failed));
						handler.sendMessage(msg);
					} else {
						//对应失败信息，将其转给页面进行处理
						if (TextUtils.isEmpty(content)) {
							content = context.getString(R.string.request_server_failed);
						}
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_CHANGE_PASSWORD;
						msg.obj = new Exception(content);
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			// A synchronous exception is passed to the Handler as it is, without being wrapped.
			Message msg = handler.obtainMessage();
			msg.what = MSG_WHAT_CHANGE_PASSWORD;
			msg.obj = e;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 上传文件
	 *
	 * @param userNid 用户ID
	 * @param filePath 文件路径
	 * @param onStateChangeListener 文件上传监听器
	 */
	public void uploadFile(String userNid, String filePath,
			
			NSMeapOnStateChangeListener onStateChangeListener) {
		
		// Starts an upload thread immediately, targeting the request URL; progress and results
		// reach only the given listener.
		new NSMeapUploadThread(context, filePath, getRequestUrl(),
				onStateChangeListener).start();
	}

	/**
	 * 下载文件
	 *
	 * @param downloadUrl 下载路径
	 * @param onStateChangeListener 文件下载监听器
	 */
	public void downloadFile(String downloadUrl, NSMeapOnStateChangeListener onStateChangeListener) {
		// Each call replaces nsMeapDownLoadThread, so the field holds only the most recent
		// download. getTargetFilePath() creates the target folder before the thread starts.
		nsMeapDownLoadThread = new NSMeapDownLoadThread(context, downloadUrl, getTargetFilePath(), onStateChangeListener, false,getTargetFilePath());
		nsMeapDownLoadThread.start();
	}

	/**
	 * 上传人员头像
	 *
	 * @param fieldName 图片名字加类型
	 * @param filePath 文件路劲
	 * @param handler handler
	 * @param companyId companyId
	 */
	public void upLoadUserFile(final String fieldName, String filePath, final Handler handler, String companyId) {
		// Uploads to DOWNLOAD_URL. On success the file token is sent as what=200, and the caller
		// is expected to use it, for example as a head image reference.
		new NSMeapUploadThread(context, filePath, DOWNLOAD_URL, new NSMeapOnStateChangeListener() {
			@Override
			public void onWaiting(String url) {

			}
			
			@Override
			public void onSuccess(String url, String filePath, String fileToken) {
				NSMeapLogger.e("----->completeUpload,fileToken" + fileToken);
				try {
					// 当用户id为空时，重启后恢复用户id数据
					if (TextUtils.isEmpty(userNid)) {
						// Restores the user id for later calls; the message below does not use it.
						userNid = SharedUtil.getString(context, SPKey.FILENAME, "nid");
					}
					Message msg = handler.obtainMessage();
					msg.what = 200;
					msg.obj = fileToken;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage(MSG_WHAT_UPLOAD_USER_FILE);
					msg.obj = e;
					handler.sendMessage(msg);
				}

			}

			@Override
			public void onStop(String url) {

			}

			@Override
			public void onStart(String url, String filetoken) {

			}

			@Override
			public void onLoading(String url, int total, int progress, int rate) {

			}

			@Override
			public void onFailure(String url, String error) {
				NSMeapLogger.e("----->uploadError");
				// Failures use MSG_WHAT_UPLOAD_USER_FILE with an Exception carrying the upload
				// error text.
				Message msg = handler.obtainMessage(MSG_WHAT_UPLOAD_USER_FILE);
				msg.obj = new Exception(error);
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 获取常用联系人列表
	 * @param compnayId
	 * @param ssoTicket
	 * @param handler
	 */
	public void findCommonContact(String compnayId, final String ssoTicket, final Handler handler) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = httpRequest.getHead();
		// 设置请求接口
		head.setInteface(StringEndpoint.get(INTERFACE));
		// 设置请求方法
		head.setMethod(StringEndpoint.get("findCommonContactByUserId"));
		// 设置请求体
		RequestBody body = httpRequest.getBody();
		// 请求参数
		// 代理码
		body.putParameter("agencyCode", compnayId);
		// ssoticket
		body.putParameter("ssoTicket", ssoTicket);
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					// A message with what=1000 is sent on every successful response; a nonzero
					// code or empty body gives an empty list instead of an error.
					List<User> users = new ArrayList<User>();
					if (0 == code && null != response.getBody() && null != response.getBody().getResponseBean()) {
						// Assumes users.user[] exists whenever a bean is present. Each returned
						// User carries only its id.
						List<DataBean> beans = response.getBody().getResponseBean().getDataBean("users").getListDataBean("user");
						for (DataBean bean : beans) {
							User user = new User();
							user.setUserNID((String)bean.getEndpointValue("userId"));
							users.add(user);
						}
					}
					Message message = new Message();
					message.what = 1000;
					message.obj = users;
					handler.sendMessage(message);
				}
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message message = new Message();
					message.what = 400;
					message.obj = error.getMessage();
					handler.sendMessage(message);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 下载常用联系人文件
	 * @param compnayId
	 * @param handler
	 */
	public void downloadCommonContact(String compnayId, final String userId, final Handler handler) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = httpRequest.getHead();
		// 设置请求接口
		head.setInteface(StringEndpoint.get(INTERFACE));
		// 设置请求方法
		head.setMethod(StringEndpoint.get("findCommonContactBackupFile"));
		// 设置请求体
		RequestBody body = httpRequest.getBody();
		// 请求参数
		// 代理码
		body.putParameter("agencyCode", compnayId);
		// 用户id
		body.putParameter("userId", userId);
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context) {
				@Override
				public void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (0 == code) {
						if (null != response.getBody() && null != response.getBody().getResponseBean()) {
							String token = (String)response.getBody().getResponseBean().getEndpointValue("UserAccount.fileToken");
							// Two steps: the request returns the backup file token, then a
							// download thread stores the file under getDatabasePath(). A nonzero
							// code in the first step sends nothing.
							new NSMeapDownLoadThread(context, token, DOWNLOAD_URL, getInstance(context).getDatabasePath(), 
									new NSMeapOnStateChangeListener() {
										@Override
										public void onWaiting(String url) {
											
										}
										
										@Override
										public void onStart(String url, String fileToken) {
											
										}
										
										@Override
										public void onLoading(String url, int total, int progress, int rate) {
											
										}
										
										@Override
										public void onStop(String url) {
											if (null != handler)
												handler.sendEmptyMessage(MSG_WHAT_ERROR);
										}
										
										@Override
										public void onSuccess(String url, String filePath,
												String fileToken) {
											// Success is reported after a 1000 ms delay rather
											// than immediately.
											if (null != handler)
												handler.sendEmptyMessageDelayed(MSG_WHAT_DOWNLOAD_SUCCESS, 1000);
										}
										
										@Override
										public void onFailure(String url, String error) {
											if (null != handler)
												handler.sendEmptyMessage(MSG_WHAT_ERROR);
										}
									}, false, null).start();
						} else {
							if (null != handler)
								handler.sendEmptyMessage(MSG_WHAT_ERROR);
						}
					}					
				}
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					if (null != handler)
						handler.sendEmptyMessage(MSG_WHAT_ERROR);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (null != handler)
				handler.sendEmptyMessage(MSG_WHAT_ERROR);
		}
	}
	
	/**
	 * 添加常用联系人
	 * @param concreteUsers
	 * @param ssoTicket
	 * @param companyId
	 * @param handler
	 */
	public void addCommonFriendInfo(final List<User> concreteUsers, String ssoTicket,
			String companyId, final Handler handler) {
		NSMeapHttpRequest request = NSMeapHttpRequest.get();
		request.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = request.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("addCommonContact"));
		// 设置请求体
		RequestBody body = request.getBody();
		// 请求参数
		// 代理Code
		body.putParameter("agencyCode", companyId);
		// ssoticket
		body.putParameter("ssoTicket", StringEndpoint.get(ssoTicket));
		// Builds a users bean with one user child per entry, each with its id and empty
		// contactNotes. An empty list sends an empty users element.
		DataBean users = DataBean.get("users");
		for(User u : concreteUsers){
			DataBean user = DataBean.get("user");
			user.putEndpoint("userId", StringEndpoint.get(u.getUserNID()));
			user.putEndpoint("contactNotes", StringEndpoint.get(""));
			users.addChildElementBean(user);
		}
		body.putParameter("users", users);
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(request, new HttpResponseHandler(request, context) {
				@Override
				public void onSuccess(int responseKind, org.apache.http.Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					Message msg = new Message();
					// Reported as MSG_WHAT_UPLOAD_SUCCESS (300) with the caller's list whenever
					// the request completes, without checking the response code.
					msg.what = MSG_WHAT_UPLOAD_SUCCESS;
					msg.obj = concreteUsers;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message msg = new Message();
					msg.what = 400;
					msg.obj = error.getMessage();
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除常用联系人
	 * @param concreteUsers
	 * @param ssoTicket
	 * @param companyId
	 * @param handler
	 */
	public void deleteCommonFriendInfo(final List<User> concreteUsers, String ssoTicket,
			String companyId, final Handler handler) {
		NSMeapHttpRequest request = NSMeapHttpRequest.get();
		request.setUrl(getRequestUrl());
		// 设置请求头
		RequestHead head = request.getHead();
		head.setInteface(StringEndpoint.get(INTERFACE));
		head.setMethod(StringEndpoint.get("deleteCommonContact"));
		// 设置请求体
		RequestBody body = request.getBody();
		// 请求参数
		// 代理Code
		body.putParameter("agencyCode", companyId);
		// ssoticket
		body.putParameter("ssoTicket", StringEndpoint.get(ssoTicket));
		DataBean users = DataBean.get("users");
		for(User u : concreteUsers){
			DataBean user = DataBean.get("user");
			user.putEndpoint("userId", StringEndpoint.get(u.getUserNID()));
			users.addChildElementBean(user);
		}
		body.putParameter("users", users);
		// new一个异步请求类
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(request, new HttpResponseHandler(request, context) {
				@Override
				public void onSuccess(int responseKind, org.apache.http.Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					Message msg = new Message();
					// 100 with the caller's list on completion, again without a response code
					// check; 200 carries the failure message.
					msg.what = 100;
					msg.obj = concreteUsers;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message msg = new Message();
					msg.what = 200;
					msg.obj = error.getMessage();
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 消息回执反馈
	 * @param messageId
	 * @param status
	 * @param result
	 * @param content
	 */
	public void messageFeedback(String messageId, String status, String result, String content, String ssoTicket){
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(getInstance(context).getRequestUrl());
		// Forces the request through the SDK's force option, as getBelrazoLoginToken and
		// setBelrazoLogined do too.
		httpRequest.setForce(true);

		RequestHead head = httpRequest.getHead();
		//设置请求接口
		head.setInteface(StringEndpoint.get("com.alritro.meap.api.basic.service.ISendOperationApi"));
		//设置请求方法
		head.setMethod(StringEndpoint.get("takeReceipt"));
		RequestBody body = httpRequest.getBody();
		//请求参数
		//messageid
		body.putParameter("messageId", StringEndpoint.get(messageId));
		//status
		body.putParameter("status", StringEndpoint.get(status));
		//ssoticket
		body.putParameter("ssoTicket", StringEndpoint.get(ssoTicket));
		//result
		body.putParameter("result", StringEndpoint.get(result));
		//content
		body.putParameter("content", StringEndpoint.get(content));
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			// Fire-and-forget: both outcomes are only logged, and no caller is notified.
			client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {

				@Override
				public void onSuccess(int responseKind, org.apache.http.Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapLogger.e("feedback_success");
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.e("feedback_failed");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存常用联系人备份文件到服务器
	 * @param context
	 * @param deviceId
	 * @param compangId
	 * @param userId
	 */
	public void saveToServer(final Context context, final String deviceId, final String compangId, final String userId){
		// Two-step backup: the contacts database file is uploaded to DOWNLOAD_URL, and only after
		// that succeeds is its token registered through noticeServer.
		new NSMeapUploadThread(context,
				UcManager.getInstance(context).getDatabasePath() + File.separator + CONTACTS_DB_STAR_NAME,
				DOWNLOAD_URL, new NSMeapOnStateChangeListener() {
			@Override
			public void onWaiting(String url) {
				
			}
			
			@Override
			public void onSuccess(String url, String filePath, String token) {
				Log.e("~~~s上传常用联系人～～～", "success");
				// Uses the token returned by the upload, so the server record points to the file
				// just stored.
				noticeServer(context, token, deviceId, compangId, userId);
			}
			
			@Override
			public void onStop(String url) {
				
			}
			
			@Override
			public void onStart(String url, String filetoken) {
				
			}
			
			@Override
			public void onLoading(String url, int total, int progress, int rate) {
				
			}
			
			@Override
			public void onFailure(String url, String error) {
				Log.e("~~~s上传常用联系人～～～", "faild" + error);
			}
		}).start();
	}
	
	/**
	 * 通知服务器更新备份常用联系人
	 * @param context
	 * @param token
	 * @param compangId
	 * @param userId
	 */
	private void noticeServer(Context context, String token, String deviceId, String compangId, String userId) {
		// Registers the uploaded backup token for the user and agency; the result is only logged.
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setUrl(getInstance(context).getRequestUrl());
        RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get(INTERFACE));
        head.setMethod(StringEndpoint.get("commonContactBackupFile"));
        head.setDeviceId(StringEndpoint.get(deviceId));
        RequestBody body = httpRequest.getBody();
        body.putParameter("agencyCode", StringEndpoint.get(compangId));
        body.putParameter("userId", StringEndpoint.get(userId));
        body.putParameter("fileToken", StringEndpoint.get(token));
        // new一个异步请求类
        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
			client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest, context){
				@Override
				public void onSuccess(int responseKind, Header[] headers,
						Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response =
							(NSMeapHttpResponse) object;
					// 获取响应头
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					// 获取code
					int code = head.getCode().getValue();
					if (code == 0) {
						Log.e("star_contact_alter", "success");
					}
				}
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Log.e("star_contact_alter", "false");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 当这个应用的超时后，直接来到登录页面重新进行登录
	 */
	public void startLoginActivity(){

		Intent intent = new Intent();
		// The login screen is addressed by class name, so this compiles without depending on that
		// module.
		intent.setClassName(context, "com.alritro.nest.login.activity.LoginActivity");
		// REORDER_TO_FRONT brings an existing login activity to the front instead of creating a
		// new one, and "from"="timeout" tells it why it was opened.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("from", "timeout");
		context.startActivity(intent);
	
	}
	
	/**
	 * 获取MoxtraToken
	 * @param companyId
	 * @param ssoTicket
	 * @param handler
	 */
	public void getBelrazoLoginToken(String companyId,
			String ssoTicket, final Handler handler) {
		
		// Fetches an access token and expiry for getBelrazoLoginToken. Both are returned as
		// strings in a map with what=5000; failure sends 5002.
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setUrl(getInstance(context).getRequestUrl());
        httpRequest.setForce(true);
        
        RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get(INTERFACE));
        head.setMethod(StringEndpoint.get("getBelrazoLoginToken"));
        
        RequestBody body = httpRequest.getBody();
        body.putParameter("agencyCode", StringEndpoint.get(companyId));
        body.putParameter("ssoTicket", StringEndpoint.get(ssoTicket));

        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
			client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {
				
				@Override
				public void onSuccess(int responseKind,
						Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);

					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					// 获取响应头
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					// 获取code
					int code = head.getCode().getValue();
					if (0 == code) {
						if (null != response.getBody() && null != response.getBody().getResponseBean()) {
							DataBean dataBean = response.getBody().getResponseBean();
							Map<String, String> map = new HashMap<String, String>();
							// Dotted keys into belrazoInfo; expires_in is cast to String here,
							// unlike login's Long expiry.
							String token = (String)dataBean.getEndpointValue("belrazoInfo.access_token");
							String time = (String)dataBean.getEndpointValue("belrazoInfo.expires_in");
							map.put("token", token);
							map.put("time", time);
							Message msg = new Message();
							msg.what = 5000;
							msg.obj = map;
							handler.sendMessage(msg);
						}
					}
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message msg = new Message();
					msg.what = 5002;
					msg.obj = error.getMessage();
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置Moxtra是否登陆
	 * @param companyId
	 * @param ssoTicket
	 * @param handler
	 */
	public void setBelrazoLogined(String companyId,
			String ssoTicket, final Handler handler) {
		NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setUrl(getInstance(context).getRequestUrl());
        httpRequest.setForce(true);
        
        RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get(INTERFACE));
        head.setMethod(StringEndpoint.get("saveBelrazoLoginToken"));
        
        RequestBody body = httpRequest.getBody();
        body.putParameter("agencyCode", StringEndpoint.get(companyId));
        body.putParameter("ssoTicket", StringEndpoint.get(ssoTicket));
        // Marks the login as done by sending the fixed value "1". Only code 0 is reported, as an
        // empty 5003 message; failures send nothing.
        body.putParameter("belrazoToken", StringEndpoint.get("1"));

        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
			client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {
				
				@Override
				public void onSuccess(int responseKind,
						Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse) object;
					// 获取响应头
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					// 获取code
					int code = head.getCode().getValue();
					if (0 == code) {
						handler.sendEmptyMessage(5003);
					}
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 用户管理中心 异常错误码
     */
    public static final int MSG_WHAT_USER_CENTRE_EXCEPTION_CONNECT = 90000;
    /**
     * 用户管理中心 异常错误码 链接超时
     */
    public static final int MSG_WHAT_USER_CENTRE_EXCEPTION_CONNECT_TIMEOUT = 90001;

    /**
     * 用户登陆成功
     */
    public static final int MSG_WHAT_USER_LOGIN_SUCCESS = 100100;
    /**
     * 用户登陆失败
     */
    public static final int MSG_WHAT_USER_LOGIN_FAILURE = 201201;

    /**
     * The message codes below share one number space with the literal codes used above. For
     * example, MSG_WHAT_INIT_DATA equals the 100 from syncDataFile and settingPwd, so a Handler
     * must know which call it made.
     */
    public static final int MSG_WHAT_USER_IS_ACTIVE = 202;

    public static final int MSG_WHAT_SUER_CENTRE_1001 = 1001;
    public static final int MSG_WHAT_SUER_CENTRE_1002 = 1002;
    public static final int MSG_WHAT_SUER_CENTRE_1004 = 1004;
    public static final int MSG_WHAT_SUER_CENTRE_1007 = 1007;
    /**
     * Sent by login when the password strategy returns server code 1036, with the agency code as
     * obj.
     */
    public static final int MSG_WHAT_SUER_CENTRE_1008 = 1008;

    /**
     * 用户管理中心 修改密码
     */
    public static final int MSG_WHAT_CHANGE_PASSWORD = 10001;
    
    /**
     * 用户管理中心 修改用户信息
     */
    public static final int MSG_WHAT_ALTER_USER_INFO = 10002;
    
    /**
     * 上传用户个人文件
     */
    public static final int MSG_WHAT_UPLOAD_USER_FILE = 10003;

    public static final int MSG_WHAT_ALTER_FRIEND_INFO = 10005;
    
    public static final int MSG_WHAT_INIT_CHECK = 10006;
    
    public static final int MSG_WHAT_ERROR = 10008;
    
    public static final int MSG_WHAT_SUCCESS = 10007;
    
    public static final int MSG_WHAT_CHECK_ERROR = 10009;
    
    public static final int MSG_WHAT_CHECK_SUCCESS = 10010;
    
    public static final int MSG_WHAT_CHECK_PUBLIC_SUCCESS = 10011;

    /**
     * Used by reGetInfo (a result map) and findDepartmentByDeptId (a Department), so obj differs
     * by caller.
     */
    public static final int MSG_WHAT_INIT_DATA = 100;

    /**
     * reGetInfo's failure code, with a String obj.
     */
    public static final int MSG_WHAT_INIT_USER = 101;
    
    /**
     * Used by addCommonFriendInfo for success, with the submitted user list as obj.
     */
    public static final int MSG_WHAT_UPLOAD_SUCCESS = 300;
    
    /**
     * Sent by downloadCommonContact, delayed by one second after the file is saved.
     */
    public static final int MSG_WHAT_DOWNLOAD_SUCCESS = 500;
    
    /**
     * Same value as the 200 that syncDataFile, settingPwd and upLoadUserFile send literally.
     */
    public static final int MSG_START_DOWNLOAD = 200;
        
    /**
     * Same value as the 201 failure code of requestCaptcha and findPassword.
     */
    public static final int MSG_DOWOLOAD_PROGRESS = 201;
    private long deptFileSize;
	private long userFileSize;	
	private long userListCount;
    
    private String deptListToken;
	private String deptStatToken;
	private String userListToken;
	
	private long deptStatFileSize;
}
