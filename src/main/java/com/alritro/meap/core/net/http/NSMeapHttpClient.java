package com.alritro.meap.core.net.http;

import android.content.Context;
import android.os.Message;

import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;

import org.apache.http.Header;

/**
 * MEAP 服务的调用入口：post / get 在后台线程发送，结果交给回调；SyncPost 在当前线程发送并返回结果消息。
 */
public class NSMeapHttpClient extends NSMeapAsyncHttpClient {

	/** SyncPost 成功时消息的 what，obj 为回调收到的结果 */
	public static final int SYNC_SUCCESS = 200;
	/** SyncPost 失败时消息的 what，obj 为异常 */
	public static final int SYNC_FAILURE = 505;

	public NSMeapHttpClient(Context context) {
		super(context);
	}

	public void post(NSMeapHttpRequest request, NSMeapAsyncHttpResponseHandler handler) {
		sendRequest(request, handler, false);
	}

	public void get(NSMeapHttpRequest request, NSMeapAsyncHttpResponseHandler handler) {
		sendRequest(request, handler, true);
	}

	public Message SyncPost(NSMeapHttpRequest request) {
		// Runs on the calling thread, and Android refuses network access from the main thread.
		final Message result = new Message();
		NSMeapDataBeanHttpResponseHandler handler = new NSMeapDataBeanHttpResponseHandler(request, context) {
			@Override
			protected void onSuccess(int responseKind, Header[] headers, Object object) {
				result.what = SYNC_SUCCESS;
				result.arg1 = responseKind;
				result.obj = object;
			}

			@Override
			public void onFailure(Exception error, String content) {
				result.what = SYNC_FAILURE;
				result.obj = error;
			}
		};
		// With no Handler, every callback runs inside execute, so result is filled before it is
		// returned.
		handler.responseHandler = null;
		execute(request, handler, false);
		return result;
	}
}
