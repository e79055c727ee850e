/*
 * Registers named handlers on a BridgeWebView so page script can call native features: device
 * facts, file transfer and file access, platform and external HTTP requests, dialogs, local
 * key-value storage, app launch and install checks, location, and Wi-Fi authentication. init must
 * run once per web view to wire every handler. Each handler later parses the string data sent from
 * script, does its work and answers through its CallBackFunction with a JSON object holding code
 * and obj. Most handlers use code 0 for success, and the shared failure helpers use 1 for empty
 * data, 2 for invalid data, 3 for nothing found and 4 for a missing file. Work that finishes on
 * another thread (transfers, location, network, Wi-Fi) is handed back through appView.post, an
 * AsyncTask or runOnUiThread, and transfers also push progress to a script handler named by the
 * caller.
 */
package com.alritro.nest.light.jsmethodplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jn.jsbridge.BridgeHandler;
import com.jn.jsbridge.BridgeWebView;
import com.jn.jsbridge.CallBackFunction;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.MimeTypeUtils;
import com.alritro.UcManager;
import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.light.model.NSMeapAction;
import com.alritro.light.model.NSMeapHtml;
import com.alritro.light.model.NSMeapIntent;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.light.response.JSApiResponse;
import com.alritro.meap.api.sdk.ClientBuilder;
import com.alritro.meap.api.sdk.IClient;
import com.alritro.meap.api.sdk.pojo.FileItem;
import com.alritro.meap.api.sdk.support.AbstractRequest;
import com.alritro.meap.api.sdk.support.AbstractResponse;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.ZipUtil;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadThread;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.update.NSMeapUpdateManager;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.device.DeviceUtil;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.AppManager;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.contacts.external.ContactManager;
import com.alritro.nest.document.activity.DocumentBaseActivity;
import com.alritro.nest.light.inputbean.AppInstallBean;
import com.alritro.nest.light.inputbean.DownloadFileBean;
import com.alritro.nest.light.inputbean.OpenApiFile;
import com.alritro.nest.light.inputbean.SharePerenceBean;
import com.alritro.nest.light.inputbean.ShowUserInfoBean;
import com.alritro.nest.light.inputbean.UploadFileBean;
import com.alritro.nest.light.outputbean.BatteryBean;
import com.alritro.nest.light.outputbean.DownloadCallBackBean;
import com.alritro.nest.light.outputbean.DownloadOutBean;
import com.alritro.nest.light.outputbean.UploadCallBackBean;
import com.alritro.nest.light.outputbean.UploadOutBean;
import com.alritro.nest.light.view.SelectAppDialog;
import com.alritro.nest.light.wifi.WebUtil;
import com.alritro.nest.light.wifi.WifiAuth;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.activity.DigitalPasswordSetActivity;
import com.alritro.nest.setting.activity.GesturePasswordSetActivity;
import com.alritro.nest.setting.activity.LocalePasswordActivity;
import com.alritro.nest.utils.LocationUtil;
import com.alritro.util.FileUploadThread;
import com.alritro.util.FileUtil;
import com.alritro.util.GsonUtil;
import com.alritro.util.HttpPostUtil;
import com.alritro.util.HttpResponseHandler;
import com.alritro.util.MD5;
import com.alritro.util.OwnShareUtil;
import com.alritro.util.SharedUtil;
import com.alritro.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LigAPP 的js方式
 */
public class NSMeapRMADJsMethod {
	
	/**
	 * Handler bound to the main looper of the context given to init; it is only assigned there, so
	 * it stays null until init has run.
	 */
	private Handler mMainHandler;
    /**
     * Meta-data key that downloadFile reads through AppUtil.getAppMetaData to build a download URL
     * when script passes a file token instead of a URL.
     */
    private static final String META_DATA_HTTP_FILE_CENTRE = "HTTP_FILE_CENTRE";
    /**
	 * 初始化方法
	 * 
	 * @param appView
	 *            JS与安卓通信类
	 * @param context
	 *            上下文环境
	 * @param batteryStatus
	 *            更新电池状态
	 * void
	 */
    public void init(BridgeWebView appView,Context context,BatteryStatus batteryStatus){
    	// Every handler below is registered on this one appView and closes over this one context.
    	// Handlers that cast the context to Activity (showPasswordLock, wifiAuth) therefore need
    	// init to be called with an Activity.
    	this.mMainHandler = new Handler(context.getMainLooper());
    	//启动应用api
    	this.start(appView, context);
    	//电池状态api
    	this.getBatteryStatus(appView, context, batteryStatus);
    	//获取当前连接信息api
    	this.getConnectionInfo(appView, context);
    	//获取IMEI api
    	this.getIMEI(appView, context);
    	//设备版本api
    	this.getSysVersion(appView, context);
    	//设备型号api
    	this.getDeviceModelName(appView, context);
    	//屏幕尺寸 api
    	this.getScreenSize(appView, context);
    	//文件上传api
    	this.uploadFile(appView, context);
    	//文件下载api
    	this.downloadFile(appView, context);
    	//删除文件及文件夹
    	this.remove(appView, context);
    	//获取文件详细信息
    	this.getInfo(appView, context);
    	//获取剩余空间
    	this.getSurplusSize(appView, context);
    	//文件Md5 获取
    	this.getMd5(appView, context);
    	//文件解压
    	this.unzip(appView, context);
    	//阅读文件
    	this.read(appView, context);
    	//网络访问post
    	this.post(appView, context);
    	//网络访问get
    	this.get(appView, context);
    	//对外系统中的api的调用
    	this.openAPIRequest(appView, context);
    	//检查资源更新
    	this.checkUpdateRes(appView, context);
    	//检查应用更新
    	this.checkUpdateApp(appView, context);
    	//传感器api
    	//警告框
    	this.alert(appView, context);
    	//确认框 
    	this.confirm(appView, context);
    	//震动
    	this.vibrate(appView, context);
    	//输入框
    	this.prompt(appView, context);
    	//当前应用是否有安装
    	this.isInstall(appView, context);
    	//基于本地的键值对存储
    	this.sharePerence(appView, context);
    	//个人资料
    	this.gotoPersonalDetail(appView, context);
    	// Unlike the calls around it, this registers no handler. It fills the cached base URL in
    	// UcManager.REQUEST_BASE_URL from local storage when it is empty, so the URL is set before
    	// script can call any handler.
    	this.getRequestUrl(context);
    	//显示锁屏密码
    	this.takePasswordLock(appView, context);
    	//定位接口
    	this.location(appView, context);
    	//启动安装
    	this.startLightApp(appView, context);
    	//获取托管平台信息
    	this.getPlatformInfo(appView, context);
    	//WiFi自动认证接口
    	this.wifiAuth(appView, context);
    	//跳转wifi设置
    	this.gotoWiFiSetting(appView, context);
    }
    
