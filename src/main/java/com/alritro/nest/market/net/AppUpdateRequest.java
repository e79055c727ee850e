/*
 * Checks installed apps for newer versions by POSTing checkAppVersionList with one JSON entry per
 * AppBean. The response or exception is reported to a Handler. The instance keeps only the
 * Context. checkVersion builds a separate request from NSMeapHttpRequest.get() and adds the
 * ssoTicket itself.
 */
package com.alritro.nest.market.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.util.HttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检查应用版本更新请求
 * 
 *
 */
public class AppUpdateRequest extends BasePortalHttpRequest{

	/**
	 * Context used for the ticket lookup, the HTTP client and the response handler.
	 */
	private final Context mContext;
	public static final int MSG_NEW_VERSION_SUCCESS = 0x64;
	
	public static final int MSG_NEW_VERSION_FAILURE = 0x65;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public AppUpdateRequest(Context context) {
		super(context);
		this.mContext = context;

	}

	/**
	 * Unlike the other requests, errors while building the JSON or sending propagate to the caller
	 * instead of being caught here.
	 */
	public void checkVersion(final Handler handler, List<AppBean> listAppBeans) throws Exception{
		NSMeapHttpRequest request = NSMeapHttpRequest.get();
		request.setForce(true);
		request.getHead().setInteface("com.alritro.meap.api.app.service.IAppApiService").setMethod("checkAppVersionList");
		String ssoTicket = NSIMService.getInstance(mContext).getSSoTicket();
		request.getBody().putParameter("ssoTicket", ssoTicket);
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray=new JSONArray();
		// Each entry carries appKey and versionNumber from the bean, plus fixed platformType 1 and
		// version 1. For one bean the payload is
		// {"Array":[{"appKey":..,"platformType":1,"version":1,"versionNumber":..}]}, and an empty
		// list sends {"Array":[]}.
		for (AppBean appBean : listAppBeans) {
			JSONObject appJson = new JSONObject();
			appJson.put("appKey", appBean.getAppKey());
			appJson.put("platformType", 1);
			appJson.put("version", 1);
			appJson.put("versionNumber", appBean.getAppVersion());
			jsonArray.put(appJson);
		}
		jsonObject.put("Array", jsonArray);
		request.getBody().putParameter("array", jsonObject.toString());
		NSMeapHttpClient client = new NSMeapHttpClient(mContext);
		HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(request, mContext) {
			@Override
			protected void onSuccess(int responseKind, Header[] headers, Object reponseObject) {
				super.onSuccess(responseKind, headers, reponseObject);
				// These messages leave arg1 unset. obj is the raw response on success or the
				// exception on failure.
				final Message message = new Message();
				message.what = MSG_NEW_VERSION_SUCCESS;
				message.obj = reponseObject;
				NSMeapLogger.i("返回成功MESSAGE信息：" + message.toString());
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(Exception error, String content) {
				super.onFailure(error, content);
				final Message message = new Message();
				message.what = MSG_NEW_VERSION_FAILURE;
				message.obj = error;
				NSMeapLogger.e("返回失败MESSAGE信息：" + message.toString());
				handler.sendMessage(message);
			}
		};
		client.post(request, dataBeanHttpResponseHandler);
	}
}
