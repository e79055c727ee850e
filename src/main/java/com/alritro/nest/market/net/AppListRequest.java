/*
 * Requests a page of apps from findAppList, filtered by category, recommended flag and the bound
 * tenant's platformId. The result goes to a Handler as MSG_APPLIST_SUCCESS with the response
 * object, or MSG_APPLIST_FAILURE with the exception, and the caller's index is carried in arg1.
 * The constructor assembles paramMap as a hand-built JSON object string. getAppListRequest then
 * picks the force and offline flags and starts a GET.
 */
package com.alritro.nest.market.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

public class AppListRequest extends BasePortalHttpRequest{

	private static final long serialVersionUID = 8870309988752794014L;

	public static final int MSG_APPLIST_SUCCESS = 0x67;
	
	public static final int MSG_APPLIST_FAILURE = 0x68;
	
	public static final String FIND_APP_LIST="findAppList";
	
	private AppListRequest(Activity context,String parentType,String isHot,int offset,int maxLength) {
		super(context);
		
		getHead().setInteface("com.alritro.meap.api.app.service.IAppApiService").setMethod("findAppList");
		
		String paramString="\"LI_platformType\":\"2\"";
		// parentType must be non-null because equals is called on it. Empty or "all" means no
		// category filter. For example, "12" appends ,"appCategory.id":"12".
		if(!parentType.equals("")&&!"all".equals(parentType)){
			paramString+=",\"appCategory.id\":\""+parentType+"\"";
		}
		// isHot is inserted without quotes, so it must already be a JSON literal. For example,
		// true gives ,"isRecommand":true.
		if(!TextUtils.isEmpty(isHot)){
			paramString+=",\"isRecommand\":" + isHot + "";
		}
		String platformId = "";
		platformId = SPBindTenant.BindTenantSP.getInstance(context).getBindTenantplatformId();
		// platformId is quoted here inside paramMap. The base constructor also puts it in the body
		// as a separate parameter.
		paramString+=",\"platformId\":\"" + platformId + "\"";
		getBody().putParameter("offset", offset).putParameter("maxLength", maxLength).putParameter("paramMap", "{"+paramString+"}");
	}

	public static void getAppListRequest(final Handler handler, Activity context,final int index,String parentType,String isHot,int offset,int maxLength,boolean forceRequest){
		try {
		    BasePortalHttpRequest appListRequest = new AppListRequest(context, parentType, isHot, offset, maxLength);
			// Only the non-forced path turns on responseOffLine. The forced path leaves it as the
			// base request set it.
			if(forceRequest){
				appListRequest.setForce(true);
			}else{
				appListRequest.setForce(false);
				appListRequest.setResponseOffLine(true);
			}
			NSMeapHttpClient client = new NSMeapHttpClient(context);
			HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(appListRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object reponseObject) {
					super.onSuccess(responseKind, headers, reponseObject);
					NSMeapLogger.d("responseKind :: "+responseKind);			
				    Message message = handler.obtainMessage();
			        message.what=MSG_APPLIST_SUCCESS;
			        message.obj=reponseObject;
			        // arg1 carries the caller's index so the handler can match the response to the
			        // list it was requested for.
			        message.arg1 = index;
			        handler.sendMessage(message);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: "+error);
					NSMeapLogger.d("content :: "+content);
					Message message = handler.obtainMessage();
					message.what=MSG_APPLIST_FAILURE;
					message.obj=error;
			        message.arg1 = index;
					handler.sendMessage(message);
				}
			};
			client.get(appListRequest, dataBeanHttpResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
