/*
 * Parses scanned QR text and opens what it points to. isRMADScanURL checks for the SCAN_URL
 * prefix, maps the short path prefix after it to a type code and strips it. ScanResponse then
 * splits the rest at the first colon into an optional tenant id and an id.
 * startActivityByScanResponse dispatches on the code, falling back to a web view. getScanUrl
 * builds strings in the same shape, so its output parses back into the same type, tenant and id.
 */
package com.alritro.nest.qrcode.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.secert.MD5;
import com.alritro.nest.AppManager;
import com.alritro.nest.contacts.external.ContactManager;
import com.alritro.nest.document.external.DocumentManager;
import com.alritro.nest.home.activity.MainWebViewActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.external.MarketManager;
import com.alritro.nest.market.service.ServiceUIGuard;
import com.alritro.nest.message.external.MessageManager;
import com.alritro.nest.qrcode.IERCodeManager;

import java.io.File;

/**
 * 
 * 解析二维码的实用类
 *
 */
public class ScanExpenUtils {
	
	
	public static final String SCAN_URL = "http://qr.example";
	
	/**
	 * Type codes held in ScanResponse.code; any code without its own case in
	 * startActivityByScanResponse, such as OUT_CODE, UNKOWN_CODE or ERROR_CODE, goes to the web
	 * view.
	 */
	public static final int UNKOWN_CODE  = 10000;
	public static final int ERROR_CODE   = -1;
	public static final int OUT_CODE     = 1000;
	public static final int QREAD_CODE   = 200;
	public static final int APP_CODE     = 100;
	public static final int TEST_CODE    = 900;
	public static final int CANTACT_CODE = 800;
	public static final int PLUGIN_CODE  = 700;
	public static final int GOV_CODE     = 300;
	public static final int WORD_CODE    = 400;
	public static final int MESSAGE_CODE = 500;
	public static final int NEWS_CODE = 600;
	
	
	public static final String SCAN_QREAD = "/q";//二维码
	
	public static final String SCAN_APP = "/a";//应用

	public static final String SCAN_CANTACT = "/c";// 联系人详情
	
	public static final String SCAN_GOV = "/g";
	
	public static final String SCAN_PLUGIN = "/p";//  插件
	
	public static final String SCAN_WORD = "/w";//  文档
	
	public static final String SCAN_MESSAGE = "/m";//  通知
	
	public static final String SCAN_NEWS = "/n";//  消息详情

	public static final String SCAN_TEST = "/t";// 调试包
	
	/**
	 * Minimum length after SCAN_URL: a two-character prefix plus its slash.
	 */
	public static final int SCANLENGTH = 3;
	
	
	public static ScanExpenUtils.ScanResponse isRMADScanURL(String str) {
		ScanExpenUtils.ScanResponse response  ;
		if(TextUtils.isEmpty(str)){
			response = new ScanExpenUtils.ScanResponse(ERROR_CODE,"str is null" );
		}else if(str.startsWith(SCAN_URL)){
			String param = str.substring(SCAN_URL.length());
			// A shorter param such as "/q" is reported as OUT_CODE, while exactly three characters
			// like "/q/" yields an empty payload.
			if (param.length() < SCANLENGTH) {
				response = new ScanExpenUtils.ScanResponse(OUT_CODE,"str is error" );
			} else {
				// Prefixes are tested with startsWith in this order; the first match wins, and the
				// character after it is skipped whatever it is.
				if (param.startsWith(SCAN_QREAD)) {
					response = new ScanExpenUtils.ScanResponse(QREAD_CODE,param.substring(SCAN_QREAD.length() + 1) );
				}else if (param.startsWith(SCAN_APP)) {
					response = new ScanExpenUtils.ScanResponse(APP_CODE,param.substring(SCAN_APP.length() + 1) );
				}else if (param.startsWith(SCAN_CANTACT)) {
					response = new ScanExpenUtils.ScanResponse(CANTACT_CODE,param.substring(SCAN_CANTACT.length() + 1) );
				}else if (param.startsWith(SCAN_GOV)) {
					response = new ScanExpenUtils.ScanResponse(GOV_CODE,param.substring(SCAN_GOV.length() + 1) );
				}else if (param.startsWith(SCAN_PLUGIN)) {
					response = new ScanExpenUtils.ScanResponse(PLUGIN_CODE,param.substring(SCAN_PLUGIN.length() + 1) );
				}else if (param.startsWith(SCAN_WORD)) {
					response = new ScanExpenUtils.ScanResponse(WORD_CODE,param.substring(SCAN_WORD.length() + 1) );
				}else if (param.startsWith(SCAN_MESSAGE)) {
					response = new ScanExpenUtils.ScanResponse(MESSAGE_CODE,param.substring(SCAN_MESSAGE.length() + 1) );
				}else if (param.startsWith(SCAN_NEWS)) {
					response = new ScanExpenUtils.ScanResponse(NEWS_CODE,param.substring(SCAN_NEWS.length() + 1) );
				}else if (param.startsWith(SCAN_TEST)) {
					response = new ScanExpenUtils.ScanResponse(TEST_CODE,param.substring(SCAN_TEST.length() + 1) );
				}else{
					// An unrecognised prefix keeps the whole param, leading slash included, and
					// still goes through the colon split.
					response = new ScanExpenUtils.ScanResponse(UNKOWN_CODE,param );
				}
			}
		}else{
			// Text without SCAN_URL is passed on whole; OUT_CODE keeps ScanResponse from splitting
			// it, so a plain URL with a colon stays intact.
			response = new ScanExpenUtils.ScanResponse(OUT_CODE,str );
		}
		return response;
	}
	

