/*
 * Runs a remote command chosen by its numeric code. Some codes hand the id to a MessageCommand*
 * object, and some resend the incoming intent under a new broadcast action. Others fetch profile
 * data through UcManager and store each URL-decoded parameter with PerfileUtil, check for a portal
 * update, or refresh the tenant binding through a Handler callback. Codes with no case are
 * ignored.
 */
package com.alritro.nest.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.util.device.DeviceUtil;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.light.jsmethodplugin.ProFileUtil;
import com.alritro.nest.market.activity.MarketAppSettingsActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.net.PortalUpdateRequest;
import com.alritro.nest.utils.PerfileUtil;
import com.alritro.util.OwnShareUtil;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息远程命令工具类。
 * 
 */
public class MessageCommandUtils {

	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static MessageCommandUtils utils;

	private MessageCommandUtils() {
	}

	/**
	 * 获取MessageCommandUtils实例。
	 * 
	 * @return 实例
	 */
	public static MessageCommandUtils getInstance() {
		// The first call creates the instance, and every later call returns that same object.
		if (utils == null) {
			utils = new MessageCommandUtils();
		}
		return utils;
	}

	/**
	 * 执行远程命令。
	 * 
	 * @param context
	 *            上下文
	 * @param id
	 *            传给命令执行的标识
	 * @param code
	 *            远程命令代码
	 * @param intent
	 *            命令携带的数据
	 */
	public void doCommand(final Context context, String id, int code,
			Intent intent) {
		// Any code without a case falls to default and does nothing. Each new Handler() below
		// binds to the calling thread's Looper, so that thread must have one.
		switch (code) {
		// 更新配置
		case 70001:
			MessageCommandUpdateConfig executeCommand = new MessageCommandUpdateConfig();
			executeCommand.executeCommand(context, id);
			break;
		// 修改密码
		case 70002:
			if (intent != null) {
				// The incoming intent is reused with only its action replaced, so all of its
				// extras reach the receivers unchanged.
				intent.setAction("com.alritro.nest.login.activity.MainActivity.REST_PASSWORD");
				context.sendBroadcast(intent);
			}
			break;
		// 其他设备登录
		case 70009:
			// The intent is resent only when both its tenantId and userId extras match the current
			// company and account. If either extra is missing, equals(null) is false and nothing
			// is sent.
			if (intent != null
					&& NSIMService.getInstance(context).getCompanyId().equals(intent.getStringExtra("tenantId"))
					&& NSIMService.getInstance(context).getAccountUser().equals(intent.getStringExtra("userId"))) {
				intent.setAction("com.alritro.nest.login.activity.MainActivity.LOGINONOTHERDEVICE");
				context.sendBroadcast(intent);
			}
			break;
		// 是否锁定设备
		case 70007:
			MessageCommandLockId mLockCommand = new MessageCommandLockId();
			mLockCommand.executeCommand(context, id);
			break;
		// 清除本地设备数据
		case 70006:
			MessageCommandClearData mClearAppCacheCommand = new MessageCommandClearData();
			mClearAppCacheCommand.executeCommand(context, id);
			break;
		// 定位
		case 70004:
			MessageCommandGetLocate getlocate = new MessageCommandGetLocate();
			getlocate.executeCommand(context, id);
			break;
		// 应用删除
		case 70010:
			if (intent != null) {
				String appKey = intent.getStringExtra("appKey");
				if (!TextUtils.isEmpty(appKey)) {
					// Whatever the DAO returns for the key is passed straight to unInstallApp.
					AppBean appBean = AppBeanDao.getAppBean(context, appKey);
					
					MarketAppSettingsActivity.unInstallApp(context, appBean);
				}
			}
			break;
		// 应用更新
		case 70011:
			if (intent != null) {
				String appKey = intent.getStringExtra("appKey");
				if (!TextUtils.isEmpty(appKey)) {
					MessageCommandReleaseAndUpgradeApp ReleaseAndUpgradeAppCommand = new MessageCommandReleaseAndUpgradeApp();
					// For this command the appKey takes the place of the id argument.
					ReleaseAndUpgradeAppCommand.executeCommand(context, appKey);
				}
			}
			break;
		// 更新门户个人资料
		case 70012:
			// Asks for the portal profile with "1" and the bound tenant and platform ids. The
			// callback then replaces the stored portal profile.
			UcManager.getInstance(context).getProfileInfo("1",
					SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId(),
					SPBindTenant.BindTenantSP.getInstance(context).getBindTenantplatformId(), new UcManager.GetProfileListener() {

						@Override
						public void onStore(URL result, String ethTag) {
							// The store is cleared first, so afterwards it holds only keys from
							// this result.
							PerfileUtil.getInstance(context).deletePortalProfile("");
							String encoding = "utf-8";
							Map<String, String> para = result.toMap();
							Set<String> set = para.keySet();
							for (String key : set) {
								try {
									// Each value is URL-decoded, so "a%2Bb" becomes "a+b" and a
									// bare "+" becomes a space. If one key fails, it is logged and
									// skipped, and the rest are still stored.
									String value = URLDecoder.decode(result
											.getParameter(key, encoding));
									PerfileUtil.getInstance(context).setProtalInfo(key, value);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
			break;
		// 更新应用个人资料
		case 70013:
			if(intent != null){
				// The appKey may be null when the extra is missing; it is passed on as is.
				final String appKeys = intent.getStringExtra("appKey");
				UcManager.getInstance(context).getAppProfileInfo(appKeys,
						SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId(), new UcManager.GetProfileListener() {

							@Override
							public void onStore(URL result, String ethTag) {
								// The app's old profile is deleted and the ethTag is logged before
								// the new values are written under the same appKeys.
								PerfileUtil.getInstance(context).deleteProfile(appKeys);
								ProFileUtil.writeLog(context,appKeys, ethTag);
								String encoding = "utf-8";
								Map<String, String> para = result.toMap();
								Set<String> set = para.keySet();
								for (String key : set) {
									try {
										String value = URLDecoder.decode(result
												.getParameter(key, encoding));
										PerfileUtil.getInstance(context).set(key, value,appKeys);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
			}
			break;
		// 门户更新
		case 70014:
			Handler mHandler = new Handler();
			PortalUpdateRequest portalUpdate = new PortalUpdateRequest(context);
			boolean isPad;
			// The cast requires the context to be an Activity. A tablet size above 6 (for example
			// 7) checks with "3"; 6 or less checks with "2".
			if (DeviceUtil.getTabletSize((Activity) context) > 6) {
				isPad = true;
			} else {
				isPad = false;
			}
			// Exceptions thrown by the update check are only logged.
			try {
				if (isPad) {
					portalUpdate.checkUpdate(mHandler, true, "3");
				} else {
					portalUpdate.checkUpdate(mHandler, true, "2");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 绑定关系刷新
		case 70015:
			// Receives the result of reGetInfo. Code 100 carries a result map, and 101 opens the
			// login screen.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 100:
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) msg.obj;
						if (map != null) {
							// A missing or empty tenantId falls back to "000" for both the bound
							// tenant and the company id, so the two stay equal.
							SPBindTenant.BindTenantSP.getInstance(context).setBindTenantId(
									TextUtils.isEmpty((String) map.get("tenantId")) ? "000"
											: (String) map.get("tenantId"));
							NSIMService.getInstance(context).setCompanyId(
									TextUtils.isEmpty((String) map.get("tenantId")) ? "000"
											: (String) map.get("tenantId"));
							NSIMService.getInstance(context).saveCompanyInfo(
									(List) map.get("companies"));
							NSIMService.getInstance(context).clearCache(false);
						}
						// 初始化缓存目录
						UcManager.getInstance(context).initFilePathDatas(
								OwnShareUtil.getInstance(context).getUserId(),
								SPBindTenant.BindTenantSP.getInstance(context).getBindTenantplatformId(),
								SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId());

						// This runs even when the map is null. The cache paths are first rebuilt
						// from the stored ids, then listeners are told the user status changed.
						Intent intent = new Intent("USER_STATUS_CHANGE_ACTION");
						context.sendBroadcast(intent);
						break;
					case 101:
						UcManager.getInstance(context).startLoginActivity();
						break;
					default:
						break;
					}
				}
			};
			// The SSO ticket is sent, and the outcome arrives through the handler above.
			UcManager.getInstance(context).reGetInfo(
					NSIMService.getInstance(context).getSSoTicket(), handler);
			break;
		default:
			break;
		}
	}

}
