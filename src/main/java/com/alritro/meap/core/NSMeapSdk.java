/*
 * Registers the app with a MEAP server and keeps the registration state, keys and push token in
 * the meap_shared preferences file, all held in static fields. launcher picks a path by type:
 * push, SMS, email or inner network. Each path ends in regApp, which posts regApp with device
 * details, or regetSalt when an app token is already stored. The reply carries an app token, an
 * encrypted salt and an encrypted private key. showKeyDialog then gets the salt key,
 * decryptionSalt decrypts both, checkMeapReg posts a verify request signed with RSA, and
 * regAppHandler records success. init must set the context first; push SDK events arrive on
 * Handlers as what 1301 (token) or 2302 (message).
 */
package com.alritro.meap.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import com.alritro.meap.core.command.NSMeapCommandManager;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.CharsetUtil;
import com.alritro.meap.core.common.utils.SharedUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.dmo.endpoint.BooleanEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.NSMeapInterfacePushLoadSDK;
import com.alritro.meap.core.net.NSMeapNotication;
import com.alritro.meap.core.net.NSMeapPushLoadSDKFactory;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.config.NSMeapPropertiesConfig;
import com.alritro.meap.core.util.secert.DES3D;
import com.alritro.meap.core.util.secert.RSA;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * meap服务通讯：注册app到meap服务器
 * 
 * @ClassName: NSMeapSdk
 */
public class NSMeapSdk {

	/*===========================变量=====================================*/
	public static String sdkVersion = "0.1";
	// 判断服务器返回结果是否成功的标志
	private static final String MEAP_SUCCESS = "success";
	// 缓存文件名称
	public static final String MEAP_SHARED_File = "meap_shared";
	/**
	 * 注册成功标识
	 */
	private static final String MEAP_SHARED_MEAP_REG = "meap_shared_meap_reg";
	/**
	 * Written by decryptionSalt only after both decryptions succeed; getPrivateKey reads it and
	 * isExitRegiest deletes it.
	 */
	private static final String MEAP_SHARED_CLEAR_PRIVATEKEY = "meap_shared_privatekey";// 明文私钥
	/**
	 * Key under which getSalt reads the decrypted salt that decryptionSalt stores.
	 */
	private static final String MEAP_SHARED_CLEAR_SALT = "meap_shared_clear_salt";// 明文salt
	/**
	 * Holds "OK" once modifyPushId gets head code 0. Both hasPushTokenAndSend and isCheck read it
	 * to decide whether the push SDK must be started.
	 */
	private static final String MEAP_SHARED_PUSHTOKENSTATE = "meap_shared_pushtoken";// 标识
	/**
	 * Encrypted salt from a regApp reply. regApp reloads it from here when it re-requests the salt
	 * with a stored token.
	 */
	private static final String MEAP_SHARED_SECRET_SALT = "meap_shared_scret_salt";
	/**
	 * Last push registration id seen. regHNPS and the isCheck handler compare the new id with it
	 * to decide whether to call modifyPushId.
	 */
	public static final String MEAP_SHARED_REGID = "meap_shared_regid";// 注册id，需要从pn端获取
	/**
	 * Empty means regApp sends a full registration. Any other value makes regApp re-request the
	 * salt instead. Cleared when the server answers code 209.
	 */
	private static final String MEAP_SHARED_APPTOKEN = "meap_shared_apptoken";
	/**
	 * Key for the private key as the server sent it, still encrypted; regApp reloads it together
	 * with the token.
	 */
	private static final String MEAP_SHARED_SECRET_PRIVATEKEY = "meap_shared_unprivatekey";
	/**
	 * In-memory encrypted salt; decryptionSalt decrypts it with saltKey.
	 */
	private static String saltSecret;	
	/**
	 * Phone number typed in the SMS dialog, sent as mobilePhone by regApp.
	 */
	private static String regSMS;
	private static final String MEAP_SHARED_REGID_SMS = "meap_shared_regid_SMS";// 短信注册手机号存储
	private static final String MEAP_SHARED_REGID_EMAIL = "meap_shared_regid_email";// 注册邮箱存储
	public static final String MEAP_SHARED_PUSHTOKEN_CHANGED = "meap_shared_pushtoken_changed";
	public static final String MEAP_SHARED_PUSHTOKEN_NEW = "meap_shared_pushtoken_new";

	/**
	 * Action of the broadcast sendMessage sends; the intent is limited to this app's own package.
	 */
	public static final String MEAP_PN_RECEIVER_ACTION = "com.meap.action.PNRECEIVER";
	/**
	 * Extra key that carries the raw message content in that broadcast.
	 */
	public static final String MEAP_PN_RECEIVER_MESSAGE_KEY = "com_meap_pn_message_key";
	/**
	 * Extra key that carries the message title in that broadcast.
	 */
	public static final String MEAP_PN_RECEIVER_MESSAGE_TIELE = "com_meap_pn_message_title";

	/**
	 * Manifest meta-data key, used for inner registration when the properties file has no
	 * inner_salt.
	 */
	private static final String META_DATA_INNER_SALT = "MEAP_INNER_SALT";
	/**
	 * Meta-data key getHttpUrl falls back to when neither memory nor preferences hold a URL.
	 */
	private static final String META_HTTP = "MEAP_SERVER_HOST";
	/**
	 * Meta-data key getHttpsUrl falls back to when neither memory nor preferences hold a URL.
	 */
	private static final String META_HTTPS = "MEAP_SERVER_HOSTS";

	/** 注册类型 */
	public static final int TYPE_NO = 0;
	/**
	 * These values match the cases in launcher and regApp. TYPE_PUSH (5) runs the push path
	 * without registering the app, and modifyPushId stores it as the saved type.
	 */
	public static final int TYPE_PN = 1;
	public static final int TYPE_SMS = 2;
	public static final int TYPE_EMAIL = 3;
	public static final int TYPE_INNER = 4;
	public static final int TYPE_PUSH = 5;
	/**
	 * 解密盐的key
	 */
	private static String saltKey;
	/**
	 * 明文盐
	 */
	private static String saltClear;
	/**
	 * 加密的私钥
	 */
	private static String privateKeySecret;
	/**
	 * app标识
	 */
	public static String appToken;
	/**
	 * Address typed in the email dialog, sent as email by regApp.
	 */
	private static String regEmail;
	/**
	 * Set only by init. Every SharedUtil call uses it, and so do the AlertDialogs of the SMS and
	 * email paths, which on Android need an Activity context to show.
	 */
	private static Context context;
	/**
	 * 标识，盐是否已解密
	 */
	private static boolean saltIsClear;
	/**
	 * Latest push registration id. It stays empty until the push SDK reports code 0, and regApp
	 * and modifyPushId send it as pushToken.
	 */
	private static String regID = "";
	/**
	 * 标识，回调方法
	 */
	private static OnRegMeapListener mOnRegMeapListener;

	/**
	 * Held only in memory, so it is lost when the process restarts.
	 */
	private static String appSession = "";
	private static String HTTP_URL;// 普通http地址
	private static String HTTPS_URL;// 私有加密的https
	/**
	 * Each push path replaces this handler, and only the newest one is passed to the push SDK.
	 */
	private static Handler pnHandler;
	/**
	 * Prefix that showKeyDialog puts in front of the code the user types to form the salt key for
	 * SMS and email.
	 */
	private static String smskey = "000000000000000000";
	public static int DEBUG = 0;
	/**
	 * Code from the last what 1301 message. 0 means a token was issued; the other listed codes are
	 * only logged.
	 */
	private static int pnCode;

	/**
	 * 设备类型，手机还是平板
	 */
	public static DeviceClassify deviceClassify = DeviceClassify.PHONE;

	/**
	 * sendPushToken notifies these listeners in order. A listener must be added before the push
	 * SDK reports a token, or it misses that token.
	 */
	public static List<NSMeapPNInterface> arrPN = new ArrayList<NSMeapPNInterface>();

	/*================================回调接口=========================*/

	public static interface OnRegMeapListener {
		/**
		 * 注册准备
		 */
		void onRegPre();

		/**
		 * 注册成功
		 * 
		 * @param success
		 *            成功标识：true，注册成功，false，注册失败
		 * @param msg
		 *            注册信息
		 */
		void onRegMeapSuccess(boolean success, String msg);

		/**
		 * 注册结束
		 */
		void onRegFinish();

	}

	/** PN 返回信息，及其他返回信息接口* */
	public static interface NSMeapPNInterface {
		/**
		 * 服务注册后返回pushoken信息
		 * 
		 * @param data
		 *            注册ID
		 */
		void getPushToken(String data);

	}

	/** 推送，短信推送，邮件推送，内网推送，终端自动推送 * */
	public enum REG_TYPE {
		/** PN推送注册* */
		TYPE_PN,
		/** 短信注册* */
		TYPE_SMS,
		/** email注册* */
		TYPE_EMAIL,
		/** 内网注册* */
		TYPE_INNER,
		/** pns推送注册* */
		TYPE_PUSH

	};