	public static void startActivityByScanResponse(Activity activity,ScanExpenUtils.ScanResponse respose,String from){
		NSMeapLogger.d("respose.code:"+respose.code+",respose.obj:"+respose.obj);
			switch (respose.code) {
			case QREAD_CODE:
			
				IERCodeManager.getIntance().getIERCodeCI().startERcodeScanActivity(activity, from);
				break;
			case APP_CODE:
				MarketManager.getInstance().getMarketCI().openAppFromQR(activity, respose.obj, from);
				break;
			case CANTACT_CODE:
				ContactManager.getIntance().getContactCI().startUserDetailActivity(activity, respose.obj, from);
				break;
			case GOV_CODE:
				Intent intent = new Intent(activity, MainActivity.class);
				intent.putExtra("id",respose.obj);
				AppManager.getAppManager().startActivity(activity, intent, from);
				break;
			case PLUGIN_CODE:

				break;
			case WORD_CODE:
				// Only this case passes tenantId on; the others use just obj.
				DocumentManager.getInstance().getIDocumentCI().startDocumentDownloadSingleActivity(activity, respose.tenantId, respose.obj, from);
				
				break;
			case MESSAGE_CODE:
				MessageManager.getInstance().getMessageCI().startNoticePage(activity, respose.obj, from);
				break;
			case NEWS_CODE:
				MessageManager.getInstance().getMessageCI().startMessageDetailActivity(activity, respose.obj, from);
				break;	
			case TEST_CODE:
				AppBean mAppBean = new AppBean();
				// obj is a download URL here; its MD5 hash serves as app key, app name and file
				// name under the default download folder, and the activity finishes once the
				// download starts.
				String appKey = MD5.MD5Hashing(respose.obj);
				mAppBean.setAppKey(appKey);
				mAppBean.setAppName(appKey);
				mAppBean.setAppTypeName("调试应用");
				mAppBean.setTechnologyType("4");
				ServiceUIGuard.getImpl().startDownLoadByUrl(activity, respose.obj, FilePathUtil
						.getDefaultDownLoadPath(activity) + File.separator + mAppBean.getAppKey(), mAppBean);
				activity.finish();
				break;	
			default:
				// obj is opened as a URL; if starting the web view throws, obj is shown in a toast
				// instead.
				try {
					Intent jumpToWebViewIntent = new Intent(activity,
							MainWebViewActivity.class);
					jumpToWebViewIntent.putExtra("url", respose.obj);
					AppManager.getAppManager().startActivity(activity, jumpToWebViewIntent, "");
				} catch (Exception e){
					e.printStackTrace();
					NSMeapToast.showToast(activity, respose.obj.toString());
				}
				break;
			}
		
			
	}
	
	
	

	public static class ScanResponse {
		public int code;
		public String tenantId;
		public String obj;

		
		public ScanResponse(int code, String obj) {
			this.code = code;
			if(obj!=null){
			// Limit 2 cuts only at the first colon, so "t1:42:x" gives tenant "t1" and id "42:x";
			// without a colon tenantId is null and obj is the whole text. A null obj leaves both
			// fields null.
			String[] strs = code == OUT_CODE ? new String[] { obj } : obj.split(":", 2);
			if(strs.length>1){
				this.tenantId = strs[0];
				this.obj = strs[1];
			}else{
				this.tenantId = null;
				this.obj = strs[0];
			}
			
			}
		}
	}
	
	/**
	 * getScanUrl(SCAN_APP, "t1", "42") gives SCAN_URL + "/a/t1:42"; with an empty tenant it gives
	 * SCAN_URL + "/a/42".
	 */
	public static String getScanUrl(String type,String tenantId,String id){
		StringBuffer buff = new StringBuffer(SCAN_URL);
		buff.append(type).append("/");
		if(TextUtils.isEmpty(tenantId)){
			buff.append(id);
		}else{
			buff.append(tenantId).append(":").append(id);
		}
		return buff.toString();
	}

}