    /**
	 * 定位接口
	 * @param appView
	 * @param context
	 * void
	 */
   private void location(final BridgeWebView appView,final Context context){
	   // Each location call fetches the client from LocationUtil, attaches a fresh
	   // MyLocationListener that owns this call's callback, applies options through InitLocation
	   // and starts the client. The listener answers once and then stops the client.
	   appView.registerHandler("location", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				 LocationClient mLocationClient = LocationUtil.getIntance(context);
		         MyLocationListener mMyLocationListener = new MyLocationListener(mLocationClient, appView, function);
		         mLocationClient.registerLocationListener( mMyLocationListener );    //注册监听函数
			        // Options are set before start, so the request uses high accuracy mode, the
			        // given coordinate type string, a scan span of 0 and no address lookup.
			        InitLocation(LocationClientOption.LocationMode.Hight_Accuracy, "gcj02", 0, false, mLocationClient);
			        mLocationClient.start();
			}

			@Override
			public String[] permission() {
				// Permission names this handler reports to the bridge; handlers that return null
				// or an empty array report none.
				String[] str = {"LIGHT_USER_LOCATION"};
				return str;
			}
		});
   }
   
   /**
    * 定位回调函数
    */
   public class MyLocationListener implements BDLocationListener {

		/**
		 * Kept so the listener can stop the client after it has delivered its result.
		 */
		private LocationClient mLocationClient;
		/**
		 * Callback of the single script call this listener answers.
		 */
		private CallBackFunction function;
		private BridgeWebView appView;
		
		public MyLocationListener(LocationClient mLocationClient, BridgeWebView appView, CallBackFunction function ){
			this.mLocationClient = mLocationClient;
			this.function = function;
			this.appView = appView;
		}
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every value goes out as a string, because numbers are concatenated with an empty
			// prefix: a latitude of 31.25 is stored as "31.25" under "latitude".
			Map<String,String> map = new HashMap<String, String>();
			map.put("time", location.getTime());
			map.put("latitude", ""+location.getLatitude());
			map.put("longitude",""+ location.getLongitude());
			map.put("radius",""+ location.getRadius());
			NSMeapLogger.i(map.toString());
			final JSApiResponse response = new JSApiResponse();
			response.code=0;
			response.obj=map;
			//通过appView的消息队列回调到JS
			appView.post(new Runnable() {
				@Override
				public void run() {
					// The reply is serialized and delivered inside a runnable posted to appView,
					// so the callback runs on the view's thread rather than on the thread that
					// delivered the location.
					function.onCallBack(GsonUtil.create().toJson(response));
				}
			});
			// Stopping after the first fix makes each location call a single-shot request; the
			// next call starts the client again.
			mLocationClient.stop();
			
		}
}

   /**
     * 设置相关参数
     * @param tempMode
     * @param tempcoor
     * @param span
     * @param isAddress
     * @param mLocationClient
     */
   private void InitLocation(LocationClientOption.LocationMode tempMode, String tempcoor, int span, boolean isAddress,LocationClient mLocationClient){
        // A new option object is built on every call, so settings from an earlier call never carry
        // over; the span and address flag come straight from the caller, here 0 and false.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);
        option.setCoorType(tempcoor);
        option.setScanSpan(span);
        option.setIsNeedAddress(isAddress);
        mLocationClient.setLocOption(option);
    }

    public void start(BridgeWebView appView, final Context context){
        // data must be JSON with an "intent" string, which runApp treats as a package name.
        // Malformed JSON or a missing key is only printed, and this handler sends no callback in
        // any case.
        appView.registerHandler("start", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    String intent = jsonObject.getString("intent");
                    runApp(intent,context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String[] permission() {
                return null;
            }
        });
    }
    /**
     * 启动轻应用
	 * data是NSMeapIntent的json类型。
     * @param appView 
     * @param context
     */
    public void startLightApp(BridgeWebView appView, final Context context){
    	// data is an NSMeapIntent in JSON. A non-empty toKey takes priority over action: it is
    	// looked up as an app key and opened only if the app is recorded and installed. Otherwise
    	// every light app that matches the action is collected, then opened directly or offered in
    	// a selection dialog.
    	appView.registerHandler("startLightApp", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// Empty data is answered with code 1 before any parsing.
				if (TextUtils.isEmpty(data)) {
					returnFailtureNullResult(function);
				}else{
					//bean 中的action和toKey属性在此判断
					NSMeapIntent bean = GsonUtil.create().fromJson(data, NSMeapIntent.class);
					if (bean != null) {
						// At least one of action and toKey must be set. With both empty the call
						// fails with code 3, the not-found code, rather than code 2, which is kept
						// for data that does not parse.
						if (TextUtils.isEmpty(bean.getAction())&&TextUtils.isEmpty(bean.getToKey())) {
							returnFailtureResult(function,3,"未找到符合条件的应用");
						}else{
							NSMeapRMADEAppManager appManger = NSMeapRMADEAppManager.getManager(context);
							if (!TextUtils.isEmpty(bean.getToKey())) {
								AppBean appBean = AppBeanDao.getAppBean(context, bean.getToKey());
	                        	if (appBean != null) {
	                                // The install check uses the technology type stored with the
	                                // app bean, not a value supplied by script.
	                                boolean isInstalled = AppInstalledUtil.checkAppInstalled(context, bean.getToKey(), appBean.getTechnologyType());
	                                if (isInstalled) {
	                                    //找到符合条件的app
	                                    setUrl2Intent(appManger,bean,appBean.getAppKey());
	                                    AppBeanOperate.openAppWithNSMeapIntent(context,appBean,bean);
	                                    returnSuccess(function);
	                                } else {
	                                	returnFailtureResult(function,3,"未找到符合条件的安装应用");
	                                }
	                            } else {
	                            	returnFailtureResult(function,3,"未找到符合条件的应用");
	                            }
							}else{//只获取到action
								// In the action-only path, each matching light app is resolved to
								// a stored AppBean by its app ID, and apps with no stored bean are
								// dropped. Example: three matches of which two have beans leave a
								// list of two, which leads to the dialog.
								List<NSMeapLightApp> apps = appManger.findByAction(bean.getAction());
								if (apps!=null&&apps.size()>0) {
									List<AppBean> appBeans = new ArrayList<>();
		                        	for (NSMeapLightApp app : apps) {
		                        		AppBean appBean = AppBeanDao.getAppBean(context, app.getAppID());
		                        		if (appBean != null) {
	                        				appBeans.add(appBean);
	                        			}
									}
		                        	if (appBeans!=null&&appBeans.size()>0) {
		                        		// Here success is sent before the app opens or the dialog
		                        		// shows, so script learns only that a match exists, not
		                        		// which app the user picks. In the toKey branch, success
		                        		// is sent after the app is opened.
		                        		returnSuccess(function);//已找到符合条件的应用
										if (appBeans.size()==1) {
                                            setUrl2Intent(appManger,bean,appBeans.get(0).getAppKey());
                                            AppBeanOperate.openAppWithNSMeapIntent(context,appBeans.get(0),bean);
										}else{
											//多个应用时弹框选择
											SelectAppDialog dialog = new SelectAppDialog(context);
											dialog.setApps(appBeans);
											dialog.setNsMeapIntent(bean);
											dialog.show();
										}

									}
								}else{
		                        	returnFailtureResult(function,3,"未找到符合条件的应用");
								}
							}
							
						}
					}else{
						// Parsing produced no bean for non-empty data, so the answer is code 2.
						returnFailtureResult(function, 2, "data is not valid");
					}
				}
				
			}

			@Override
			public String[] permission() {
				return null;
			}
		});
    }
    
    /**
   	 * 返回成功
   	 * 
   	 * @param function
   	 *            JS回调方法
   	 * @return void
   	 */
   	private void returnSuccess(CallBackFunction function) {
   		// Shared success reply for startLightApp: code 0 with a fixed message saying a matching
   		// app was found.
   		JSApiResponse response = new JSApiResponse();
   		response.code = 0;
   		response.obj = "已找到符合条件的应用";
   		function.onCallBack(GsonUtil.create().toJson(response));
   	}
    
    /**
     * 根据包名启动应用的主Activity
     * @param packageName 
     * @param context
     */
   private void runApp(String packageName,Context context){
	   try {
		    // getPackageInfo throws NameNotFoundException for an unknown package; it is printed
		    // and nothing is launched.
		    PackageManager packageManager = context.getPackageManager();
	        PackageInfo pi=packageManager.getPackageInfo(packageName, 0);
	        // Queries the activities in the package that answer ACTION_MAIN and takes the first
	        // one returned; if there are none, nothing starts. An explicit component intent is
	        // then built from that activity's package and class name.
	        Intent resolveIntent = new Intent(Intent.ACTION_MAIN,null);
	        resolveIntent.setPackage(pi.packageName);
	        List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);
	        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
	        if(ri != null ) {
	            String activityPackageName = ri.activityInfo.packageName;
	            String className = ri.activityInfo.name;
	            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
	            ComponentName cn = new ComponentName(activityPackageName, className);
	            launchIntent.setComponent(cn);
	            context.startActivity(launchIntent);
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
   }
    
    /**
     * 显示锁屏密码
     * @param appView 
     * @param context
     */
    public void takePasswordLock(BridgeWebView appView, Context context){
    	// The screen is chosen by the locally stored password type: 1 opens the digital password
    	// screen, 2 the gesture screen, and any other value the locale password screen. The
    	// context is cast to Activity for AppManager, and no callback is sent.
    	appView.registerHandler("showPasswordLock", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				 Intent intent;
			        if (SharePreferenceUtil.getInstance(context).getLocalePasswordType() == 1) {
			            intent = new Intent(context,DigitalPasswordSetActivity.class);
			        } else if(SharePreferenceUtil.getInstance(context).getLocalePasswordType() == 2){
			                intent = new Intent(context,GesturePasswordSetActivity.class);
			        } else {
			                intent = new Intent(context,LocalePasswordActivity.class);
			        }
			    	AppManager.getAppManager().startActivity((Activity)context, intent, "");
				
			}
			
			@Override
			public String[] permission() {
				String [] str = {"LIGHT_USER_LOCK"};
				return str;
			}
		});
    }
    
    
    /**
     * 获取电池状态
     * @param appView
     * @param context
     */
    public void getBatteryStatus(BridgeWebView appView,final Context context,final BatteryStatus batteryStatus){
    	appView.registerHandler("getBatteryinfo", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				final JSApiResponse response = new JSApiResponse();
				response.code = 0;
				BatteryBean batteryBean = new BatteryBean();
				// Reads the BatteryStatus object passed to init at call time, so the reply
				// reflects the level and plugged state it holds when script asks.
				batteryBean.setIsPlugged(batteryStatus.isPlugged());
				batteryBean.setLevel(batteryStatus.getLevel());
				response.obj = batteryBean;
				function.onCallBack(GsonUtil.create().toJson(response));
			}
			
			@Override
			public String[] permission() {
				String [] str = {"LIGHT_USER_BATTERTY"};
				return str;
			}
		});
    }
    
    /**
     * 返回当前连接信息
     * @param appView
     * @param context
     */
    public void getConnectionInfo(BridgeWebView appView, final Context context){
    	appView.registerHandler("getConnection", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				// Replies with the integer type from NSMeapNetWorkUtil.getType as obj; what each
				// value means is defined there.
				int connectedType = NSMeapNetWorkUtil.getType(context);
				final JSApiResponse response = new JSApiResponse();
				response.code = 0;
				response.obj = connectedType;
				function.onCallBack(GsonUtil.create().toJson(response));
				
			}
			
			@Override
			public String[] permission() {
				String [] str = {"LIGHT_USER_WIFI"};
				return str;
			}
		});
    }
    
    /**
     * 获取当前设备的IMEI
     * @param appView
     * @param context
     */
    public void getIMEI(BridgeWebView appView, final Context context){
    	appView.registerHandler("getDeviceImei", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				// getDeviceId needs the phone-state permission at runtime. The id it returns,
				// which can be null, goes out unchanged as obj.
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId = tm.getDeviceId();
				final JSApiResponse response = new JSApiResponse();
				response.code = 0;
				response.obj = deviceId;
				function.onCallBack(GsonUtil.create().toJson(response));
			}
			
			@Override
			public String[] permission() {
				String [] str = {"LIGHT_USER_DEVICE"};
				return str;
			}
		});
    }
    
    /**
     * 获得设备版本 如: 2.2 2.3.3
     * @param appView
     * @param context
     */
    public void getSysVersion(BridgeWebView appView, Context context){
    	
    	appView.registerHandler("getDeviceSysVersion", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				// Build.VERSION.RELEASE is the user-visible version string, such as "4.4.2".
				String release = android.os.Build.VERSION.RELEASE;
				final JSApiResponse response = new JSApiResponse();
				response.code = 0;
				response.obj = release;
				function.onCallBack(GsonUtil.create().toJson(response));
				
			}
			
			@Override
			public String[] permission() {
				String [] str = {"LIGHT_USER_DEVICE"};
				return str;
			}
		});
    }
    
    /**
     * 获得设备型号
     * @param appView
     * @param context
     */
    public void getDeviceModelName(BridgeWebView appView, Context context){
    	
    	appView.registerHandler("getDeviceModelName", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				// Build.MODEL is the model string set by the device maker.
				String model = android.os.Build.MODEL;
				final JSApiResponse response = new JSApiResponse();
				response.code = 0;
				response.obj = model;
				function.onCallBack(GsonUtil.create().toJson(response));
				
			}
			
			@Override
			public String[] permission() {
				String [] str = {"LIGHT_USER_DEVICE"};
				return str;
			}
		});
    }
    
    /**
     * 获得屏幕分辨率宽度,高度
     * @param appView
     * @param context
     */
    public void getScreenSize(BridgeWebView appView, Context context){
    	appView.registerHandler("getScreenSize", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				// The Screen object from DeviceUtil is serialized whole as obj, so its field names
				// become the keys that script sees.
				DeviceUtil.Screen screen = DeviceUtil.getScreenPix(context);
				final JSApiResponse response = new JSApiResponse();
				response.code = 0;
				response.obj = screen;
				function.onCallBack(GsonUtil.create().toJson(response));
			}
			
			@Override
			public String[] permission() {
				String [] str = {"LIGHT_USER_DEVICE"};
				return str;
			}
		});
    }
    
    /**
     * 文件上传
     * @param appView
     * @param context
     */
    public void uploadFile(final BridgeWebView appView, final Context context){
    	// data is an UploadFileBean in JSON. The file must exist locally, otherwise the answer is
    	// code 4. The upload target comes from DocumentBaseActivity.getFileUploadUrl. Progress
    	// goes to the script handler named in uploadCallBack, and the final result goes to this
    	// call's callback.
    	appView.registerHandler("uploadFile", new BridgeHandler() {
			
			@Override
			public void handler(String data, final CallBackFunction function) {
				if (TextUtils.isEmpty(data)) {
					returnFailtureNullResult(function);
				}else{
					final UploadFileBean bean = GsonUtil.create().fromJson(data, UploadFileBean.class);
					if (bean!=null) {
						String http_file_centre = DocumentBaseActivity.getFileUploadUrl(context);
						if(FileUtil.exists(bean.getFilePath())){
							new NSMeapUploadThread(context, bean.getFilePath(), http_file_centre, new DataTransferThread.NSMeapOnStateChangeListener() {

								@Override
								public void onWaiting(String url) {
									
								}

								@Override
								public void onStart(String url, String fileToken) {
									
								}

								@Override
								public void onLoading(String filePath, int total, int progress,
										int operation) {
										// Progress is reported only when the caller named a script
										// callback; otherwise onLoading does nothing.
										if (bean.getUploadCallBack()!=null) {
											final UploadCallBackBean backBean = new UploadCallBackBean();
											if (bean.getFilePath()!=null) {
												backBean.setFilePath(filePath);
											}
											// With no fileName given, the name is whatever follows
											// the last slash in the path: "/sdcard/docs/a.pdf"
											// gives "a.pdf". A path with no slash stays whole,
											// because lastIndexOf returns -1 and the substring
											// then starts at 0.
											if (!TextUtils.isEmpty(bean.getFileName())) {
												backBean.setFileName(bean.getFileName());
											}else{
												String path = bean.getFilePath();
												if(path != null){
													String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
													backBean.setFileName(fileName);
												}
											}
											float tempProgress =0;
											NSMeapLogger.e("progress:"+progress+",total"+total);
											// Progress is a fraction from 0 to 1: 512 of a total
											// of 2048 gives 0.25. A total of 0 leaves it at 0
											// instead of dividing, since a float division by zero
											// would give NaN or infinity.
											if (total!=0) {
												tempProgress=(float)progress*1.0f/total;
											}
											backBean.setProgress(tempProgress);
											// The transfer listener may fire off the UI thread, so
											// the script handler is invoked from a runnable posted
											// to appView; its reply is ignored because the
											// callback passed is null.
											appView.post(new Runnable() {
												@Override
												public void run() {
													appView.callHandler(bean.getUploadCallBack(), GsonUtil.create().toJson(backBean), null);
												}
											});
										}
								}

								@Override
								public void onStop(String url) {
									
								}
								

								@Override
								public void onSuccess(String url, final String filePath,final String fileToken) {
									// On success the file size is read from the local file at that
									// moment, or 0 if the file is gone. It is sent under code 0
									// together with the path and file token reported by the upload
									// thread.
									appView.post(new Runnable() {
										@Override
										public void run() {
											final JSApiResponse response = new JSApiResponse();
											long fileSize = 0l;
											if (FileUtil.exists(bean.getFilePath())) {
												File file = new File(bean.getFilePath());
												fileSize = file.length();
											}
											response.code = 0 ;
											UploadOutBean outBean = new UploadOutBean();
											outBean.setFilePath(filePath);
											outBean.setFileToken(fileToken);
											outBean.setFileSize(fileSize);
											response.obj = outBean;
											function.onCallBack(GsonUtil.create().toJson(response));
										}
									});
								}
								
								@Override
								public void onFailure(String url, final String error) {
									// On failure the answer is code 1 with the error text from the
									// transfer thread, posted to appView like the success reply.
									appView.post(new Runnable() {
										@Override
										public void run() {
											final JSApiResponse response = new JSApiResponse();
											response.code = 1 ;
											response.obj = error;
											function.onCallBack(GsonUtil.create().toJson(response));
										}
									});
								}
							}).start();
						}else{
							returnFailtureResult(function, 4, "file is not exists");
						}
					}else{
						returnFailtureValidResult(function);
					}
				}
			}
			
			@Override
			public String[] permission() {
				String [] str = {"LIGHT_USER_FILE_UPLOAD"};
				return str;
			}
		});
    }

    /**
     * 文件下载
     * @param appView
     * @param context
     */
    public void downloadFile(final BridgeWebView appView,final Context context){
    	// A url in the bean is used as given. Otherwise a file token builds a download URL from
    	// the HTTP_FILE_CENTRE meta-data, and with neither the call fails with code 2. Files are
    	// written to the target path from UcManager.
    	appView.registerHandler("downloadFile",new BridgeHandler() {
			
			@Override
			public void handler(String data, final CallBackFunction function) {
				if (TextUtils.isEmpty(data)) {
					returnFailtureNullResult(function);
				}else{
					final DownloadFileBean bean = GsonUtil.create().fromJson(data, DownloadFileBean.class);
					if(bean!= null){
						String tartgetFilePath = UcManager.getInstance(context).getTargetFilePath();
						String targetUrl ="";
						if (TextUtils.isEmpty(bean.getUrl())) {
							if (!TextUtils.isEmpty(bean.getFileToken())) {
								//传递了token
								StringBuffer urls = new StringBuffer((String) AppUtil.getAppMetaData(context, META_DATA_HTTP_FILE_CENTRE));
					    		urls.append("?").append("handler=download")
					    		                .append("&token=").append(bean.getFileToken());
					    		targetUrl=urls.toString(); 
							}
						}else{
							//直接走URL
							targetUrl = bean.getUrl();
						}
						if (!TextUtils.isEmpty(targetUrl)) {
							new NSMeapDownLoadThread(context, targetUrl, tartgetFilePath, new DataTransferThread.NSMeapOnStateChangeListener() {
								
								@Override
								public void onWaiting(String url) {
									
								}
								
								@Override
								public void onStart(String url, String fileToken) {
									
								}
								
								@Override
								public void onLoading(String url, int total, int progress, int rate) {
									// Progress goes to the script handler named in
									// dowloadCallBack, and only when one is set. The progress bean
									// carries the caller's url and token fields, not the URL built
									// from the token.
									if (!TextUtils.isEmpty(bean.getDowloadCallBack())) {
										float tempProgress =0;
										// The fraction follows the same rule as uploads: 300 of
										// 1200 gives 0.25, and a total of 0 reports 0.
										if (total!=0) {
											tempProgress=(float)progress*1.0f/total;
										}
										final DownloadCallBackBean backBean = new DownloadCallBackBean(bean.getUrl(), bean.getFileToken(), tempProgress);
										appView.post(new Runnable() {
											@Override
											public void run() {
												appView.callHandler(bean.getDowloadCallBack(), GsonUtil.create().toJson(backBean), null);
											}
										});
									}
								}
								
								@Override
								public void onStop(String url) {
									
								}
								
								@Override
								public void onSuccess(String url, final String filePath, String fileToken) {
									NSMeapLogger.e("downloadFile::::success");
									// On success, only the local file path is sent back, under
									// code 0.
									final DownloadOutBean outBean = new DownloadOutBean();
									outBean.setFilePath(filePath);
									appView.post(new Runnable() {
										@Override
										public void run() {
											final JSApiResponse response = new JSApiResponse();
											response.code = 0;
											response.obj = outBean;
											function.onCallBack(GsonUtil.create().toJson(response));
										}
									});
								}
								
								@Override
								public void onFailure(String url, final String error) {
									appView.post(new Runnable() {
										@Override
										public void run() {
											final JSApiResponse response = new JSApiResponse();
											response.code = 1;
											response.obj = error;
											function.onCallBack(GsonUtil.create().toJson(response));
										}
									});
								}
							},true,tartgetFilePath).start();
						}else{
							returnFailtureValidResult(function);
						}
					}else{
						returnFailtureValidResult(function);
					}
				}
			}
			
			@Override
			public String[] permission() {
				String [] str = {"LIGHT_USER_FILE_DOWLOAD"};
				return str;
			}
		});
    }
    
    /**
     * 删除文件或文件夹
     * @param appView
     */
    public void remove(BridgeWebView appView, Context context){
    	// data is taken as a raw path, not JSON. The boolean result of NSMeapFileUtil.delete
    	// becomes code 0 "success" or code 1 "failure".
    	appView.registerHandler("remove", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				boolean flag = NSMeapFileUtil.delete(new File(data));
				final JSApiResponse response = new JSApiResponse();
				if (flag) {
					response.code = 0;
					response.obj = "success";					
				} else {
					response.code = 1;
					response.obj = "failure";	
				}
				function.onCallBack(GsonUtil.create().toJson(response));
			}
			
			@Override
			public String[] permission() {
				String[] str = {"LIGHT_USER_WRIT"};
				return str;
			}
		});
    }
    
    /**
     * 获取文件详细相信
     * @param appView
     */
    public void getInfo(BridgeWebView appView, Context context){
    	appView.registerHandler("getInfo", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// data is a raw path. The size comes from NSMeapFileUtil.getFileSize, and the MIME
				// type is looked up from the file name by MimeTypeUtils.
				long size = NSMeapFileUtil.getFileSize(new File(data));
				String type = MimeTypeUtils.getMimeType(NSMeapFileUtil.getFileName(data));
				FileInfo fileInfo = new FileInfo(size, type);
				final JSApiResponse response = new JSApiResponse();
				response.code = 0;
				response.obj = fileInfo;
				function.onCallBack(GsonUtil.create().toJson(response));
				
			}
			
			@Override
			public String[] permission() {
				String[] str = {"LIGHT_USER_READ"};
				return str;
			}
		});
    }
    
    /**
     * 获取文件剩余空间大小
     * @param appView
     */
    public void getSurplusSize(BridgeWebView appView, Context context){
    	
    	appView.registerHandler("getSurplusSize", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				// Answers with the result of Utils.getUsableSpace for the external storage root;
				// code is always 0.
				long availaleSize = Utils.getUsableSpace(Environment.getExternalStorageDirectory());
				final JSApiResponse response = new JSApiResponse();
				response.code = 0;
				response.obj = availaleSize;
				function.onCallBack(GsonUtil.create().toJson(response));
				
			}
			
			@Override
			public String [] permission() {
				
				String[] str = {"LIGHT_USER_READ"};
				return str;
			}
		});
    	
    }
    
    /**
     * 获取文件Md5值
     * @param appView
     */
    public void getMd5(BridgeWebView appView ,Context context){
    	appView.registerHandler("getMd5", new BridgeHandler() {

			@Override
			public void handler(String data, final CallBackFunction function) {
				// data is a raw file path passed to FileUploadThread. The digest is computed in
				// onSuccess from the path that thread reports, and failure is answered with code
				// 1. Both callbacks answer directly, without posting to appView.
				String filePath = data;
				new FileUploadThread(filePath,new HttpPostUtil.FileStatusListener() {
					
					@Override
					public void onSuccess(String url, String filePath, String status) {
						final JSApiResponse response = new JSApiResponse();
						response.code = 0;
						response.obj = new String(FileUtil.getFileMD5(new File(filePath)));
						function.onCallBack(GsonUtil.create().toJson(response));
					}
					
					@Override
					public void onStop(String filePath) {
						
					}
					
					@Override
					public void onLoading(String filePath, int totalRecvSize){
					}
					@Override
					public void onFailure(String filePath, String errorMessage) {
						final JSApiResponse response = new JSApiResponse();
						response.code = 1;
						response.obj = "failure";
						function.onCallBack(GsonUtil.create().toJson(response));
					}
				}).start();
			}
			
			@Override
			public String[] permission() {
				String [] str = {"LIGHT_USER_READ"};
				return str;
			}
		});
    }
    
    /**
     * 解压文件
     * @param appView
     */
    public void unzip(BridgeWebView appView,Context context){
    	appView.registerHandler("unzip", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				String zipPath = "";
				String targetPath = zipPath + "zip" + "path";
				final JSApiResponse response = new JSApiResponse();
				boolean unZipResourcePackage = ZipUtil.unZipResourcePackage(zipPath, targetPath);
				if (unZipResourcePackage) {
					response.code = 0;
					response.obj = targetPath;	
				} else {
					response.code = 0;
					response.obj = "failure";	
				}
				function.onCallBack(GsonUtil.create().toJson(response));
			}
			
			@Override
			public String[] permission() {
				String[] str = {"LIGHT_USER_READ"};
				return str;
			}
		});
    }
    
    /**
     * 读文件，返回字符串
     * @param appView
     */
    public void read(BridgeWebView appView,Context context){
    	appView.registerHandler("read", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// data is a raw path, and the whole file comes back as one string from
				// FileUtil.readFile under code 0.
				String path = data;
				String readFile = FileUtil.readFile(new File(path));
				final JSApiResponse response = new JSApiResponse();
				response.code = 0;
				response.obj = readFile;
				function.onCallBack(GsonUtil.create().toJson(response));
			}
			
			@Override
			public String[] permission() {
				String [] str = {"LIGHT_USER_READ"};
				return str;
			}
		});
    }
    
    /**
     *  网络POST请求
     * @param appView
     */
    public void post(BridgeWebView appView,Context context){
    	appView.registerHandler("networkPost", new BridgeHandler() {

			@Override
			public void handler(String data, final CallBackFunction function) {
				NSMeapLogger.e("networkPost_______________________");
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					// Every key read before isExternal is required: a missing or mistyped one
					// throws JSONException, and script then gets code 3. isExternal is optional
					// and defaults to false.
					String interfaceName = jsonObject.getString("Interface");
					String method = jsonObject.getString("method");
					String group = jsonObject.getString("group");
					boolean isCompres = jsonObject.getBoolean("isCompres");
					boolean isSalt = jsonObject.getBoolean("isSalt");
					String encryptionType = jsonObject.getString("encryptionType");
					String Ishttps = jsonObject.getString("Ishttps");
					String targetUrl = jsonObject.getString("targetUrl");
					JSONObject body = jsonObject.getJSONObject("body");
					boolean isExternal = false;
					if (jsonObject.has("isExternal")) {
						isExternal = jsonObject.getBoolean("isExternal");
					}
					// An external call sends the body as it is to targetUrl; a platform call
					// passes every field on to build an NSMeapHttpRequest.
					if(isExternal){
						requestExternalPost( targetUrl, body, context, function);
					}else{
						requestPost(targetUrl,interfaceName, method, group, isCompres, isSalt,
								encryptionType, Ishttps, body, context, function);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					final JSApiResponse jsResponse = new JSApiResponse();
					jsResponse.code=3;//参数错误
					jsResponse.obj="参数错误";
					function.onCallBack(GsonUtil.create().toJson(jsResponse));
				}
			}
			
			@Override
			public String[] permission() {
				String [] str = {"LIGHT_USER_NETWORK"};
				return str;
			}
		});
    }
    /**
     * 平台内部POST请求
     * @param url
     * @param bodyJson
     * @param context
     * @param function
     */
    public void requestPost(String url,String interfaceName,String method,String group,boolean isCompres,boolean isSalt,String encryptionType,String Ishttps,final JSONObject bodyJson,
    		final Context context,final CallBackFunction function){
    	// The request goes to the base URL from UcManager, with the force, GZIP and signing flags
    	// taken from the caller.
    	NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
		httpRequest.setForce(true);
		httpRequest.setZip(isCompres);//启用GZIP压缩
		httpRequest.setSign(isSalt);//启用签名
		// Ishttps codes: "01" means plain HTTP, "02" and "03" both turn HTTPS on, and any other
		// value, including an empty one, falls back to plain HTTP. Example: "03" leads to
		// setHttps(true).
		if(!TextUtils.isEmpty(Ishttps)){//ishttps为空时不启用HTTPS
			if("01".equals(Ishttps)){
				httpRequest.setHttps(false);//不启用HTTPS协议
			}else if("02".equals(Ishttps)){
				httpRequest.setHttps(true);//启用Https协议
			}else if("03".equals(Ishttps)){
				httpRequest.setHttps(true);//启用Https协议
			}else{
				
				//跟01一样
				httpRequest.setHttps(false);//不启用HTTPS协议
			}
		}else{
			httpRequest.setHttps(false);//不启用HTTPS协议
		}
		
		// encryptionType codes: "01" gives cipher type "no", "02" gives "desede" and "03" gives
		// "rsa"; any other or empty value gives "no".
		if(!TextUtils.isEmpty(encryptionType)){//encryptionType为空时不加密
			if("01".equals(encryptionType)){
				httpRequest.setCipherType("no");//不加密
			}else if("02".equals(encryptionType)){
				httpRequest.setCipherType("desede");//加密
			}else if("03".equals(encryptionType)){
				httpRequest.setCipherType("rsa");
			}else{
				//默认不加密
				httpRequest.setCipherType("no");
			}
		}else{
			//encryptionType为空，给不加密的值。
			httpRequest.setCipherType("no");
		}
		
		//设置头部信息
		NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
		// The interface and method names are wrapped by StringEndpoint.get before going into the
		// head; group is set as given.
		head.setInteface(StringEndpoint.get(interfaceName));
		head.setMethod(StringEndpoint.get(method));
		head.setGroup(group);
		//设置请求body参数
		NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
		try {
			// Every body value is read as a string and copied as a parameter; only the value under
			// the key "password" is first replaced by its MD5.MD5Hashing digest. A read error
			// stops the copy at that key but keeps the parameters already added, and the request
			// is still sent.
			Iterator<String> keys = bodyJson.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = bodyJson.getString(key);
				if("password".equals(key)){
					//密码 MD5加密
					value = MD5.MD5Hashing(value);
				}
				body.putParameter(key, value);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// One response object is created up front and filled in by whichever callback fires.
		final JSApiResponse jsResponse = new JSApiResponse();
		NSMeapHttpClient client=new NSMeapHttpClient(context);
		try{
			client.post(httpRequest, new HttpResponseHandler(httpRequest, context){
				@Override
				public void onSuccess(int responseKind, Header[] headers,
						Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse)object;
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					// Head code 0 means success. A nonzero head code becomes code 2
					// "request_post_fail", and a missing body or bean becomes code 1.
					int code = head.getCode().getValue();
					if (code == 0) {
						if(response.getBody() != null && response.getBody().getResponseBean() != null){
							DataBean responseBean = response.getBody().getResponseBean();
							// The reply is assembled by hand so that obj holds the bean's own
							// toJson output as raw JSON rather than as a quoted string: a bean
							// serializing as {"a":1} yields {"code":0,"obj":{"a":1}}.
							StringBuilder stringBuilder = new StringBuilder();
							stringBuilder.append("{").append("\"").append("code").append("\":0");
							stringBuilder.append(",").append("\"").append("obj\":").append(responseBean.toJson());
							stringBuilder.append("}");
							String backStr = stringBuilder.toString();
							NSMeapLogger.e("---"+backStr);
							function.onCallBack(backStr);
						}
						else{
							jsResponse.code=1;
							jsResponse.obj="response_body_null";
							function.onCallBack(GsonUtil.create().toJson(jsResponse));
						}
					}else{
						jsResponse.code=2;
						jsResponse.obj="request_post_fail";
						function.onCallBack(GsonUtil.create().toJson(jsResponse));
					}
				}
				@Override
				public void onFailure(Exception error, String content) {
					// Server errors and all other failures map to code 3, except a server error
					// whose code equals UcManager.TIMEOUTCODE, which is passed through as the
					// code. obj carries the exception message, and script is answered before
					// super.onFailure runs.
					if(error instanceof NSMeapHttpServerErrorException){
						NSMeapHttpServerErrorException exception = (NSMeapHttpServerErrorException)error;
						jsResponse.code=3;
						if(exception.serverCode == UcManager.TIMEOUTCODE){
							jsResponse.code=exception.serverCode;
							
						}
					}else{
						jsResponse.code=3;
					}
					
					jsResponse.obj=error.getMessage();
					function.onCallBack(GsonUtil.create().toJson(jsResponse));
					super.onFailure(error, content);
				}
			});
		}catch(Exception e){
			// An exception thrown while starting the call is answered with code 3
			// "server_exception".
			e.printStackTrace();
			jsResponse.code=3;
			jsResponse.obj="server_exception";
			function.onCallBack(GsonUtil.create().toJson(jsResponse));
		}
    }
    /**
     * 外部推送
     * @param url
     * @param bodyJson
     * @param context
     * @param function
     */
    public void requestExternalPost(String url, final JSONObject bodyJson,
    		final Context context, final CallBackFunction function) {
    	// The body JSON is sent to the given URL with HttpUtils as a UTF-8 string entity. Success
    	// answers code 1 with the raw response text and failure answers code 3 with the message,
    	// so script tells them apart by 1 versus 3.
    	final JSApiResponse jsResponse = new JSApiResponse();
    	try {
    		RequestParams params = new RequestParams();
    		params.setBodyEntity(new StringEntity(bodyJson.toString(),"utf-8"));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					jsResponse.code=1;
					jsResponse.obj=responseInfo.result;
					function.onCallBack(GsonUtil.create().toJson(jsResponse));
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					jsResponse.code=3;
					jsResponse.obj=msg;
					function.onCallBack(GsonUtil.create().toJson(jsResponse));
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
			jsResponse.code=3;
			jsResponse.obj="server_exception";
			function.onCallBack(GsonUtil.create().toJson(jsResponse));
		}
	}
    
    /**
     * 系统外API请求
     * @param appView
     */
    public void openAPIRequest(BridgeWebView appView,final Context context){
    	appView.registerHandler("openAPIRequest", new BridgeHandler() {
			@Override
			public String[] permission() {
				// This handler reports an empty permission array.
				return new String[0];
			}
			
			@Override
			public void handler(String data, final CallBackFunction function) {
				NSMeapLogger.e("networkPost_______________________");
				JSONObject jsonObject;
					try {
						// data must carry urlString, appKey, appSecret, interface and a files
						// array; params is optional. A missing required top-level key throws
						// JSONException, which is answered with code 3. Inside each files entry,
						// filePath, fileName and fileParamName are each optional.
						jsonObject = new JSONObject(data);
						String url = jsonObject.getString("urlString");
						final String appKey = jsonObject.getString("appKey");
						final String appSecret = jsonObject.getString("appSecret");
						final String interfaceName = jsonObject.getString("interface");
						JSONObject params = null;
						if(jsonObject.has("params")){
							params = jsonObject.getJSONObject("params");
						}
						JSONArray jsonArray = jsonObject.getJSONArray("files");
						String filePath = null;
						String fileName = null;
						String fileParamName = null;
						List<OpenApiFile> files = new ArrayList<>();
						for(int i = 0;i<jsonArray.length();i++){
							OpenApiFile file = new OpenApiFile();
							JSONObject jo = (JSONObject)jsonArray.get(i);
							if (jo.has("filePath")) {
								filePath = jo.getString("filePath");
							}
							if (jo.has("fileName")) {
								fileName = jo.getString("fileName");
							}
							if (jo.has("fileParamName")) {
								fileParamName = jo.getString("fileParamName");
							}
							file.fileName = fileName;
							file.filePath = filePath;
							file.fileParamName = fileParamName;
							files.add(file);
						}
						openApiSend(url,appKey, appSecret, interfaceName,params,files, context, function);
					} catch (JSONException e) {
						e.printStackTrace();
						final JSApiResponse jsResponse = new JSApiResponse();
						jsResponse.code=3;//参数错误
						jsResponse.obj="参数错误";
						function.onCallBack(GsonUtil.create().toJson(jsResponse));
					}
			}
		});
    }
    
    /**
     * Copies params into a string map and builds an AbstractRequest that describes the API name,
     * parameters, response class and file parts. The request runs on an IClient from ClientBuilder
     * inside an AsyncTask, so the call stays off the main thread, and the reply is sent from
     * onPostExecute.
     */
    public void openApiSend(String url,final String appKey,final String appSecret,final String interfaceName,final JSONObject bodyJson,final List<OpenApiFile> files,
    		final Context context,final CallBackFunction function){
    	final JSApiResponse jsResponse = new JSApiResponse();
		try{
			final Map<String, String> map = new HashMap<String, String>();
			// A null params object leaves the map empty, and getParams then returns null, so the
			// request carries no parameter map rather than an empty one.
			Iterator<String> keys = bodyJson == null ? null : bodyJson.keys();
			while (keys != null && keys.hasNext()) {
				String key = keys.next();
				String value = bodyJson.getString(key);
				map.put(key, value);
			}
			AbstractRequest request = new AbstractRequest() {
				@Override
				public String getApi() {
					//API接口
					return interfaceName;
				}
				@Override
				public Map<String, String> getParams() {
					//接口参数
					return (bodyJson == null||map.isEmpty()) ? null : map;
				}
				@Override
				public Class getResponseClass() {
					//返回内容Response
					return OpenResponse.class;
				}
				
				@Override
				public Map<String, FileItem> getFileParams() {
					Map<String, FileItem> fileMap = null;
					// File parts are keyed by fileParamName, so two files with the same parameter
					// name leave only the later one. A null or empty files list gives null.
					if (files != null && files.size() >0) {
						fileMap = new HashMap<String, FileItem>();
						for(OpenApiFile file : files){
							fileMap.put(file.fileParamName, new FileItem(file.filePath));
						}
					}
					return fileMap;
				}
			};
			// The client is built from url, appKey and appSecret before the task starts; an
			// exception here lands in the outer catch and is answered with code 3
			// "server_exception".
			final IClient client=ClientBuilder.newBuilder(context).build(url,appKey, appSecret);
			new AsyncTask<String, Integer, AbstractResponse>(){
				@Override
				protected AbstractResponse doInBackground(String... params) {
					OpenResponse response = null;
					try {
						//开始调用
						response = (OpenResponse)client.execute(request);
					} catch (Exception e) {
						// An exception during execute becomes an OpenResponse with error code "1"
						// and the exception message, so onPostExecute reports it as a normal
						// failure with code 1.
						response = new OpenResponse();
						e.printStackTrace();
						response.setErrorCode("1");
						response.setMsg(e.getMessage());
					}
					return response;
				}
				@Override
				protected void onPostExecute(AbstractResponse response) {
					super.onPostExecute(response);
					//此处接受相应信息
					if (response != null) {
						if(response.isSuccess()){
							jsResponse.code=0;
							jsResponse.obj=response.getBody();
							function.onCallBack(GsonUtil.create().toJson(jsResponse));
						}else{
							jsResponse.code=1;
							jsResponse.obj=response.getMsg();
							function.onCallBack(GsonUtil.create().toJson(jsResponse));
						}
					}else{
						jsResponse.code=3;
						jsResponse.obj="参数错误";
						function.onCallBack(GsonUtil.create().toJson(jsResponse));
					}
				}
				
		  }.execute("");
		} catch (Exception e) {
			e.printStackTrace();
			jsResponse.code=3;
			jsResponse.obj="server_exception";
			function.onCallBack(GsonUtil.create().toJson(jsResponse));
		}
	}
    
    /**
     *  get
     * @param appView
     */
    public void get(BridgeWebView appView,final Context context){
    	appView.registerHandler("networkGet", new BridgeHandler() {

			@Override
			public void handler(String data, final CallBackFunction function) {
				JSONObject jsonObject;
				try {
					// Reads the same fields as networkPost; isExternal chooses requestExternalGet
					// over requestGet.
					jsonObject = new JSONObject(data);
					String interfaceName = jsonObject.getString("Interface");
					String method = jsonObject.getString("method");
					String group = jsonObject.getString("group");
					boolean isCompres = jsonObject.getBoolean("isCompres");
					boolean isSalt = jsonObject.getBoolean("isSalt");
					String encryptionType = jsonObject.getString("encryptionType");
					String Ishttps = jsonObject.getString("Ishttps");
					String targetUrl = jsonObject.getString("targetUrl");
					JSONObject body = jsonObject.getJSONObject("body");
					boolean isExternal = false;
					if (jsonObject.has("isExternal")) {
						isExternal = jsonObject.getBoolean("isExternal");
					}
					if(isExternal){
						requestExternalGet( targetUrl, body, context, function);
					}else{
						requestGet(targetUrl,interfaceName, method, group, isCompres, isSalt,
								encryptionType, Ishttps, body, context, function);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public String[] permission() {
				String [] str = {"LIGHT_USER_NETWORK"};
				return str;
			}
		});
    }
    /**
     * 平台内部GET请求
     * @param url
     * @param bodyJson
     * @param context
     * @param function
     */
    public void requestGet(String url,String interfaceName,String method,String group,boolean isCompres,boolean isSalt,String encryptionType,String Ishttps,final JSONObject bodyJson,
    		final Context context,final CallBackFunction function){
    	// The same HTTPS, cipher, head and body rules as in requestPost apply here, but the
    	// request is sent with client.get.
    	NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
		httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
		httpRequest.setForce(true);
		httpRequest.setZip(isCompres);//启用GZIP压缩
		httpRequest.setSign(isSalt);//启用签名
		if(!TextUtils.isEmpty(Ishttps)){//ishttps为空时不启用HTTPS
			if("01".equals(Ishttps)){
				httpRequest.setHttps(false);//不启用HTTPS协议
			}else if("02".equals(Ishttps)){
				httpRequest.setHttps(true);//启用Https协议
			}else if("03".equals(Ishttps)){
				httpRequest.setHttps(true);//启用Https协议
			}else{
				//跟01一样
				httpRequest.setHttps(false);//不启用HTTPS协议
			}
		}else{
			httpRequest.setHttps(false);//不启用HTTPS协议
		}
		
		if(!TextUtils.isEmpty(encryptionType)){//encryptionType为空时不加密
			if("01".equals(encryptionType)){
				httpRequest.setCipherType("no");//不加密
			}else if("02".equals(encryptionType)){
				httpRequest.setCipherType("desede");//加密
			}else if("03".equals(encryptionType)){
				httpRequest.setCipherType("rsa");
			}else{
				//默认不加密
				httpRequest.setCipherType("no");
			}
		}else{
			//encryptionType为空，给不加密的值。
			httpRequest.setCipherType("no");
		}
		
		//设置头部信息
		NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
		head.setInteface(StringEndpoint.get(interfaceName));
		head.setMethod(StringEndpoint.get(method));
		head.setGroup(group);
		//设置请求body参数
		NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
		try {
			Iterator<String> keys = bodyJson.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = bodyJson.getString(key);
				if("password".equals(key)){
					//密码 MD5加密
					value = MD5.MD5Hashing(value);
				}
				body.putParameter(key, value);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		final JSApiResponse jsResponse = new JSApiResponse();
		NSMeapHttpClient client=new NSMeapHttpClient(context);
		try{
			client.get(httpRequest, new HttpResponseHandler(httpRequest, context){
				@Override
				public void onSuccess(int responseKind, Header[] headers,
						Object object) {
					super.onSuccess(responseKind, headers, object);
					NSMeapHttpResponse response = (NSMeapHttpResponse)object;
					NSMeapHttpResponse.ResponseHead head = response.getHead();
					int code = head.getCode().getValue();
					if (code == 0) {
						if(response.getBody() != null && response.getBody().getResponseBean() != null){
							DataBean responseBean = response.getBody().getResponseBean();
							// Unlike requestPost, the DataBean object itself is set as obj and
							// serialized through GsonUtil, so obj reflects the bean's fields
							// rather than its toJson output.
							jsResponse.code=0;
							jsResponse.obj=responseBean;
							function.onCallBack(GsonUtil.create().toJson(jsResponse));
						}else{
							jsResponse.code=1;
							jsResponse.obj="response_body_null";
							function.onCallBack(GsonUtil.create().toJson(jsResponse));
						}
					}else{
						jsResponse.code=2;
						jsResponse.obj="request_post_fail";
						function.onCallBack(GsonUtil.create().toJson(jsResponse));
					}
				}
				@Override
				public void onFailure(Exception error, String content) {
					if(error instanceof NSMeapHttpServerErrorException){
						NSMeapHttpServerErrorException exception = (NSMeapHttpServerErrorException)error;
						jsResponse.code=3;
						if(exception.serverCode == UcManager.TIMEOUTCODE){//timeout的code
							jsResponse.code=exception.serverCode;
						}
					}else{
						jsResponse.code=3;
					}
					jsResponse.obj=error.getMessage();
					function.onCallBack(GsonUtil.create().toJson(jsResponse));
					super.onFailure(error, content);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			jsResponse.code=3;
			jsResponse.obj="server_exception";
			function.onCallBack(GsonUtil.create().toJson(jsResponse));
		}
    }
    
    /**
     * 外部请求
     * @param url
     * @param bodyJson
     * @param context
     * @param function
     */
    public void requestExternalGet(String url, final JSONObject bodyJson,
    		final Context context, final CallBackFunction function) {
    	// The body JSON still goes as a UTF-8 entity on the GET request. Success answers code 1
    	// with the raw text and failure answers code 3 with the message, the same as the external
    	// POST.
    	final JSApiResponse jsResponse = new JSApiResponse();
    	try {
    		RequestParams params = new RequestParams();
    		params.setBodyEntity(new StringEntity(bodyJson.toString(),"utf-8"));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>(){

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					jsResponse.code=1;
					jsResponse.obj=responseInfo.result;
					function.onCallBack(GsonUtil.create().toJson(jsResponse));
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					jsResponse.code=3;
					jsResponse.obj=msg;
					function.onCallBack(GsonUtil.create().toJson(jsResponse));
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
			jsResponse.code=3;
			jsResponse.obj="server_exception";
			function.onCallBack(GsonUtil.create().toJson(jsResponse));
		}
	}
    
    /**
     * 检查资源更新
     * @param appView
     */
    public void checkUpdateRes(BridgeWebView appView,final Context context){
    	
    	appView.registerHandler("checkUpdateRes", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				String platformType = "2";//安卓
				NSMeapUpdateManager mUpdateManager = new NSMeapUpdateManager(context);
				JSApiResponse response = new JSApiResponse();
				try {
					// checkUpdate gets a null first argument and false as the second;
					// checkUpdateApp differs only by passing true. Code 0 means only that the call
					// returned without throwing, not that an update was found.
					mUpdateManager.checkUpdate(null, false, platformType);
					response.code = 0;
					response.obj = "success";
					function.onCallBack(GsonUtil.create().toJson(response));
				} catch (Exception e) {
					e.printStackTrace();
					response.code = 1;
					response.obj = "failure";
					function.onCallBack(GsonUtil.create().toJson(response));
				}
			}
			
			@Override
			public String[] permission() {
				String [] str = {"LIGHT_USER_NETWORK"};
				return str;
			}
		});
    }
    
    /**
     * 检查应用更新
     * @param appView
     */
    public void checkUpdateApp(BridgeWebView appView,final Context context){
    	appView.registerHandler("checkUpdateApp", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				String platformType = "2";//安卓
				NSMeapUpdateManager mUpdateManager = new NSMeapUpdateManager(context);
				JSApiResponse response = new JSApiResponse();
				try {
					// Same call as in checkUpdateRes but with true; an exception from checkUpdate
					// is answered with code 1 "failure".
					mUpdateManager.checkUpdate(null, true, platformType);
					response.code = 0;
					response.obj = "success";
					function.onCallBack(GsonUtil.create().toJson(response));
				} catch (Exception e) {
					e.printStackTrace();
					response.code = 1;
					response.obj = "failure";
					function.onCallBack(GsonUtil.create().toJson(response));
				}
			}
			
			@Override
			public String[] permission() {
				String [] str = {"LIGHT_USER_NETWORK"};
				return str;
			}
		});
    }
    
    /**
     * 警告框
     * @param appView
     */
    public void alert(BridgeWebView appView, final Context context){
    	
    	appView.registerHandler("alert", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				String dataTitle = "标题";
				String dataButton = "OK";
				String title = dataTitle;
				if(title == null)
					title = "Alert";
				String buttonText = dataButton;
				if(buttonText == null) {
					buttonText = "OK";
				}
				// The dialog shows a fixed title and a button with no listener, and success is
				// answered right after show(), before the user taps anything.
				new AlertDialog.Builder(context).setTitle(title).setPositiveButton(buttonText, null).show();
				JSApiResponse response = new JSApiResponse();
				response.code = 0;
				response.obj = "success";
				function.onCallBack(GsonUtil.create().toJson(response));
			}
			
			@Override
			public String[] permission() {
				return null;
			}
		});
    	
    }
    
    /**
     * 确认框
     * @param appView
     */
    public void confirm(BridgeWebView appView,final Context context){
    	
    	appView.registerHandler("confirm", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				String title = "标题";
				String psName = "OK";
				String ngName = "Cancel";
				// Both buttons have null listeners, so the user's choice is not reported; success
				// is sent as soon as the dialog shows.
				new AlertDialog.Builder(context)
				.setTitle(title)
				.setPositiveButton(psName, null)
				.setNegativeButton(ngName, null).show();
				
				JSApiResponse response = new JSApiResponse();
				response.code = 0;
				response.obj = "success";
				function.onCallBack(GsonUtil.create().toJson(response));
			}
			
			@Override
			public String[] permission() {
				return null;
			}
		});
    }
    
    /**
     * 震动
     * @param appView
     */
    public void vibrate(BridgeWebView appView,final Context context){
    	
    	appView.registerHandler("vibrate", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				// Vibrates once for a fixed 2000 milliseconds, whatever data holds.
				long time = 2000l;
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);  
				vibrator.vibrate(time);
				JSApiResponse response = new JSApiResponse();
				response.code = 0;
				response.obj = "success";
				function.onCallBack(GsonUtil.create().toJson(response));
			}
			
			@Override
			public String[] permission() {
				String[] str = {"LIGHT_USER_SENSOR"};
				return str;
			}
		});
    	
    }
    
    /**
     * 输入框
     * @param appView
     */
    public void prompt(BridgeWebView appView,final Context context){
    	
    	appView.registerHandler("prompt", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				String title = "标题";
				String psName = "OK";
				String ngName = "Cancel";
				// The text typed into the EditText is not returned; script gets code 0 "success"
				// as soon as the dialog shows.
				new AlertDialog.Builder(context)
				.setTitle(title).setView(new EditText(context))
				.setPositiveButton(psName, null)
				.setNegativeButton(ngName, null).show();
				JSApiResponse response = new JSApiResponse();
				response.code = 0;
				response.obj = "success";
				function.onCallBack(GsonUtil.create().toJson(response));
			}
			
			@Override
			public String[] permission() {
				return null;
			}
		});
    	
    }
    
    /**
     * 检查应该是否安装
     * @param appView
     */
    public void isInstall(BridgeWebView appView,final Context context){
    	appView.registerHandler("isInstall", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				 if (TextUtils.isEmpty(data)){
					 returnFailtureResult(function, 1, "data is null");
                 } else{
                	  AppInstallBean bean = GsonUtil.create().fromJson(data, AppInstallBean.class);
                      if (bean != null) {
                    	  String appType = bean.getAppType();
                          // Only appType "3" with a non-empty appKey is accepted; anything else is
                          // answered with code 2.
                          if (TextUtils.isEmpty(bean.getAppKey()) || TextUtils.isEmpty(appType) || !appType.equals("3")) {
                        	  returnFailtureResult(function, 2, "data is not valid");
                          } else {
                   			   String technologyType = bean.getTechnologyType();
                   			 // The caller's technologyType is mapped before the check: "3" and "2"
                   			 // become "4", "1" becomes "3", and any other value, including an
                   			 // empty one, becomes "4". Example: "1" is checked as "3".
                   			 if ("3".equals(technologyType)) {
                             	technologyType = "4";
                             }else if ("2".equals(technologyType)) {
                             	technologyType = "4";
                             }else if ("1".equals(technologyType)) {
                             	technologyType = "3";
                             }else{
                            	//都去查安卓的
                             	technologyType = "4";
                             }
                   			   boolean flag = AppInstalledUtil.checkAppInstalled(context, bean.getAppKey(), technologyType);
                   		final JSApiResponse response = new JSApiResponse();
						response.code = 0;
						// obj is the boolean result, so script gets true or false under code 0
						// whether or not the app is installed.
						response.obj = (flag);
						function.onCallBack(GsonUtil.create().toJson(response));
                          }
                      }else{
                    	  returnFailtureResult(function, 2, "data is not valid");
                      }
                }
				 
			}
			
			@Override
			public String[] permission() {
				return null;
			}
		});
    	
    }
    
    /**
     * 个人信息    showUserInfoById
     * @param appView
     */
    public void gotoPersonalDetail(BridgeWebView appView,final Context context){
    	appView.registerHandler("showUserInfoById", new BridgeHandler() {
    		
    		
			
			@Override
			public void handler(String data, final CallBackFunction function) {
				 if (TextUtils.isEmpty(data)) {
					 returnFailtureResult(function, 1, "data is null");
               } else{
            		   ShowUserInfoBean bean = GsonUtil.create().fromJson(data, ShowUserInfoBean.class);
                       if (bean != null) {
                    	  // A bean without a userID is answered with code 2. Otherwise the contact
                    	  // manager opens the user detail screen, and code 0 goes back with no
                    	  // obj.
                    	  if (TextUtils.isEmpty(bean.getUserID())) {
                    		  returnFailtureResult(function, 2, "userId is null");
                          }else{
                        	  ContactManager.getIntance().getContactCI().startUserDetailActivity(context, bean.getUserID(), "返回");
                        	  JSApiResponse  response = new JSApiResponse();
                        	  response.code = 0;
                        	  function.onCallBack(GsonUtil.create().toJson(response));
                          }
                       }else{
                    	   returnFailtureResult(function, 2, "data is not valid");
                       }
               }
			}
			
			@Override
			public String[] permission() {
				return null;
			}
		});
    	
    }
    
    /**
     * 获取托管平台信息
     * @param appView
     */
    public void getPlatformInfo(BridgeWebView appView,final Context context){
    	appView.registerHandler("parkPlatformInfo", new BridgeHandler() {
			
			@Override
			public void handler(String data, final CallBackFunction function) {
				JSApiResponse  response = new JSApiResponse();
          	  response.code = 0;
          	  // The platform info stored by SPBindTenant is returned as obj without any check;
          	  // code is always 0.
          	  response.obj = SPBindTenant.BindTenantSP.getInstance(context).getPlatformInfo();
          	  function.onCallBack(GsonUtil.create().toJson(response));
       }
			
			
			@Override
			public String[] permission() {
				return null;
			}
		});
    	
    }
    
    /**
     * wifi自动认证
     * @param appView
     */
    public void wifiAuth(BridgeWebView appView,final Context context){
    	appView.registerHandler("wifiAuth", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				final WifiAuth wifiAuth = new WifiAuth(context);
				// When isSSIDS is true, authentication runs on a new thread with the stored user
				// name, and the result comes back on the UI thread through runOnUiThread, which
				// needs an Activity context. Otherwise the scanned Wi-Fi list is sent at once with
				// code -1.
				if (wifiAuth.isSSIDS()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String username  =OwnShareUtil.getInstance(context).getUserName();
							final WebUtil.WebResponse webResponse = wifiAuth.authWifi(username);
							//返回认证结果
							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									JSApiResponse  response = new JSApiResponse();
									response.code = 0;
									response.obj = webResponse;
									function.onCallBack(GsonUtil.create().toJson(response));
								}
							});
						}
					}).start();
				} else {
					//返回扫描到的wifi列表
					JSApiResponse  response = new JSApiResponse();
			    	response.code = -1;
					List<ScanResult> list = wifiAuth.getListScanWifiResult();
					response.obj = list;
					function.onCallBack(GsonUtil.create().toJson(response));
				}
			}
			
			@Override
			public String[] permission() {
				return null;
			}
		});
    }
    
    /**
     * 跳转到系统的wifi设置界面
     * @param appView
     */
    public void gotoWiFiSetting(BridgeWebView appView,final Context context){
    	appView.registerHandler("gotoWiFiSetting", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				// Opens the system Wi-Fi settings screen; no callback is sent.
				Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				context.startActivity(wifiSettingsIntent);
			}
			
			@Override
			public String[] permission() {
				return null;
			}
		});
    	
    }
    
    /**
     * 本地存储
     * @param appView
     */
    public void sharePerence(BridgeWebView appView,final Context context){
    	appView.registerHandler("sharePerence", new BridgeHandler() {
			
			@Override
			public void handler(String data, final CallBackFunction function) {
				 if (TextUtils.isEmpty(data)) {
					 returnFailtureResult(function, 1, "data is null");
               } else{
            		   SharePerenceBean bean = GsonUtil.create().fromJson(data, SharePerenceBean.class);
                       if (bean != null) {
                    	  // A key is required for every opt except "clear". Values live in the
                    	  // private preference file "localData", which all callers of this handler
                    	  // share, and each write is committed synchronously before the reply.
                    	  if (TextUtils.isEmpty(bean.getKey())&&!"clear".equals(bean.getOpt())) {
                    		  returnFailtureResult(function, 2, "data is not valid");
                          }else{
                        	  //获取本地的sp相关
                     		   SharedPreferences mShare = context.getSharedPreferences("localData", 
                     				  Context.MODE_PRIVATE); 
                        	  //保存remove还是添加修改或者获取
                        	  if ("set".equals(bean.getOpt())) {
                        		  mShare.edit().putString(bean.getKey(), bean.getValue()).commit();
                        		  final JSApiResponse response = new JSApiResponse();
                                  response.code = 0;
                                  response.obj = "success";
                                  function.onCallBack(GsonUtil.create().toJson(response));
                        	  } else if ("remove".equals(bean.getOpt())) {
                        		  // "remove" stores an empty string under the key instead of
                        		  // deleting it. Since "get" also defaults to an empty string, a
                        		  // removed key and a key never set read the same.
                        		  mShare.edit().putString(bean.getKey(), "").commit();
                        		  final JSApiResponse response = new JSApiResponse();
                                  response.code = 0;
                                  response.obj = "success";
                                  function.onCallBack(GsonUtil.create().toJson(response));
                        	  } else if ("clear".equals(bean.getOpt())) {
                        		  // "clear" wipes every key in "localData", not just the one
                        		  // named.
                        		  mShare.edit().clear().commit();
                        		  final JSApiResponse response = new JSApiResponse();
                                  response.code = 0;
                                  response.obj = "success";
                                  function.onCallBack(GsonUtil.create().toJson(response));
                        	  } else if ("get".equals(bean.getOpt())) {
                        		  String result = mShare.getString(bean.getKey(), "");
                        		   final JSApiResponse response = new JSApiResponse();
                                   response.code = 0;
                                   response.obj = result;
                                   function.onCallBack(GsonUtil.create().toJson(response));
                        	  }else{
                        		  returnFailtureResult(function, 2, "data is not valid");
                        	  }
                          }
                       }else{
                    	   returnFailtureResult(function, 2, "data is not valid");
                       }
               }
    			
			}
			
			@Override
			public String[] permission() {
				return null;
			}
		});
    	
    }
    
    /**
     * 获取请求基础地址，为空时从本地存储读取
     * @param context
     */
    public String getRequestUrl(Context context){
    	// The static UcManager.REQUEST_BASE_URL acts as a cache: when it is null or empty it is
    	// loaded from local storage under "FilePath" and "url"; once set, it is returned without
    	// reading storage again.
    	if(TextUtils.isEmpty(UcManager.REQUEST_BASE_URL)){
        	UcManager.REQUEST_BASE_URL = SharedUtil.getString(context, "FilePath", "url");
        }
    	return UcManager.REQUEST_BASE_URL;
    }
    
    /**
	 * 返回调用失败的结果
	 * 
	 * @param function
	 *            JS回调方法
	 * @param code
	 *            返回码
	 * @param result
	 *            返回消息
	 * @return void
	 */
	private void returnFailtureResult(CallBackFunction function, int code, String result) {
		// Every failure reply has the same shape, a numeric code with a message string in obj.
		JSApiResponse response = new JSApiResponse();
		response.code = code;
		response.obj = result;
		function.onCallBack(GsonUtil.create().toJson(response));
	}

	/**
	 * 返回空数据调用失败的结果
	 * 
	 * @param function
	 *            JS回调方法
	 * @return void
	 */
	private void returnFailtureNullResult(CallBackFunction function){
		// Code 1 with "data is null" marks empty input.
		returnFailtureResult(function, 1, "data is null");
	}
	
	/**
	 * 返回当前数据无效的失败结果
	 * 
	 * @param function
	 *            JS回调方法
	 * @return void
	 */
	private void returnFailtureValidResult(CallBackFunction function){
		// Code 2 with "data is not valid" marks input that did not parse or lacks a usable value.
		returnFailtureResult(function, 2, "data is not valid");
	}
    /**
     * 设置html的页面到 原生的intent中
     */
   public static void setUrl2Intent(NSMeapRMADEAppManager appManger,NSMeapIntent bean,String appKey) {
        // Looks up the light app by app key and scans its html pages in order. The first page with
        // an action whose name equals the intent's action has its name set on the intent, and the
        // scan stops. With no app, no pages or no match, the intent is left unchanged. Example:
        // page A with action "view" and page B with "edit", intent action "edit", gives html "B".
        NSMeapLightApp lightApp = appManger.findByAppKey(appKey);
        if (lightApp != null) {
            List<NSMeapHtml> htmls = lightApp.getHtmls();

            if (htmls != null && htmls.size() > 0) {
                for (NSMeapHtml html : htmls) {
                    if (html.actions != null && html.actions.size() > 0) {
                        for (NSMeapAction action : html.actions) {
                            if (action.getName().equals(bean.getAction())) {
                                bean.setHtml(html.getName());
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
}
