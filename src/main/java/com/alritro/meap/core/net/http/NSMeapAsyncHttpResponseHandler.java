package com.alritro.meap.core.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * 请求的回调基类：后台线程把结果包成消息，交给创建者线程（有 Looper 时）处理。
 * 消息：0 进度、1 失败、2 开始、3 结束、4 成功。本类按文本交付结果。
 */
public class NSMeapAsyncHttpResponseHandler {

	protected static final int PROGRESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int START_MESSAGE = 2;
	protected static final int FINISH_MESSAGE = 3;
	protected static final int SUCCESS_MESSAGE = 4;

	protected NSMeapHttpRequest mRequest;
	protected Context mContext;
	protected Handler responseHandler;

	public NSMeapAsyncHttpResponseHandler(NSMeapHttpRequest request, Context context) {
		this.mRequest = request;
		this.mContext = context;
		// Without a Looper on the creating thread there is no Handler. Every callback then runs
		// directly on the request's background thread.
		if (Looper.myLooper() != null) {
			responseHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					NSMeapAsyncHttpResponseHandler.this.handleMessage(msg);
				}
			};
		}
	}

	public NSMeapHttpRequest getRequest() {
		return mRequest;
	}

	// ---------------- 回调 ----------------

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(int statusCode, Header[] headers, String content) {
	}

	public void onFailure(Exception error) {
	}

	/**
	 * By default the body is dropped and the one-argument form is called, so overriding either
	 * form works.
	 */
	public void onFailure(Exception error, String content) {
		onFailure(error);
	}

	protected void handleProgressMessage(Long bytesWritten, Long totalSize, Long speed) {
	}

	// ---------------- 后台线程调用 ----------------

	protected void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	protected void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	/** 读出响应：状态码小于 300 为成功 */
	protected void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		String responseBody = null;
		try {
			if (response.getEntity() != null) {
				// The body is read before the status check, so failures also carry the server's
				// text.
				responseBody = EntityUtils.toString(response.getEntity(), NSMeapRequestParams.ENCODING);
			}
		} catch (IOException e) {
			// A read error reports failure and returns. onFinish still arrives from execute's
			// finally.
			sendFailureMessage(e, null);
			return;
		}
		// Redirects count as failures too. For example, 302 reaches onFailure as an
		// HttpResponseException with the body.
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
		} else {
			sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), responseBody);
		}
	}

	protected void sendSuccessMessage(int statusCode, Header[] headers, String responseBody) {
		// Packed in the order code, headers, body. handleMessage reads the same indices, so change
		// both together.
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { statusCode, headers, responseBody }));
	}

	protected void sendFailureMessage(Exception e, String responseBody) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { e, responseBody }));
	}

	// ---------------- 消息处理 ----------------

	protected void handleSuccessMessage(int statusCode, Header[] headers, String responseBody) {
		onSuccess(statusCode, headers, responseBody);
	}

	protected void handleFailureMessage(Exception e, String responseBody) {
		onFailure(e, responseBody);
	}

	protected void handleMessage(Message msg) {
		Object[] response;
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			response = (Object[]) msg.obj;
			handleSuccessMessage(((Integer) response[0]).intValue(), (Header[]) response[1], (String) response[2]);
			break;
		case FAILURE_MESSAGE:
			response = (Object[]) msg.obj;
			handleFailureMessage((Exception) response[0], (String) response[1]);
			break;
		case START_MESSAGE:
			onStart();
			break;
		case FINISH_MESSAGE:
			onFinish();
			break;
		// Progress and unknown codes are ignored here. Subclasses that report progress must
		// override this.
		default:
			break;
		}
	}

	public void sendMessage(Message msg) {
		if (responseHandler != null) {
			responseHandler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	protected Message obtainMessage(int responseMessage, Object response) {
		Message msg;
		if (responseHandler != null) {
			msg = responseHandler.obtainMessage(responseMessage, response);
		} else {
			// Taken from the global Message pool, since there is no Handler to obtain it from.
			msg = Message.obtain();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}
}