	/**
	 * 注册
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Must be set before isCheck, which reads the preferences through this context.
		NSMeapSdk.context = context;
		NSMeapLogger.d("NSMEAP", "初始化NSMEAP sdk");
		// For an app already registered through push, isCheck also restarts the push SDK with a
		// fresh handler, so calling init at startup brings push delivery back.
		isCheck();
	}

	/** * 注册标识：PN推送type=1， 短信type=2， email type=3* */
	/*
	 * NSMeap类惟一的启动入口,
	 * 调用的时候需要处理onSuccess的返回值,当返回值为false时，需要判断返回码错误种类,针对错误种类进行再次 重试,如果重试超过
	 * 次注册app失败,应当检查是否操作错误, 如果调用流程正确,请联系管理员。
	 */
	/**
	 * 注册入口
	 * 
	 * @param context
	 * @param type
	 *            注册类型
	 * @param onRegMeapListener
	 *            返回结果
	 */
	public static synchronized void launcher(Context context, int type,
			OnRegMeapListener onRegMeapListener) {

		// Stored statically. Most asynchronous results are reported to this listener even when
		// another one is passed down the call chain.
		mOnRegMeapListener = onRegMeapListener;
		NSMeapLogger.i("NSMEAP", "NSMEAP sdk 注册--》回调方法mOnRegMeapListener ：" + mOnRegMeapListener);
		// 保存type
		SharedUtil.putString(context, MEAP_SHARED_File, "meap_reg_type", type + "");
		// The type was saved just above, so isCheck already sees it. For example, type 1 on a
		// registered app restarts the push SDK here.
		boolean check = isCheck();
		if (check == false) {

			// Types 1 and 5 both take the push path. Type 1 registers the app once a token
			// arrives; type 5 only updates the token. Any other value does nothing and calls no
			// listener method.
			switch (type) {
			case 1:
				regPNType(onRegMeapListener,true);
				break;
			case 2:
				regSMSType(onRegMeapListener);
				break;
			case 3:
				regEMAILType(onRegMeapListener);
				break;
			case 4:
				regInner(onRegMeapListener);
				break;
			case 5:
				regPNType(onRegMeapListener,false);
				break;
			default:
				break;
			}
		} else {
			// 如果已经注册信息完成，释放注册对象
			mOnRegMeapListener.onRegMeapSuccess(true, "已经注册");
		}
	}

	/**
	 * 内网注册，包括调用方法，以及链接
	 * 
	 * @param onRegMeapListener
	 */
	private static void regInner(final OnRegMeapListener onRegMeapListener) {
		if (onRegMeapListener == null) {
			NSMeapLogger.i("");

		} else {
			NSMeapLogger.i("");

		}
		// Signals the start, then regInners posts a type-4 regApp unless the registration flag
		// already says success.
		onRegMeapListener.onRegPre();
		regInners(onRegMeapListener);
	}

