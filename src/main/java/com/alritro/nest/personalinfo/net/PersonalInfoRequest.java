/*
 * Builds and sends the request that saves a user's profile, then reports the result to a caller's
 * Handler. saveUserInfo creates a request whose header names the editUser method. It fills the
 * body from the OwnShareUtil getters, the token and the extension map, then issues the request
 * through NSMeapHttpClient.get. The anonymous HttpResponseHandler turns each callback into one
 * message: MSG_SAVE_USER_INFO_SUCCESS carrying the response object, or MSG_SAVE_USER_INFO_FAILURE
 * carrying the exception. If building or sending throws, the exception is only printed and the
 * handler gets no message.
 */
package com.alritro.nest.personalinfo.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.GsonUtil;
import com.alritro.util.HttpResponseHandler;
import com.alritro.util.OwnShareUtil;

import java.util.Map;

import org.apache.http.Header;

public class PersonalInfoRequest extends BasePortalHttpRequest {

	/**
	 * Values for Message.what sent to the caller's handler; callers switch on these to tell
	 * success from failure.
	 */
	public static final int MSG_SAVE_USER_INFO_SUCCESS = 1;
	public static final int MSG_SAVE_USER_INFO_FAILURE = 2;


	/**
	 * Private, so requests are created only inside saveUserInfo; the interface and method names go
	 * into the header before any body parameters are added.
	 */
	private PersonalInfoRequest(Context context, String interfaceName, String methodName) {
		super(context);
		getHead().setInteface(interfaceName).setMethod(methodName);
	}

	/**
	 * request save user info
	 * @param context 上下文
	 * @param handler  {@link Handler}
	 * @param ownShareUtil 个人信息对象
	 */
	public static void saveUserInfo(Context context, final Handler handler,
									final OwnShareUtil ownShareUtil,
	                                String fileName, Map<String, String> map, String token) {

		try {
			/* 填充参数列表 */
			BasePortalHttpRequest request = new PersonalInfoRequest(context
				, UcManager.INTERFACE, "editUser");
			request.getBody().putParameter("agencyCode", NSIMService.getInstance(context).getCompanyId())//客户编码
				.putParameter("realName", ownShareUtil.getUserName())//姓名
				.putParameter("userSex", ownShareUtil.getUserSex())//性别
				.putParameter("userMobile", StringEndpoint.get(ownShareUtil.getUserPhone()))//手机号码
					.putParameter("userEmail", StringEndpoint.get(ownShareUtil.getUserEmail()))//邮箱
				.putParameter("userPhone", StringEndpoint.get(ownShareUtil.getUserLandLinePhone()))//固定电话：可为空
				.putParameter("personSign", StringEndpoint.get(ownShareUtil.getUserPersonSign()))//签名(备注)：可为空
				.putParameter("maxUserHead", StringEndpoint.get(ownShareUtil.getUserPhoto()))
				.putParameter("accessToken", StringEndpoint.get(token))
			;
			String maxPhto = ownShareUtil.getUserPhoto();
			// minUserHead is added only when fileName is non-empty and contains a dot; otherwise
			// the parameter is left out of the body.
			if (!TextUtils.isEmpty(fileName) && fileName.contains(".")){
				//从文件名中截取出扩展名
				String fileExt = null;
				try {
					// Takes the text after the last dot, so "a.b.png" gives "png".
					fileExt = fileName.substring(fileName.lastIndexOf(".") + 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String portalPhoto;
				// With photo "p1" and extension "png" the small head value becomes "p1|!png"; if
				// either is null, the photo value is sent unchanged.
				if (maxPhto != null && fileExt != null) {
					portalPhoto = maxPhto + "|!" + fileExt;
				} else {
					portalPhoto = maxPhto;
				}
				request.getBody().putParameter("minUserHead", StringEndpoint.get(portalPhoto));//小头像路径
			}

			request.getBody().putParameter("userQualification", StringEndpoint.get(ownShareUtil.getUserDegree()))//学历
					.putParameter("userSchool", StringEndpoint.get(ownShareUtil.getUserSchool()))//毕业院校
					.putParameter("userNativePlace", StringEndpoint.get(ownShareUtil.getUserNativePlace()))//籍贯
					.putParameter("userInterest", StringEndpoint.get(ownShareUtil.getUserInterest()))//兴趣爱好
					.putParameter("userExtensions", GsonUtil.create().toJson(map))//扩展属性
			;
			NSMeapHttpClient client = new NSMeapHttpClient(context);
			final HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(request, context) {

				@Override
				protected void onSuccess(int responseKind, Header[] headers,
				                         Object responseObject) {
					super.onSuccess(responseKind, headers, responseObject);
					NSMeapLogger.d("\nresponseKind :: " + responseKind);;

					// Posting through the Handler hands the result to the Handler's own looper
					// thread; obj holds the raw response object.
					Message message = handler.obtainMessage();
					message.what = MSG_SAVE_USER_INFO_SUCCESS;
					message.obj = responseObject;
					handler.sendMessage(message);
				}

				@Override
				public void onFailure(Exception error, String checkCode) {
					super.onFailure(error, checkCode);
					NSMeapLogger.d("\nerror :: " + error + "\ncontent :: " + checkCode);

					Message message = handler.obtainMessage();
					message.what = MSG_SAVE_USER_INFO_FAILURE;
					// The failure message carries the exception itself in obj, not the checkCode
					// string.
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			/* 联网 */
			client.get(request, dataBeanHttpResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
