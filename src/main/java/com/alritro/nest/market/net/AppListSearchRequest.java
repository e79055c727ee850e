/*
 * Builds findAppList-style queries in two forms: a paged search by app name, and a lookup by
 * appKey that calls getApp for QR opens and findAppList otherwise. Both getSearchResult overloads
 * send a GET and report to the Handler with MSG_SEARCH_SUCCESS and the response object, or
 * MSG_SEARCH_FAILURE and the exception. Neither overload sets arg1.
 */
package com.alritro.nest.market.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 搜索请求
 *
 */
public class AppListSearchRequest extends BasePortalHttpRequest{

	private static final long serialVersionUID = 8870309988752794014L;

	public static final int MSG_SEARCH_SUCCESS = 0x64;

	public static final int MSG_SEARCH_FAILURE = 0x65;
	
	private AppListSearchRequest(Context context,String appName,int offset,int maxLength) {
		super(context);
		
		 
		 // Unlike AppListRequest, the device id is set in the head, and paramMap carries no
		 // platformId, only the top-level one the base request adds.
		 getHead().setDeviceId(AppUtil.getDeviceId(context)).setInteface("com.alritro.meap.api.app.service.IAppApiService").setMethod("findAppList");
		String paramString="\"LI_platformType\":\"2\"";
		// JSONObject.quote escapes the name and wraps it in quotes, so the input ab"c becomes
		// "ab\"c" inside paramMap.
		paramString+=",\"LI_appName\":"+JSONObject.quote(appName);
		getBody().putParameter("offset", offset).putParameter("maxLength", maxLength).putParameter("paramMap", "{"+paramString+"}");
	}

	public static void getSearchResult(final Handler handler,Context context,String appName,int offset,int maxLength){
		try {
			BasePortalHttpRequest testRequest=new AppListSearchRequest(context, appName, offset, maxLength);
			NSMeapHttpClient client=new NSMeapHttpClient(context);
			
			HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(testRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object reponseObject) {
					super.onSuccess(responseKind, headers, reponseObject);
				    Message message = handler.obtainMessage();
			        message.what=MSG_SEARCH_SUCCESS;
			        message.obj=reponseObject;
			        NSMeapLogger.i("message :: "+message);
			        handler.sendMessage(message);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message message = handler.obtainMessage();
					message.what=MSG_SEARCH_FAILURE;
					message.obj=error;
					NSMeapLogger.e("message :: "+message);
					handler.sendMessage(message);
				}
				
			};
			client.get(testRequest, dataBeanHttpResponseHandler );  //调用自定义响应处理类
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Looks up an app by its key, via getApp when opened from a QR code.
	 * @param context
	 * @param appKey
	 * @param isQR
	 */
	private AppListSearchRequest(Context context,String appKey,boolean isQR) {
		super(context);
		getHead().setDeviceId(AppUtil.getDeviceId(context)).setInteface("com.alritro.meap.api.app.service.IAppApiService");
		// isQR only chooses the server method. The paramMap is identical for both methods.
		if (isQR) {
		    getHead().setMethod("getApp");
		} else {
		    getHead().setMethod("findAppList");
		}
		String paramString="\"LI_platformType\":\"2\"";
		paramString+=",\"appKey\":"+JSONObject.quote(appKey);
		// The lookup uses a fixed page of offset 0 with at most 100 results.
		getBody().putParameter("offset", 0).putParameter("maxLength", 100).putParameter("paramMap", "{"+paramString+"}");
	}

	/**
	 * @param handler
	 * @param context
	 * @param appKey
	 * @param isQR
	 */
	public static void getSearchResult(final Handler handler,Context context,String appKey,boolean isQR){
		// Same handler wiring as the name search. Only the request built differs.
		try {
			BasePortalHttpRequest testRequest=new AppListSearchRequest(context, appKey, isQR);
			NSMeapHttpClient client=new NSMeapHttpClient(context);
			
			HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(testRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object reponseObject) {
					super.onSuccess(responseKind, headers, reponseObject);
				    Message message = handler.obtainMessage();
			        message.what=MSG_SEARCH_SUCCESS;
			        message.obj=reponseObject;
			        NSMeapLogger.i("message :: "+message);
			        handler.sendMessage(message);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message message = handler.obtainMessage();
					message.what=MSG_SEARCH_FAILURE;
					message.obj=error;
					NSMeapLogger.e("message :: "+message);
					handler.sendMessage(message);
				}
				
			};
			client.get(testRequest, dataBeanHttpResponseHandler );  //调用自定义响应处理类
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