	/**
	 * 通过邮箱注册，包括调用方法，以及链接
	 * 
	 * @param onRegMeapListener
	 */
	private static void regEMAILType(final OnRegMeapListener onRegMeapListener) {

		// 判断注册的信息是否已经存在,不存在，点击后弹出对话框，通过调用方法输出，然后注册，key保存
		if (SharedUtil.getString(context, MEAP_SHARED_File,
				MEAP_SHARED_APPTOKEN).equals("")) {
			// The dialog appears only while no app token is stored. With a token, regApp below
			// re-requests the salt without asking for the address again.
			final EditText text = new EditText(context);
			AlertDialog.Builder emailbuidler = new AlertDialog.Builder(
					context)
					.setTitle("请输入邮件")
					.setIcon(android.R.drawable.ic_dialog_info).setView(text)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								// 确定
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									// regEmail stores the address and may already have posted the
									// request when onRegPre runs on the next line.
									regEmail(onRegMeapListener, text.getText()
											.toString());
									onRegMeapListener.onRegPre();

								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								// 取消
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									// Cancel ends the flow with onRegFinish only; onRegMeapSuccess
									// is never called.
									onRegMeapListener.onRegFinish();
								}
							});
			emailbuidler.show();
			
		} else {
			// A token is stored here, so regApp with type 3 takes its regetSalt branch.
			onRegMeapListener.onRegPre();
			boolean check = isCheck();
			if (check == false) {
				regApp(onRegMeapListener, 3);
			} else {
				onRegMeapListener.onRegFinish();
			}
		}
	}

	/**
	 * 通过SMS注册，包括调用方法，以及链接
	 * 
	 * @param onRegMeapListener
	 */
	private static void regSMSType(final OnRegMeapListener onRegMeapListener) {
		NSMeapLogger.d("NSMEAP", "meap-->短信注册");
		// 判断注册的信息是否已经存在,不存在，点击后弹出对话框，通过调用方法输出，然后注册，key保存
		if (SharedUtil.getString(context, MEAP_SHARED_File,
				MEAP_SHARED_APPTOKEN).equals("")) {

			// Shown only while no app token is stored; the typed number becomes regSMS.
			final EditText text = new EditText(context);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					context)
					.setTitle("请输入手机号")
					.setIcon(android.R.drawable.ic_dialog_info).setView(text)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// regSMS may post regApp before onRegPre is reported.
									regSMS(onRegMeapListener, text.getText()
											.toString());
									onRegMeapListener.onRegPre();

								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									// Cancel ends the flow with onRegFinish and no success or
									// failure result.
									onRegMeapListener.onRegFinish();

								}
							});
			builder.show();
		} else {

			onRegMeapListener.onRegPre();
			boolean check = isCheck();
			if (check == false) {
				// A token is stored here, so regApp with type 2 re-requests the salt rather than
				// registering again.
				regApp(onRegMeapListener, 2);
			} else {
				// 如果已经注册，直接释放注册对象
				onRegMeapListener.onRegFinish();

			}
		}
	}

	/**
	 * PN推送注册
	 * 
	 * @param onRegMeapListener
	 * @param regMeap
	 *            true，获取pushtoken后未注册时注册app；false，只更新pushtoken，不注册app
	 */
	private static void regPNType(final OnRegMeapListener onRegMeapListener,boolean regMeap) {

		// 调用服务器，请求PushToken
		onRegMeapListener.onRegPre();
		// 启动推送服务
		NSMeapLogger.d("NSMEAP", "启动推送服务");
		// The regMeap flag becomes isRegMeap in regHNPS. It decides whether a token triggers app
		// registration or only a token update.
		regHNPS(onRegMeapListener,regMeap);
	}

	/**
	 * 内网注解入口
	 * 
	 * @param onRegMeapListener
	 */
	private static void regInners(final OnRegMeapListener onRegMeapListener) {
		NSMeapLogger.d("NSMEAP", "内网注册");
		// TODO 需要考虑逻辑层面，一旦有一个信息注册成功，其他信息不可注册，且禁用修改，如果修改，需要删除缓存
		NSMeapLogger.d("内网注册==== isCheck== 》" + isCheck());
		// Each isCheck call can restart the push SDK on an app registered through push, so the
		// logging call above has the same side effect.
		if (isCheck() == false) {
			NSMeapLogger.d("内网注册==== isCheck== regApp》");
			// regApp always builds a full registration for TYPE_INNER, even when a token is
			// stored.
			regApp(onRegMeapListener, 4);
		} else {
			NSMeapLogger.d("内网注册==== isCheck== regDialog.dismiss》");
			onRegMeapListener.onRegFinish();// TODO 当前类参数不可为空

		}
	}

	/**
	 * 邮件注册
	 * 
	 * @param onRegMeapListener
	 * @param email
	 *            输入的邮件
	 */
	private static void regEmail(OnRegMeapListener onRegMeapListener,
			String email) {
		// Kept both in memory and in preferences, but regApp sends only the in-memory value.
		regEmail = email;
		SharedUtil.putString(context, MEAP_SHARED_File, MEAP_SHARED_REGID_EMAIL,
				regEmail);
		NSMeapLogger.d("NSMEAP", "邮件注册");
		boolean check = isCheck();
		if (check == false) {

			regApp(onRegMeapListener, 3);
		} else {
			// 如果已经注册，直接释放注册对象
			onRegMeapListener.onRegFinish();

		}
	}

	private static void regSMS(OnRegMeapListener onRegMeapListener,	String SMS) {
		// Kept in memory for regApp's mobilePhone parameter and persisted under the SMS key.
		regSMS = SMS;
		SharedUtil.putString(context, MEAP_SHARED_File,	MEAP_SHARED_REGID_SMS, regSMS);

		NSMeapLogger.d("NSMEAP", "短信注册");
		boolean check = isCheck();
		if (check == false) {

			regApp(onRegMeapListener, 2);
		} else {
			// 如果已经注册，直接释放注册对象
			onRegMeapListener.onRegFinish();

		}
	}

	/*
	 * ===========================注册自定义PN消息代理和调用===================
	 * ==========================
	 */
	/**
	 * 添加pn消息事件代理
	 * 
	 * @param mNSMeapPNInterface
	 *            消息事件代理
	 */
	public static void addPNInter(NSMeapPNInterface mNSMeapPNInterface) {
		// Duplicates are kept, so a listener added twice receives each token twice.
		arrPN.add(mNSMeapPNInterface);
	}

	/**
	 * 刪除pn消息事件代理
	 * 
	 * @param mNSMeapPNInterface
	 *            消息事件代理
	 */
	public static void removePNInter(NSMeapPNInterface mNSMeapPNInterface) {

		// List.remove(Object) removes only the first matching entry.
		arrPN.remove(mNSMeapPNInterface);
	}

	/*
	 * ============================PNS推送方法获取手机端id=====================
	 * === ===============
	 */

	private static void sendPushToken(String pushToken) {
		// The size is read once, and every listener gets the same token in the order it was added.
		int size = arrPN.size();
		for (int i = 0; i < size; i++) {
			arrPN.get(i).getPushToken(pushToken);
		}
	}

	/**
	 * Starts the push SDK with a handler that, on every token, notifies arrPN and posts
	 * modifyPushId whether or not the token changed, then saves it.
	 */
	public static void sendPushId(final OnRegMeapListener listner) {
		NSMeapLogger.i("内网注册发送pushToken.");
		pnHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				NSMeapLogger.d("获取推送消息code:" + msg.what);
				switch (msg.what) {
				case 1301:
					// The code sits in the message's Bundle under "code". 0 means the token is in
					// "registration_id".
					pnCode = msg.getData().getInt("code");
					NSMeapLogger.d("pnCode==========>" + pnCode);
					switch (pnCode) {
					case 0:
						regID = msg.getData().getString("registration_id");

						// 发送PushToken
						sendPushToken(regID);
						NSMeapLogger.d("NSMEAP", "注册成功--pushToken == regID:"
								+ regID);
						String saveId = SharedUtil.getString(context,
								MEAP_SHARED_File, MEAP_SHARED_REGID);
						NSMeapLogger.d("NSMEAP", "注册成功--saveId:" + saveId);

						// Reports to mOnRegMeapListener. Unlike regHNPS, there is no comparison
						// with saveId first.
						modifyPushId(mOnRegMeapListener);
						// The token is saved right after the update request is posted; the server
						// result arrives later.
						SharedUtil.putString(context, MEAP_SHARED_File, MEAP_SHARED_REGID, regID);
						break;

					// These error codes are only logged; no listener hears about them.
					case 101:
					case 102:
					case 103:
					case 104:
					case 105:
					case 151:
					case 152:
						NSMeapLogger.d("NSMEAP", "错误的PN注册code： " + pnCode);
						break;
					}
					break;
				case 2302:
					// A 2302 message carries a serialized DataBean under "message".
					DataBean mDataBean = (DataBean) msg.getData()
							.getSerializable("message");
					try {
						disposePNMessage(mDataBean);

					} catch (Exception e) {
						e.printStackTrace();
						NSMeapLogger.e(e.getMessage());
						// Any exception while handling the message is reported as a failed result
						// to the static listener.
						mOnRegMeapListener.onRegMeapSuccess(false, "解析推送报文有误");

					}
					break;
				}
			}
		};
		// The handler is passed in loadPushSDK before startPushSDK, so the SDK has it for its
		// first events.
		NSMeapPushLoadSDKFactory.getNSMeapPushLoadSDKIntance(context)
				.loadPushSDK(context, pnHandler);
		NSMeapPushLoadSDKFactory.getNSMeapPushLoadSDKIntance(context)
				.startPushSDK(context);

	}

	public static void sendPushId() {
		NSMeapLogger.i("内网注册发送pushToken.");
		// Same handling as the overload above, except that modifyPushId gets null, so the update
		// result is not reported to anyone.
		pnHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				NSMeapLogger.d("获取推送消息code:" + msg.what);
				switch (msg.what) {
				case 1301:
					pnCode = msg.getData().getInt("code");
					NSMeapLogger.d("pnCode==========>" + pnCode);
					switch (pnCode) {
					case 0:
						regID = msg.getData().getString("registration_id");

						// 发送PushToken
						sendPushToken(regID);
						NSMeapLogger.d("NSMEAP", "注册成功--pushToken == regID:"
								+ regID);
						String saveId = SharedUtil.getString(context,
								MEAP_SHARED_File, MEAP_SHARED_REGID);
						NSMeapLogger.d("NSMEAP", "注册成功--saveId:" + saveId);

						// With a null listener, modifyPushId still writes "OK" on success, but
						// nobody is told.
						modifyPushId(null);
						SharedUtil.putString(context, MEAP_SHARED_File, MEAP_SHARED_REGID, regID);
						break;

					case 101:
					case 102:
					case 103:
					case 104:
					case 105:
					case 151:
					case 152:
						NSMeapLogger.d("NSMEAP", "错误的PN注册code： " + pnCode);
						break;
					}
					break;
				case 2302:
					DataBean mDataBean = (DataBean) msg.getData()
							.getSerializable("message");
					try {
						disposePNMessage(mDataBean);

					} catch (Exception e) {
						e.printStackTrace();
						NSMeapLogger.e(e.getMessage());
						mOnRegMeapListener.onRegMeapSuccess(false, "解析推送报文有误");

					}
					break;
				}
			}
		};
		NSMeapPushLoadSDKFactory.getNSMeapPushLoadSDKIntance(context)
				.loadPushSDK(context, pnHandler);
		NSMeapPushLoadSDKFactory.getNSMeapPushLoadSDKIntance(context)
				.startPushSDK(context);

	}

	/**
	 * 检查是否已经发接受过pushtoken, 因现在进行过初始化动作后，
	 * NSMeapSdk.MEAP_SHARED_PUSHTOKENSTATE进行过赋值,如果没有，进行发送pushID，发送之前需要
	 * 调用NSMeapSdk.addPNInter 添加监听，否则接受不到通知
	 * 
	 * @Title: sendPushId
	 */
	public static boolean hasPushTokenAndSend() {
		// Returns true only when the push-token state is "OK". Otherwise it starts the push SDK
		// and returns false at once; the token reaches arrPN listeners later.
		boolean flag = false;
		String pushStatu = SharedUtil.getString(context, MEAP_SHARED_File, MEAP_SHARED_PUSHTOKENSTATE);
		if ("OK".equals(pushStatu)) {
			flag = true;
			// This reads the same state key as above, so the value logged is the state flag
			// itself.
			String pushToken = SharedUtil.getString(context, MEAP_SHARED_File,
					MEAP_SHARED_PUSHTOKENSTATE);
			NSMeapLogger.i("pushToken :: " + pushToken);
		} else {
			sendPushId();
		}
		return flag;

	}

	public static void modifyPushId(final OnRegMeapListener mOnRegMeapListener) {
		// Storing type 5 makes later isCheck calls treat the app as registered through push and
		// restart the push SDK.
		SharedUtil.putString(context, MEAP_SHARED_File, "meap_reg_type", "5");

		// Posts modifyPushId on IReg with reg mobile and the current regID as pushToken. regID
		// must already hold the new token.
		NSMeapHttpRequest request = NSMeapHttpRequest.get();
		request.getHead().setMethod(StringEndpoint.get("modifyPushId"))
				.setInteface(StringEndpoint.get("com.alritro.meap.api.basic.service.IReg"))
				.setReg(NSMeapHttpRequest.Reg.mobile);
		request.getBody().putParameter("pushToken", StringEndpoint.get(regID));
		try {
			NSMeapHttpClient client = new NSMeapHttpClient(context);
			NSMeapDataBeanHttpResponseHandler handler = new NSMeapDataBeanHttpResponseHandler(
					request, context) {
				@Override
				public void onSuccess(int responseCode, Header[] headers,
						Object object) {
					// The super call runs first, so the base handler's processing is done before
					// the result is read here.
					super.onSuccess(responseCode, headers, object);

					NSMeapLogger.d("onSuccess---" + object);
					if (object != null) {
						if (object instanceof NSMeapHttpResponse) {
							NSMeapHttpResponse response = (NSMeapHttpResponse) object;
							// Only head code 0 counts as success. Then "OK" is stored, and
							// hasPushTokenAndSend will skip starting the push SDK.
							if (response.getHead() != null
									&& response.getHead().getCode().getValue().intValue() == 0) {
								// The listener may be null, as when sendPushId() without an
								// argument calls this.
								if (mOnRegMeapListener != null) {
									mOnRegMeapListener.onRegMeapSuccess(true,
											"success");
								}
								SharedUtil.putString(NSMeapSdk.context, MEAP_SHARED_File, MEAP_SHARED_PUSHTOKENSTATE,	"OK");
							} else {
								if (mOnRegMeapListener != null) {
									mOnRegMeapListener.onRegMeapSuccess(false,
											"");
								}
							}
						} else {
							if (mOnRegMeapListener != null) {
								mOnRegMeapListener.onRegMeapSuccess(false, "");
							}
						}
					} else {
						if (mOnRegMeapListener != null) {
							mOnRegMeapListener.onRegMeapSuccess(false, "");
						}
					}

				}

				@Override
				public void onFailure(Exception error) {
					super.onFailure(error);
					if (mOnRegMeapListener != null) {
						// A transport failure gives false with the exception message.
						mOnRegMeapListener.onRegMeapSuccess(false,error.getMessage());
					}
					NSMeapLogger.e("onFailure---" + error);
				}
			};
			client.post(request, handler);
		} catch (Exception e1) {
			// Errors raised while building the client or posting are reported as a failure.
			NSMeapLogger.e("NSMEAP", e1.getMessage());
			if (mOnRegMeapListener != null) {
				mOnRegMeapListener.onRegMeapSuccess(false, "更新meap服务器异常");
			}
		}
	}

	/*
	 * ==============================HNPS推送平台消息处理===================
	 * ===========
	 */
	/**
	 * 启动推送服务
	 * 
	 * @param regMeapListener
	 * @param isRegMeap
	 *            true，仅当本地保存的pushtoken和推送服务器获取的不一致时更新meap服务器，未注册时注册app；
	 *            false，本地有保存的pushtoken时即更新meap服务器，不注册app
	 */

	private static void regHNPS(final OnRegMeapListener regMeapListener,final boolean isRegMeap) {
		// 需要放入handler接受获取PushToken信息
		pnHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				NSMeapLogger.d("获取推送消息code:" + msg.what);
				switch (msg.what) {
				case 1301:
					// For what 1301 the code decides the path. Code 0 brings a new token; the
					// listed error codes end the flow.
					pnCode = msg.getData().getInt("code");
					NSMeapLogger.d("pnCode==========>" + pnCode);
					switch (pnCode) {
					case 0:
						regID = msg.getData().getString("registration_id");
						// 发送PushToken
						sendPushToken(regID);
						NSMeapLogger.d("NSMEAP", "注册成功--pushToken == regID:"
								+ regID);
						// 获取保存的id
						String saveId = SharedUtil.getString(context,
								MEAP_SHARED_File, MEAP_SHARED_REGID);
						NSMeapLogger.d("NSMEAP", "注册成功--saveId:" + saveId);

						// 已有保存的id时更新meap服务器
						if (!saveId.equals("") ) {
							// With isRegMeap true, saved "A" and new "A" send nothing, while saved
							// "A" and new "B" post an update. With isRegMeap false, any saved id
							// posts an update.
							if (!isRegMeap || !saveId.equals(regID)) {
								// 更新Meap服务器
								NSMeapHttpRequest request = NSMeapHttpRequest
										.get();
								request.getHead()
										.setMethod(
												StringEndpoint
														.get("modifyPushId"))
										.setInteface(
												StringEndpoint.get("com.alritro.meap.api.basic.service.IReg"))
										.setReg(NSMeapHttpRequest.Reg.mobile);
								request.getBody().putParameter("pushToken",
										StringEndpoint.get(regID));
								try {
									NSMeapHttpClient client = new NSMeapHttpClient(
											context);
									NSMeapDataBeanHttpResponseHandler handler = new NSMeapDataBeanHttpResponseHandler(
											request, context) {
										@Override
										public void onSuccess(
												int responseCode,
												Header[] headers,
												Object object) {
											super.onSuccess(responseCode,headers, object);
											NSMeapLogger.d("onSuccess---"+ object);
											Message msg_get = new Message();
											msg_get.what = responseCode;
											msg_get.obj = object;
											// Because it goes through regMeapHandler, the listener
											// gets onRegFinish, and any response bean is read for
											// appToken, salt and privateKey.
											regMeapHandler(regMeapListener,TYPE_PN, msg_get);

										}

										@Override
										public void onFailure(Exception error) {
											super.onFailure(error);
											NSMeapLogger.d("onFailure---"+ error);
											Message msg_get = new Message();
											// 505 marks a transport failure for regMeapHandler.
											msg_get.what = 505;
											msg_get.obj = error;
											regMeapHandler(regMeapListener,TYPE_PN, msg_get);
										}
									};
									client.post(request, handler);
								} catch (Exception e1) {
									NSMeapLogger.d("NSMEAP", e1.getMessage());
									mOnRegMeapListener.onRegMeapSuccess(false,	"更新meap服务器异常");

								}
							}

						}
						// The new id is saved whether or not an update was posted, so the next
						// comparison uses it.
						SharedUtil.putString(context, MEAP_SHARED_File, MEAP_SHARED_REGID, regID);
						NSMeapLogger.d("isRegMeap---"+isRegMeap);
						NSMeapLogger.d("isCheck()---"+isCheck());
						// The app is registered only when it is not yet registered and the caller
						// asked for it. Every other case just finishes the flow.
						if (isCheck() == false&&isRegMeap) {
							regApp(regMeapListener, TYPE_PN);
						} else {
							// 如果已经注册，直接释放注册对象
							regMeapListener.onRegFinish();
						}
						break;

					case 101:
					case 102:
					case 103:
					case 104:
					case 105:
					case 151:
					case 152:
						NSMeapLogger.d("NSMEAP", "错误的PN注册code： " + pnCode);
						// For error codes the flow ends with onRegFinish and no result.
						regMeapListener.onRegFinish();
						break;
					}
					break;
				case 2302:
					DataBean mDataBean = (DataBean) msg.getData()
							.getSerializable("message");
					String message = (String) mDataBean.getEndpointValue("content");
					NSMeapLogger.d("NSMEAP", "pn message content：" + message);
					try {
						// Push messages that arrive later still reach disposePNMessage through
						// this handler.
						disposePNMessage(mDataBean);

					} catch (Exception e) {
						e.printStackTrace();
						NSMeapLogger.e(e.getMessage());
						mOnRegMeapListener.onRegMeapSuccess(false, "解析推送报文有误");

					}
					break;
				}
			}
		};
		// The handler is loaded before start, as in sendPushId.
		NSMeapPushLoadSDKFactory.getNSMeapPushLoadSDKIntance(context)
				.loadPushSDK(context, pnHandler);
		NSMeapPushLoadSDKFactory.getNSMeapPushLoadSDKIntance(context)
				.startPushSDK(context);

	}

	/**
	 * 处理pn通知报文
	 * 
	 * @Title: disposePNMessage
	 * @param dataBean
	 *            通知实体
	 */
	public static void disposePNMessage(DataBean dataBean) {
		// The content is parsed as a URL, and its parameter t decides the route: reg, msg, cmd, or
		// anything else as a notification.
		String message = (String) dataBean.getEndpointValue("content");
		String title = "";
		try {
			// The title is optional; a failure here leaves it empty.
			title = (String) dataBean.getEndpointValue("title");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			// If parsing fails, the catch below sends the raw content as a plain notification.
			URL url = URL.valueOf(message);
			String t = url.getParameter("t");
			NSMeapLogger.d("NSMEAP","t :: " + t);
			if ("reg".equals(t)) {// 注册
				NSMeapLogger.d("NSMEAP", url.toFullString());

				// The push message carries the salt key for push registration; showKeyDialog type
				// 1 uses it from this field.
				saltKey = url.getParameter("saltKey");
				NSMeapLogger.d("NSMEAP", "saltKey:" + saltKey);
				NSMeapLogger.d("NSMEAP", "appToken:" + appToken);

				boolean isCheck = isCheck();
				// The salt is decrypted only when the app is unregistered, a token has arrived and
				// it is not decrypted yet. The reg message and the regApp reply may come in either
				// order.
				if (isCheck == false && appToken != null && !saltIsClear) {
					decryptionSalt(mOnRegMeapListener, saltKey, 1);
				}

			} else if ("msg".equals(t)) {// 消息通知
				// A msg with no command manager is dropped without a log, unlike cmd.
				if (NSMeapCommandManager.get() != null) {
					NSMeapCommandManager.get().dispenseCommand(url, title);
				}
			} else if ("cmd".equals(t)) {// 消息命令
				if (NSMeapCommandManager.get() != null) {
					NSMeapCommandManager.get().dispenseCommand(url, title);
				} else {
					NSMeapLogger.e(" 指令管理器初始化不成功 ");
				}
			} else {
				// 提醒
				NSMeapLogger.d("NSMEAP", url.toFullString());
				// Any other t, including a missing one, becomes a broadcast plus a system
				// notification.
				sendMessage(message, title);
			}
		} catch (Exception e) {
			e.printStackTrace();
			NSMeapLogger.e(e.getMessage());
			sendMessage(message, title);
		}
	}

	/*
	 * ================================注册方法===========================
	 * ==========================
	 */

	/**
	 * meap注册事件处理器
	 * 
	 * @param onRegMeapListener
	 *            Returns
	 */
	private static void regMeapHandler(OnRegMeapListener onRegMeapListener,final int type, Message msg) {

		// onRegFinish runs before the result is reported, whichever branch follows.
		onRegMeapListener.onRegFinish();
		// 505 is the marker that onFailure sets.
		if (msg.what == 505) {
			NSMeapLogger.d("注册返回消息1:" + msg.obj);
			mOnRegMeapListener.onRegMeapSuccess(false, "网络异常");
		} else if (msg.obj != null) {

			if (msg.what == 505) {
				mOnRegMeapListener.onRegMeapSuccess(false, msg.obj.toString());

			}
			if (msg.obj instanceof NSMeapHttpResponse) {

				NSMeapLogger.d("注册返回消息2:" + msg.obj.toString());
				NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
				DataBean dataBean = response.getBody().getResponseBean();
				// A response bean means the server accepted the request. Each field below has its
				// own try, so one missing endpoint does not stop the others being stored.
				if (dataBean != null) {

					try {
						appToken = (String) dataBean.getEndpoint("appToken")
								.getValue();
						// An empty token is kept in memory but not persisted, so regApp would
						// still send a full registration next time.
						if (!TextUtils.isEmpty(appToken)) {
							SharedUtil.putString(context, MEAP_SHARED_File,	MEAP_SHARED_APPTOKEN, appToken);

						}
					} catch (Exception e1) {
						NSMeapLogger.e(e1.getMessage());
						e1.printStackTrace();
					}
					try {
						saltSecret = (String) dataBean.getEndpoint("salt").getValue();
						SharedUtil.putString(context, MEAP_SHARED_File, MEAP_SHARED_SECRET_SALT, saltSecret);

					} catch (Exception e1) {
						NSMeapLogger.e(e1.getMessage());
						e1.printStackTrace();
					}
					try {
						privateKeySecret = (String) dataBean.getEndpoint("privateKey").getValue();
						SharedUtil.putString(context, MEAP_SHARED_File,	MEAP_SHARED_SECRET_PRIVATEKEY, privateKeySecret);

					} catch (Exception e1) {
						NSMeapLogger.e(e1.getMessage());
						e1.printStackTrace();
					}

					if (type == TYPE_INNER) {
						// For inner registration the key comes from inner_salt in the properties
						// file, then the MEAP_INNER_SALT meta-data, then the properties lookup
						// again with a fixed default.
						saltKey = NSMeapPropertiesConfig
								.getPropertiesConfig(context).getConfig(
										"inner_salt", "");
						// 如果配置文件没有,尝试读取META_DATA_INNER_SALT
						if (saltKey.equals("")) {
							saltKey = (String) AppUtil.getAppMetaData(context,
									META_DATA_INNER_SALT);
						}

						if ((saltKey == null || saltKey.equals(""))) {
							saltKey = NSMeapPropertiesConfig.getPropertiesConfig(context).getConfig("inner_salt","INNER_SALT_PLACEHOLDER");
						}
						NSMeapLogger.i("saltKey :: " + saltKey);
					}
					// Each type gets its key differently: from a push message, a typed code or the
					// configuration.
					showKeyDialog(onRegMeapListener,type);
				} else {
					try {

						// Without a response bean, any head code other than 1 is reported using
						// the error bean's message.
						if (response.getHead().getCode().getValue().intValue() != 1) {
							String valeu = (String) response.getBody()
									.getErrorBean()
									.getEndpoint("message").getValue();
							mOnRegMeapListener.onRegMeapSuccess(false, valeu);
							// Code 209 clears the stored token, so the next regApp sends a full
							// registration instead of regetSalt.
							if (response.getHead().getCode().getValue().intValue() == 209) {
								SharedUtil.putString(context, MEAP_SHARED_File, MEAP_SHARED_APPTOKEN, "");
							}
						}
					} catch (Exception e) {
						NSMeapLogger.e(e.getMessage());
						mOnRegMeapListener.onRegMeapSuccess(false, "注册失败，请重试");
						e.printStackTrace();
					}

				}
			} else {
				// Any reply that is not an NSMeapHttpResponse is reported as failure with its
				// toString.
				mOnRegMeapListener.onRegMeapSuccess(false, msg.obj.toString());
			}
		}

	}

	/**
	 * 处理验证注册的返回结果
	 * 
	 * @param onRegMeapListener
	 */

	private static void regAppHandler(OnRegMeapListener onRegMeapListener,	Message msg) {
		// Handles the verify reply. A null reply object reports nothing and only finishes the
		// flow.
		if (msg.obj != null) {
			if (msg.obj instanceof NSMeapHttpResponse) {

				NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
				DataBean dataBean = response.getBody().getResponseBean();
				if (dataBean != null) {
					String valeu = "";
					if (dataBean.getEndpoint("value") != null)
						valeu = (String) dataBean.getEndpoint("value").getValue();

					// The check ignores case, so "Success" counts. This is the only place the
					// registration flag is set to success.
					boolean result = valeu.toLowerCase().contains(MEAP_SUCCESS);
					// 判断激活 状态
					if (result) {
						SharedUtil.putString(context, MEAP_SHARED_File, MEAP_SHARED_MEAP_REG,MEAP_SUCCESS);
						mOnRegMeapListener.onRegMeapSuccess(true, "注册成功");
					} else {
						mOnRegMeapListener.onRegMeapSuccess(false, "注册失败");
						// On failure the flag is cleared, so isCheck stays false and launcher may
						// register again.
						SharedUtil.putString(context, MEAP_SHARED_File, MEAP_SHARED_MEAP_REG,"");
					}
				} else {
					// 返回错误信息
					try {
						// An error without a response bean is reported only when the head code is
						// not 1.
						if (response.getHead().getCode().getValue().intValue() != 1) {
							String valeu = (String) response.getBody()
									.getErrorBean()
									.getEndpoint("message").getValue();
							mOnRegMeapListener.onRegMeapSuccess(false, valeu);
						}
					} catch (Exception e) {
						NSMeapLogger.e(e.getMessage());
						e.printStackTrace();
						mOnRegMeapListener.onRegMeapSuccess(false, "激活失败，请重试");
					}

				}
			} else {
				mOnRegMeapListener.onRegMeapSuccess(false, "激活失败，请重试" + msg.obj.toString());
			}
		}
		// onRegFinish comes after the result here, while regMeapHandler calls it first.
		onRegMeapListener.onRegFinish();

	}

	/**
	 * 此时需要对服务器发送信息，同时第一次使用的时候需要反馈服务器，点击发送 进行app注册
	 * 
	 * @Title: regApp
	 * @param type
	 *            注册类型 Returns
	 */

	private static void regApp(final OnRegMeapListener regMeapListener,	final int type) {

		NSMeapLogger.e("NSMEAP","暂未注册，pushtoken :: "+ SharedUtil.getString(context, MEAP_SHARED_File, MEAP_SHARED_APPTOKEN));
		// Any type except inner with a stored token reuses the stored credentials and only asks
		// the server to send the salt key again. Everything else sends a full registration.
		if (type != TYPE_INNER
				&& !SharedUtil.getString(context, MEAP_SHARED_File,	MEAP_SHARED_APPTOKEN).equals("")) {
			NSMeapLogger.d("NSMEAP", "-------------- into the regApp2 ");

			// These are reloaded from preferences because the static fields are empty after a
			// process restart.
			appToken = SharedUtil.getString(context, MEAP_SHARED_File, MEAP_SHARED_APPTOKEN);
			saltSecret = SharedUtil.getString(context, MEAP_SHARED_File, MEAP_SHARED_SECRET_SALT);
			privateKeySecret = SharedUtil.getString(context, MEAP_SHARED_File, MEAP_SHARED_SECRET_PRIVATEKEY);

			// 发送meap服务器，重新发送key
			NSMeapHttpRequest nsMeapHttpRequest = NSMeapHttpRequest.get();
			switch (type) {
			// 调用regType的key方法
			case TYPE_PN:
				nsMeapHttpRequest.setHead("regetSalt")
						.getHead()
						.setReg(NSMeapHttpRequest.Reg.mobile);
				break;
			case TYPE_SMS:
				nsMeapHttpRequest.setHead("regetSalt")
						.getHead()
						.setReg(NSMeapHttpRequest.Reg.sms);
				break;
			case TYPE_EMAIL:
				nsMeapHttpRequest.setHead("regetSalt")
						.getHead()
						.setReg(NSMeapHttpRequest.Reg.email);
				break;
			case TYPE_INNER:
				nsMeapHttpRequest.setHead("regetSalt")
						.getHead()
						.setReg(NSMeapHttpRequest.Reg.inner);
				break;
			}

			nsMeapHttpRequest.getHead()
					.setInteface(StringEndpoint.get("com.alritro.meap.api.basic.service.IReg"));
			try {
				NSMeapHttpClient client = new NSMeapHttpClient(context);
				NSMeapDataBeanHttpResponseHandler handler = new NSMeapDataBeanHttpResponseHandler(
						nsMeapHttpRequest, context) {

					@Override
					public void onSuccess(int responseCode, Header[] headers,
							Object object) {
						super.onSuccess(responseCode, headers, object);
						Message msg = new Message();
						msg.what = responseCode;
						msg.obj = object;
						// The reply only confirms that the key was resent; regetMeapHandler then
						// opens showKeyDialog.
						regetMeapHandler(regMeapListener, type, msg);

					}

					@Override
					public void onFailure(Exception error) {
						super.onFailure(error);
						Message msg = new Message();
						msg.what = 505;
						msg.obj = error;
						regetMeapHandler(regMeapListener, type, msg);
					}
				};
				client.post(nsMeapHttpRequest, handler);
			} catch (Exception e1) {
				e1.printStackTrace();
				NSMeapLogger.e("NSMEAP", e1.getMessage());
				mOnRegMeapListener.onRegMeapSuccess(false, "请求meap重新发送key异常");

			}

		} else {
			NSMeapLogger.d("NSMEAP", "暂未注册，deviceId :: "
					+ AppUtil.getDeviceId(context));
			NSMeapHttpRequest requests = NSMeapHttpRequest.get();
			// The package name is sent as appKey.
			String appKey = context.getPackageName();
			NSMeapLogger.d("获取当前应用包名：" + appKey);
			// 获取当前版本号
			String appVersion = AppUtil.getVersionCode(context) + "";
			// All types set the regApp head, device id and IReg interface. SMS adds mobilePhone,
			// email adds regType and email, and push and inner send the shared fields only.
			switch (type) {

			// pn注册
			case TYPE_PN:
				requests.setHead("regApp");
				requests.getHead()
						.setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(context)))
						.setInteface(StringEndpoint.get("com.alritro.meap.api.basic.service.IReg"));

				requests.getHead().setReg(NSMeapHttpRequest.Reg.mobile);

				requests.getBody()
						.putParameter("pushToken", StringEndpoint.get(regID))
						.putParameter("appVersion", StringEndpoint.get(appVersion))
						.putParameter("appKey", StringEndpoint.get(appKey))
						.putParameter("deviceId", getDeviceId());
				break;
			case TYPE_SMS:
				requests.setHead("regApp");
				requests.getHead()
						.setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(context)))
						.setInteface(StringEndpoint.get("com.alritro.meap.api.basic.service.IReg"));

				requests.getHead().setReg(NSMeapHttpRequest.Reg.sms);

				requests.getBody()
						.putParameter("pushToken", StringEndpoint.get(regID))
						.putParameter("mobilePhone", StringEndpoint.get(regSMS))
						.putParameter("appVersion", StringEndpoint.get(appVersion))
						.putParameter("appKey", StringEndpoint.get(appKey))
						.putParameter("deviceId",	getDeviceId());
				break;
			case TYPE_EMAIL:
				requests.setHead("regApp");
				requests.getHead()
						.setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(context)))
						.setInteface(StringEndpoint.get("com.alritro.meap.api.basic.service.IReg"));

				requests.getHead().setReg(NSMeapHttpRequest.Reg.email);

				requests.getBody()
						.putParameter("pushToken", StringEndpoint.get(regID))
						.putParameter("regType", StringEndpoint.get("email"))
						.putParameter("email", StringEndpoint.get(regEmail))
						.putParameter("appVersion", StringEndpoint.get(appVersion))
						.putParameter("appKey", StringEndpoint.get(appKey))
						.putParameter("deviceId",getDeviceId());
				break;
			case TYPE_INNER:
				requests.setHead("regApp");
				requests.getHead()
						.setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(context)))
						.setInteface(StringEndpoint.get("com.alritro.meap.api.basic.service.IReg"));

				// NSMeapHttpRequest.Type.URL 表明内网注册，会走指定的URL地址
				requests.getHead().setReg(NSMeapHttpRequest.Reg.inner);

				// Type.URL sends inner registration to a separately configured address.
				requests.setType(NSMeapHttpRequest.Type.URL);
				requests.getBody()
						.putParameter("pushToken", StringEndpoint.get(regID))
						.putParameter("appVersion",	StringEndpoint.get(appVersion))
						.putParameter("appKey", StringEndpoint.get(appKey))
						.putParameter("deviceId",	getDeviceId());
				break;
			}
			// These device details are added for every type after the switch.
			requests.getBody()
					.putParameter("device", StringEndpoint.get("Android"))
					.putParameter("deviceModel", StringEndpoint.get(AppUtil.getDeviceModel()))
					.putParameter("osVersion", StringEndpoint.get(AppUtil.getOSV()))
					.putParameter("brand",	StringEndpoint.get(AppUtil.getDeviceBrand()))
					.putParameter("network",StringEndpoint.get(AppUtil.getAccess(context)))
					.putParameter("imsi",StringEndpoint.get(AppUtil.getDeviceIMSIS(context)))
					.putParameter("isPirated", BooleanEndpoint.get(AppUtil.getDeviceRoot()))
					.putParameter("resolution", StringEndpoint.get(AppUtil.getPhoneResolution(context)))
					.putParameter("deviceClassify", deviceClassify.getValue());

			try {
				NSMeapHttpClient client = new NSMeapHttpClient(context);
				NSMeapDataBeanHttpResponseHandler handler = new NSMeapDataBeanHttpResponseHandler(
						requests, context) {

					@Override
					public void onSuccess(int responseCode, Header[] headers,
							Object object) {
						super.onSuccess(responseCode, headers, object);
						NSMeapLogger.d("NSMeapDataBeanHttpResponseHandler: 解析数据成功返回信息");

						Message msg = new Message();
						msg.what = responseCode;
						msg.obj = object;
						// regMeapHandler stores the returned credentials and asks showKeyDialog
						// for the salt key.
						regMeapHandler(regMeapListener, type, msg);
					}

					@Override
					public void onFailure(Exception error) {
						super.onFailure(error);
						NSMeapLogger.d("NSMeapDataBeanHttpResponseHandler: 注册失败了");
						Message msg = new Message();
						msg.what = 505;
						msg.obj = error;
						regMeapHandler(regMeapListener, type, msg);
					}
				};
				client.post(requests, handler);
			} catch (Exception e) {
				e.printStackTrace();
				NSMeapLogger.e("发送内网注册请求，捕捉到异常。。。。。");
				NSMeapLogger.e("NSMEAP", e.getMessage());
				// Errors raised while building or posting the request are reported as a failed
				// registration.
				mOnRegMeapListener.onRegMeapSuccess(false, "meap注册app失败");
			}

		}

	}

	/*
	 * =============重新获取key处理，同通知发送key一致，一般不处理具体消息，统一返回信息，用户点击再次发送通知，可通知用户点击重发
	 * ==========
	 */
	/**
	 * 重新获取key信息处理
	 * 
	 * @Title: regetMeapHandler
	 * @param regMeapListener
	 *            Returns
	 */
	public static void regetMeapHandler(OnRegMeapListener regMeapListener,final int type, Message msg) {
		// Same structure as regMeapHandler, but no credentials are read, because regApp already
		// loaded them from preferences.
		regMeapListener.onRegFinish();
		if (msg.what == 505) {
			NSMeapLogger.d("注册返回消息1:" + msg.obj);
			mOnRegMeapListener.onRegMeapSuccess(false, "网络异常");
		} else if (msg.obj != null) {
			if (msg.what == 505) {
				mOnRegMeapListener.onRegMeapSuccess(false, msg.obj.toString());

			}

			if (msg.obj instanceof NSMeapHttpResponse) {
				NSMeapLogger.d("注册返回消息2:" + msg.obj.toString());

				NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
				DataBean dataBean = response.getBody().getResponseBean();

				if (dataBean != null) {
					String valeu = "";
					if (dataBean.getEndpoint("value") != null)
						valeu = (String) dataBean.getEndpoint("value").getValue();
					// If the value lacks "success", the listener hears only the onRegFinish above.
					boolean result = valeu.toLowerCase().contains(	MEAP_SUCCESS);
					// 判断激活 状态
					if (result) {
						// A confirmed resend leads straight to the key step for the same type.
						showKeyDialog(regMeapListener,type);
					}
				} else {
					try {
						if (response.getHead().getCode().getValue().intValue() != 1) {
							String valeu = (String) response.getBody().getErrorBean().getEndpoint("message").getValue();
							mOnRegMeapListener.onRegMeapSuccess(false, valeu);
							// Code 209 clears the stored token, so the next attempt sends a full
							// registration.
							if (response.getHead().getCode().getValue().intValue() == 209) {
								SharedUtil.putString(context, MEAP_SHARED_File, MEAP_SHARED_APPTOKEN, "");
							}
						}
					} catch (Exception e) {
						NSMeapLogger.e(e.getMessage());
						mOnRegMeapListener.onRegMeapSuccess(false, "注册失败，请重试");
						e.printStackTrace();
					}
				}
			} else {

				mOnRegMeapListener.onRegMeapSuccess(false, msg.obj.toString());

			}
		}
	}

	/**
	 * 解密显示窗口
	 * 
	 * @Title: showKeyDialog
	 * @param regMeapListener
	 *            注册回调，短信和邮件注册需要输入验证码
	 * @param type
	 *            注册类型,用于判断是哪一种
	 */

	private static void showKeyDialog(final OnRegMeapListener regMeapListener,final int type) {
		NSMeapLogger.d("NSMEAP","(saltKey != null && !saltIsClear)="+ (saltKey != null && !saltIsClear));
		switch (type) {
		case 1:
			NSMeapLogger
					.d("NSMEAP",
							"saltKey != null && !saltIsClear=="
									+ (saltKey != null));
			// Nothing happens if the push reg message has not arrived yet; disposePNMessage starts
			// the decryption when it does.
			if (saltKey != null && !saltIsClear) {

				// 如果长度不同，应该做处理，长度超过，截取，长度不够补充 ,如果在经过两次异常，则应放弃
				decryptionSalt(regMeapListener, saltKey,1);
			}

			break;

		case 2:

			final EditText emailtext = new EditText(context);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(
					context)
					.setTitle("请短信中的验证码输入")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(emailtext)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							// The typed code is appended to smskey to form the key, and an empty
							// entry is not rejected here.
							saltKey = smskey + emailtext.getText().toString();
							decryptionSalt(regMeapListener, saltKey,2);
						}
					})
					.setNegativeButton("取消", null);
			builder2.show();
			break;

		case 3:

			final EditText text = new EditText(context);
			AlertDialog.Builder buidler = new AlertDialog.Builder(
					context)
					.setTitle("请输入邮件中的验证")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(text)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								// 确定
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									// Builds the key the same way as the SMS case.
									saltKey = smskey + text.getText().toString();
									decryptionSalt(regMeapListener, saltKey,3);

								}
							})
					.setNegativeButton("取消", null);

			buidler.show();

			break;
		case 4:
			// saltKey was filled from configuration in regMeapHandler.
			if (saltKey != null && !saltIsClear) {
				// 如果长度不同，应该做处理，长度超过，截取，长度不够补充
				decryptionSalt(regMeapListener, saltKey,4);
			}
			break;
		}
	}

	/**
	 * 解密获取key
	 * 
	 * @Title: decryptionSalt
	 * @param regMeapListener
	 * @param saltKey
	 * @param type
	 *            Returns
	 */
	private static void decryptionSalt(final OnRegMeapListener regMeapListener,String saltKey, final int type) {
		NSMeapLogger.d("decryptionSalt" + type);
		try {
			// The salt is decrypted with saltKey. The private key's key joins appToken, clear salt
			// and device id, so "T", "S" and "D" give "TSD".
			saltClear = DES3D.decrypt(saltSecret, saltKey);
			String getKey = appToken + saltClear + AppUtil.getDeviceId(context);
			String privateKeyResult = DES3D.decrypt(privateKeySecret ,getKey);
			// 保存明文状态
			SharedUtil.putString(context, MEAP_SHARED_File, MEAP_SHARED_CLEAR_SALT, saltClear);
			// 保存明文状态
			SharedUtil.putString(context, MEAP_SHARED_File,MEAP_SHARED_CLEAR_PRIVATEKEY, privateKeyResult);
			// Set before verification and reset only by isExitRegiest, so later push reg messages
			// do not decrypt again.
			saltIsClear = true;
			// 验证是否meap注册服务器成功
			checkMeapReg(regMeapListener, saltClear,privateKeyResult);

		} catch (Exception e) {
			// Any exception lands here, for example a wrong key or a missing salt or private key.
			NSMeapLogger.e("NSMEAP", "解密盐、私钥出错");
			// The flow ends before the failure is reported or a retry is offered.
			regMeapListener.onRegFinish();
			switch (type) {
			case 1:
				mOnRegMeapListener.onRegMeapSuccess(false, "注册推送较验码未取到或服务器有误，请重试");
				break;
			case 2:
				// The retry dialog is shown, and the case then falls into case 4, so a failure is
				// also reported.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("验证码错误，重新输入");
				builder.setTitle("提示");
				builder.setNegativeButton("确认",			new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								// The retry reopens the code dialog of the same type.
								showKeyDialog(regMeapListener, type);
							}
						});
				builder.show();
				// 不中断，继续回调失败信息
			case 4:
				mOnRegMeapListener.onRegMeapSuccess(false, "验证码未取到或验证码有误，请重试");
				break;
			case 3:
				// The email case shows the retry dialog but sends no failure callback.
				AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
				builder1.setMessage("验证码错误，重新输入？");
				builder1.setTitle("提示");
				builder1.setNegativeButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								showKeyDialog(regMeapListener, type);
							}
						});
				builder1.show();
				break;
			default:
				break;
			}
			e.printStackTrace();
		}
	}

	/*
	 * ================================验证是否解密获取key=========================
	 * ==
	 */
	/**
	 * 将之前的盐值以及密钥获取，并进行验证
	 * 
	 * @Title: checkMeapReg
	 * @param saltResult
	 * @param privateKeyResult
	 *            Returns
	 */
	private static void checkMeapReg(final OnRegMeapListener regMeapListener,String saltResult, String privateKeyResult) {

		byte[] saltEntr;
		try {
			// The UTF-8 clear salt is encrypted with the decrypted private key. The server
			// verifies the result to prove that both values were decrypted.
			saltEntr = RSA.encryptByPrivateKey(saltResult.getBytes("utf-8"),privateKeyResult);
			NSMeapHttpRequest requests = NSMeapHttpRequest.get();

			// The verify request goes out with setSign(false).
			requests.setSign(false);
			requests.getHead().setMethod(StringEndpoint.get("verify"))
					.setInteface(StringEndpoint.get("com.alritro.meap.api.basic.service.IReg"));
			NSMeapHttpRequest.RequestBody body = requests.getBody();

			body.putParameter("signature",StringEndpoint.get(CharsetUtil.convertEncodeBase64(saltEntr)))
					.putParameter("appToken", getAppToken());
			try {
				NSMeapHttpClient client = new NSMeapHttpClient(
						context);
				NSMeapDataBeanHttpResponseHandler handler = new NSMeapDataBeanHttpResponseHandler(
						requests, context) {
					@Override
					protected void onSuccess(int responseCode, Header[] headers, Object object) {
						super.onSuccess(responseCode, headers, object);

						Message msg = new Message();
						msg.what = responseCode;
						msg.obj = object;
						// regAppHandler sets or clears the registration flag from the reply.
						regAppHandler(regMeapListener, msg);
					}

					@Override
					public void onFailure(Exception error) {
						super.onFailure(error);
						Message msg = new Message();
						msg.what = 505;
						msg.obj = error;
						regAppHandler(regMeapListener, msg);
					}
				};

				client.post(requests, handler);
			} catch (Exception e1) {
				NSMeapLogger.e("NSMEAP", e1.getMessage());
				mOnRegMeapListener.onRegMeapSuccess(false, "meap注册app失败");

			}

		} catch (UnsupportedEncodingException e1) {
			NSMeapLogger.e(e1.getMessage());
			e1.printStackTrace();
			// UTF-8 is always supported in Java, but the checked exception has to be caught.
			mOnRegMeapListener.onRegMeapSuccess(false, "编码错误");

		} catch (Exception e1) {
			NSMeapLogger.e(e1.getMessage());
			e1.printStackTrace();
			mOnRegMeapListener.onRegMeapSuccess(false,
					"验证服务器注册成功时发生异常：" + e1.getMessage());
		}
	}

	/**
	 * 获取私钥
	 * 
	 * @Title: getPrivateKey
	 * @return Returns
	 */
	public static String getPrivateKey() {
		// Returns the private key decryptionSalt stored; isExitRegiest deletes it.
		return SharedUtil.getString(context, MEAP_SHARED_File, MEAP_SHARED_CLEAR_PRIVATEKEY);
	}

	/**
	 * 获取applicationName
	 * 
	 * @Title: getApplicationName
	 * @return Returns
	 */
	public static StringEndpoint getApplicationName() {
		String key = "";
		// A missing meta-data entry gives an empty endpoint.
		if (AppUtil.getAppMetaData(context, "MEAP_APPLICATION_NAME") == null) {
			key = "";
		} else {
			key = (String) AppUtil.getAppMetaData(context, "MEAP_APPLICATION_NAME");
		}
		return StringEndpoint.get(key);
	}

	/**
	 * 获取Application Packet
	 * 
	 * @Title: getApplicationPacket
	 * @return Returns
	 */
	public static String getApplicationPacket() {
		String value = "";
		try {
			// This is the package name as returned by PackageManager. If the package is not found,
			// an empty string is returned.
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			value = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 获取应用所在组的共有数据
	 * 
	 * @Title: getGroupPropert
	 * @return Returns
	 */
	public static StringEndpoint getGroupPropert() {
		String key = "";
		// Reads the MEAP_GROUP_NAME meta-data; when it is missing, the endpoint is empty.
		if (AppUtil.getAppMetaData(context, "MEAP_GROUP_NAME") == null) {
			key = "";
		} else {
			key = (String) AppUtil.getAppMetaData(context, "MEAP_GROUP_NAME");
		}
		return StringEndpoint.get(key);
	}

	/**
	 * 获取属性，目前需求是获取应用名，
	 * 
	 * @Title: getPropert
	 * @param name
	 * @return Returns
	 */
	public static StringEndpoint getPropert(String name) {
		// Same lookup as getApplicationName: the MEAP_APPLICATION_NAME meta-data.
		String key = "";
		if (AppUtil.getAppMetaData(context, "MEAP_APPLICATION_NAME") == null) {
			key = "";
		} else {
			key = (String) AppUtil.getAppMetaData(context, "MEAP_APPLICATION_NAME");
		}
		return StringEndpoint.get(key);
	}

	/**
	 * 获取应用注册标识
	 * 
	 * @return
	 */
	public static StringEndpoint getAppToken() {
		NSMeapLogger.d("NSMEAP", "appToken-->" + SharedUtil.getString(	context, MEAP_SHARED_File, MEAP_SHARED_APPTOKEN));
		// The token stored by a regApp reply is used when the static field is empty after a
		// restart.
		String token = appToken != null
				&& !appToken.equals("") ? appToken : SharedUtil.getString(
				context, MEAP_SHARED_File, MEAP_SHARED_APPTOKEN);
		return StringEndpoint.get(token);
	}

	/**
	 * 获取服务器端发送的盐值
	 * 
	 * @return
	 */
	public static String getSalt() {
		// Returns the decrypted salt that decryptionSalt stored.
		return SharedUtil.getString(context, MEAP_SHARED_File, MEAP_SHARED_CLEAR_SALT);
	}

	/**
	 * 判断是否已经注册
	 * 
	 * @return
	 */
	public static boolean isCheck() {
		boolean flage = false;
		// Registration counts as done only when this equals "success", which regAppHandler alone
		// writes.
		String isRegMeap = SharedUtil.getString(context, MEAP_SHARED_File, MEAP_SHARED_MEAP_REG);
		if (isRegMeap.equals(MEAP_SUCCESS)) {
			flage = true;
			NSMeapLogger.d("NSMEAP", "NSMEAP sdk 已注册");

			/**
			 *             若是pn方式注册，须启动注册
			 */
			if (String.valueOf(1).equals(SharedUtil.getString(context,MEAP_SHARED_File, "meap_reg_type"))
					|| String.valueOf(5).equals(SharedUtil.getString(context,	MEAP_SHARED_File, "meap_reg_type"))
					|| "OK".equals(SharedUtil.getString(context,MEAP_SHARED_File, MEAP_SHARED_PUSHTOKENSTATE))) {
		
				// This happens only when the push SDK reports no registered handler, so repeated
				// isCheck calls do not stack handlers.
				if (!NSMeapPushLoadSDKFactory.getNSMeapPushLoadSDKIntance(
						context).isHandlerRest()) {
			
					pnHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							NSMeapLogger.e("获取推送消息code:" + msg.what);
							switch (msg.what) {
							case 1301:
								pnCode = msg.getData().getInt("code");
							
								NSMeapLogger.e("pnCode==========>" + pnCode);
								switch (pnCode) {
								case 0:
									regID = msg.getData().getString(
											"registration_id");
									// 发送PushToken
									sendPushToken(regID);
									NSMeapLogger.d("NSMEAP",
											"注册成功--pushToken == regID:"
													+ regID);
									// 获取保存的id
									String saveId = SharedUtil.getString(
											context, MEAP_SHARED_File,
											MEAP_SHARED_REGID);

									NSMeapLogger.d("NSMEAP", "注册成功--saveId:"
											+ saveId);
									// 本地有值且与新值不同，或本地无值时更新
									if (saveId != null && !saveId.equals("")) {
										if (!saveId.equals(regID)) {
											modifyPushId(mOnRegMeapListener);
										}
									} else if (saveId == null
											|| saveId.equals("")) {
										modifyPushId(mOnRegMeapListener);
									}
									SharedUtil.putString(context, MEAP_SHARED_File,	MEAP_SHARED_REGID, regID);
									break;
								case 101:
								case 102:
								case 103:
								case 104:
								case 105:
								case 151:
								case 152:
									NSMeapLogger.e("NSMEAP", "错误的PN注册code： "
											+ pnCode);
									break;
								}
								break;
							case 2302:
								DataBean mDataBean = (DataBean) msg.getData()
										.getSerializable("message");
								try {
									disposePNMessage(mDataBean);
								} catch (Exception e) {
									e.printStackTrace();
									NSMeapLogger.e(e.getMessage());
									mOnRegMeapListener.onRegMeapSuccess(false,
											"解析推送报文有误");

								}
								break;
							}
						}
					};
		
					NSMeapInterfacePushLoadSDK mNSMeapInterfacePushLoadSDK = NSMeapPushLoadSDKFactory
							.getNSMeapPushLoadSDKIntance(context);
					mNSMeapInterfacePushLoadSDK.loadPushSDK(context, pnHandler);
					mNSMeapInterfacePushLoadSDK.startPushSDK(context);
					// The handler is passed in loadPushSDK and also registered with
					// regestPNHandler, which isHandlerRest checks later.
					mNSMeapInterfacePushLoadSDK.regestPNHandler(pnHandler);

				}
			}
		}
		return flage;
	}

	/**
	 * 是否存在注册服务
	 * 
	 * @Title: isExitRegiest
	 * @return Returns
	 */
	public static boolean isExitRegiest() {
		// Deletes the stored credentials and keys. The saved type, push state and URLs are kept.
		boolean flag = false;
		if (SharedUtil.getString(context, MEAP_SHARED_File, MEAP_SHARED_REGID) != null
				|| "".equals(SharedUtil.getString(context, MEAP_SHARED_File,	MEAP_SHARED_REGID))) {
			SharedUtil.deleteString(context, MEAP_SHARED_File, MEAP_SHARED_REGID);
		}
		if (SharedUtil.getString(context, MEAP_SHARED_File, MEAP_SHARED_APPTOKEN) != null
				|| "".equals(SharedUtil.getString(context, MEAP_SHARED_File,	MEAP_SHARED_APPTOKEN))) {
			SharedUtil.deleteString(context, MEAP_SHARED_File, MEAP_SHARED_APPTOKEN);
		}
		if (SharedUtil.getString(context, MEAP_SHARED_File, MEAP_SHARED_SECRET_SALT) != null
				|| "".equals(SharedUtil.getString(context, MEAP_SHARED_File,MEAP_SHARED_SECRET_SALT))) {
			SharedUtil.deleteString(context, MEAP_SHARED_File, MEAP_SHARED_SECRET_SALT);
		}
		if (SharedUtil.getString(context, MEAP_SHARED_File, MEAP_SHARED_SECRET_PRIVATEKEY) != null
				|| "".equals(SharedUtil.getString(context, MEAP_SHARED_File,	MEAP_SHARED_SECRET_PRIVATEKEY))) {
			SharedUtil.deleteString(context, MEAP_SHARED_File, MEAP_SHARED_SECRET_PRIVATEKEY);
		}
		if (SharedUtil.getString(context, MEAP_SHARED_File, MEAP_SHARED_CLEAR_SALT) != null
				|| "".equals(SharedUtil.getString(context, MEAP_SHARED_File,MEAP_SHARED_CLEAR_SALT))) {
			SharedUtil.deleteString(context, MEAP_SHARED_File, MEAP_SHARED_CLEAR_SALT);
		}
		if (SharedUtil.getString(context, MEAP_SHARED_File, MEAP_SHARED_CLEAR_PRIVATEKEY) != null
				|| "".equals(SharedUtil.getString(context, MEAP_SHARED_File,MEAP_SHARED_CLEAR_PRIVATEKEY))) {
			SharedUtil.deleteString(context, MEAP_SHARED_File, MEAP_SHARED_CLEAR_PRIVATEKEY);
		}

		String regMeap = "";
		regMeap = SharedUtil.getString(context, MEAP_SHARED_File, MEAP_SHARED_MEAP_REG);
		// Returns true only if the app was registered and deleting the flag succeeded; an
		// unregistered app returns false even after the deletions above.
		if (regMeap.equals(MEAP_SUCCESS)) {
			// Resetting this lets the next registration decrypt a new salt.
			saltIsClear = false;// 释放解密锁
			flag = SharedUtil.deleteString(context, MEAP_SHARED_File, MEAP_SHARED_MEAP_REG);
		}
		return flag;

	}

	/**
	 * 发送消息广播并显示通知
	 * 
	 * @Title: sendMessage
	 * @param urlStr
	 * @param messageTitle
	 *            Returns
	 */
	private static void sendMessage(String urlStr, String messageTitle) {
		NSMeapLogger.d("NSMEAP", "发送消息通知广播");
		NSMeapNotication notication = new NSMeapNotication();
		Intent intent = new Intent();
		intent.setAction(MEAP_PN_RECEIVER_ACTION);
		// setPackage keeps the broadcast inside this app.
		intent.setPackage(context.getPackageName());

		intent.putExtra(MEAP_PN_RECEIVER_MESSAGE_KEY, urlStr);
		intent.putExtra(MEAP_PN_RECEIVER_MESSAGE_TIELE, messageTitle);
		// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in an app in the stopped state get the
		// broadcast.
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
		// The same content and title also go to a system notification.
		notication.sendNotication(context, messageTitle, urlStr);

	}

	public static String getSession() {
		return appSession;
	}

	public static void setSession(String session) {
		appSession = session;
	}

	public static void setHttpsUrl(String url) {
		// Persisting the URL in SP_MEAP_URL lets getHttpsUrl return it after a restart.
		SharedUtil.putString(context, "SP_MEAP_URL",
				"KEY_HTTPS_URL", url);
		HTTPS_URL = url;
	}

	public static String getHttpsUrl() {
		String url = null;
		// Lookup order is memory, then SP_MEAP_URL preferences, then MEAP_SERVER_HOSTS meta-data.
		// Whatever is found is cached in HTTPS_URL.
		if (HTTPS_URL == null || HTTPS_URL.equals("")) {
			// 如果为空，从缓存或meta-data读取
			url = SharedUtil.getString(context, "SP_MEAP_URL", "KEY_HTTPS_URL");
			if (!url.equals("")) {
				HTTPS_URL = url;
			} else {
				if (context != null) {
				
					// The meta-data value is cached even when it is null, and the next call then
					// looks again.
					HTTPS_URL = (String) AppUtil.getAppMetaData(context,META_HTTPS);
					url = HTTPS_URL;
				} else {
					url = null;
				}
			}

		} else {
			url = HTTPS_URL;
		}
		return url;
	}

	public static void setHttpUrl(String url) {
		// Persisted so that getHttpUrl still returns it after a restart.
		SharedUtil.putString(context, "SP_MEAP_URL",
				"KEY_HTTP_URL", url);
		HTTP_URL = url;
	}

	public static String getHttpUrl() {
		String url = null;
		// Same lookup order as getHttpsUrl, ending with MEAP_SERVER_HOST meta-data.
		if (HTTP_URL == null || HTTP_URL.equals("")) {
			// 如果为空，从缓存或meta-data读取
			url = SharedUtil.getString(context, "SP_MEAP_URL", "KEY_HTTP_URL");
			if (!url.equals("")) {
				HTTP_URL = url;
			} else {
				if (context != null) {
					HTTP_URL = (String) AppUtil.getAppMetaData(context,META_HTTP);
					NSMeapLogger.i("-------------+:::::" + HTTP_URL);
					url = HTTP_URL;
				} else {
					url = null;
				}
			}

		} else {
			url = HTTP_URL;
		}
		return url;
	}

	public static String getString(String key) {
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException.
		int id = context.getResources().getIdentifier(key, "string",context.getPackageName());
		return context.getResources().getString(id);
	}

	public static StringEndpoint getDeviceId() {
		// Wraps AppUtil's device id. regApp sends it as deviceId and decryptionSalt uses it as
		// part of its key.
		return StringEndpoint.get(AppUtil.getDeviceId(context));
	}

	/**
	 * getValue gives the string that regApp sends as deviceClassify.
	 */
	public static enum DeviceClassify {
		/**
		 * 手机
		 */
		PHONE("phone"),
		/**
		 * 平板
		 */
		PAD("pad");

		DeviceClassify(String device) {
			this.device = device;
		}

		private String device;

		public String getValue() {
			return this.device;
		}
	}

	/**
	 * 结束注册，回调onRegFinish
	 * 
	 * @Title: clear
	 *         Returns
	 */
	public synchronized static void clear() {
		// Ends the current flow through the stored listener; no state or preference is reset.
		if(mOnRegMeapListener!=null){
			mOnRegMeapListener.onRegFinish();
		}
		

	}

	/**
	 * Callback that receives a parsed push URL.
	 */
	public  interface INNSMeapPushPortMessage{
		
		/**
		 * 消息接受接口
		 * 
		 * @param dataBean
		 *            接受到的消息数据
		 */
		
		 void receive(URL dataBean);

	}
	
	

}
