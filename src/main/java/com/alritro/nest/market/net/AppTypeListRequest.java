/*
 * Requests the app category list through findAppCategoryList, using only the body parameters the
 * base request adds. It reports to a Handler with MSG_GET_APPTYPELIST_SUCCESS and the raw
 * response, or MSG_GET_APPTYPELIST_FAILURE and the exception. isForce false turns force off and
 * enables the offline response flag, mirroring AppListRequest.
 */
package com.alritro.nest.market.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * 获取服务号下应用类型列表请求类
 * 
 *
 */
public class AppTypeListRequest extends BasePortalHttpRequest{
	
	private static final long serialVersionUID = 8870309988752794014L;

	public static final int MSG_GET_APPTYPELIST_SUCCESS = 0x7d1;
	
	public static final int MSG_GET_APPTYPELIST_FAILURE = 0x7d2;
	
	/**
	 * 构造函数
	 * @param context
	 */
	private AppTypeListRequest(Context context) {
		super(context);
		getHead().setDeviceId(AppUtil.getDeviceId(context)).setInteface("com.alritro.meap.api.app.service.IAppApiService").setMethod("findAppCategoryList");
	}

	/**
	 * 请求方法
	 * @param handler
	 * @param context
	 * @param isForce
	 */
	public static void getRequestAppTypes(final Handler handler, Context context,boolean isForce){
		try {
			BasePortalHttpRequest appTypeListRequest = new AppTypeListRequest(context);
			if(isForce){
				appTypeListRequest.setForce(true);
			}else{
				appTypeListRequest.setForce(false);
				appTypeListRequest.setResponseOffLine(true);
			}
			NSMeapHttpClient client = new NSMeapHttpClient(context);
			HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(appTypeListRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object reponseObject) {
					super.onSuccess(responseKind, headers, reponseObject);
				    Message message = handler.obtainMessage();
			        message.what=MSG_GET_APPTYPELIST_SUCCESS;
			        // The raw response object is passed on as is, and parsing is left to the
			        // handler.
			        message.obj=reponseObject;
			        handler.sendMessage(message);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message message = handler.obtainMessage();
					message.what=MSG_GET_APPTYPELIST_FAILURE;
					message.obj=error;
					handler.sendMessage(message);
				}
				
			};
			client.get(appTypeListRequest, dataBeanHttpResponseHandler );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
