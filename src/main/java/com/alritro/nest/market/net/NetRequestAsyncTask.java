package com.alritro.nest.market.net;

import android.content.Context;

import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * Sends one portal request and hands the reply to an AfterCallOperation: success with the
 * NSMeapHttpResponse, failed with the exception and the error text.
 */
public class NetRequestAsyncTask {

	public interface AfterCallOperation {
		void success(Object response);

		void failed(Exception e, String message);
	}

	private final Context context;
	private final NSMeapHttpRequest request;
	private final AfterCallOperation operation;

	public NetRequestAsyncTask(Context context, NSMeapHttpRequest request, AfterCallOperation operation) {
		this.context = context;
		this.request = request;
		this.operation = operation;
	}

	public void execute() {
		try {
			NSMeapHttpClient client = new NSMeapHttpClient(context);
			client.post(request, new HttpResponseHandler(request, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					operation.success(result);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					operation.failed(error, content);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			operation.failed(e, e.getMessage());
		}
	}
}
