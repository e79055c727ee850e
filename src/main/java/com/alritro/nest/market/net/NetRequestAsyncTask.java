package com.alritro.nest.market.net;

import android.content.Context;
import android.os.Handler;

import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapLogger;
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
	/**
	 * False by default, so execute() sends by POST unless the task is started through get().
	 */
	private boolean get;

	public NetRequestAsyncTask(Context context, NSMeapHttpRequest request, AfterCallOperation operation) {
		this.context = context;
		this.request = request;
		this.operation = operation;
	}

	/**
	 * Sends the request by GET; its reply reaches the handler as message success (the response)
	 * or failure (the exception).
	 */
	public static void get(Context context, NSMeapHttpRequest request, final Handler handler,
			final int success, final int failure) {
		// Each message carries the response or the exception as obj. The error text is only
		// logged.
		NetRequestAsyncTask task = new NetRequestAsyncTask(context, request, new AfterCallOperation() {
			@Override
			public void success(Object response) {
				handler.sendMessage(handler.obtainMessage(success, response));
			}

			@Override
			public void failed(Exception e, String message) {
				NSMeapLogger.d("error :: " + e + "\n" + "content :: " + message);
				handler.sendMessage(handler.obtainMessage(failure, e));
			}
		});
		// Must be set before execute so the request goes by GET.
		task.get = true;
		task.execute();
	}

	public void execute() {
		try {
			NSMeapHttpClient client = new NSMeapHttpClient(context);
			HttpResponseHandler responseHandler = new HttpResponseHandler(request, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					// The base handler runs first, then the operation.
					super.onSuccess(responseKind, headers, result);
					operation.success(result);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					operation.failed(error, content);
				}
			};
			if (get) {
				client.get(request, responseHandler);
			} else {
				client.post(request, responseHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Errors while building or sending also reach failed, with the exception's message as
			// the text, which may be null.
			operation.failed(e, e.getMessage());
		}
	}
}
