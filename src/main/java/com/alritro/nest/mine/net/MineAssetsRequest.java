/*
 * Sends one of five asset queries to the portal server, and each of the five static methods
 * follows the same steps. The private constructor loads the server host and sign-on ticket into
 * static fields and names the interface and method in the request head. The calling method then
 * copies those fields onto the request, attaches the ticket as a body parameter, and passes the
 * request to a new NSMeapHttpClient with an anonymous HttpResponseHandler. That handler turns each
 * outcome into a Message posted to the caller's Handler. The two static fields are shared by every
 * request and are rewritten each time a request is constructed.
 */
package com.alritro.nest.mine.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * Inherits the head and body accessors used below from BasePortalHttpRequest. Because the
 * constructor is private, the five static methods are the only way to build and send one of these
 * requests.
 */
public class MineAssetsRequest extends BasePortalHttpRequest {
	/** 成功 */
    public static final int MSG_GET_ASSETS_BALANCE_SUCCESS = 0x3;
    /** 失败 */
    public static final int MSG_GET_ASSETS_BALANCE_FAILURE = 0x4;
    /** 成功 */
    public static final int MSG_GET_ASSETS_BALANCE_DETAIL_SUCCESS = 0x3;
    /** 失败 */
    public static final int MSG_GET_ASSETS_BALANCE_DETAIL_FAILURE = 0x4;
    /** 成功 */
    public static final int MSG_GET_ASSETS_EXPENDITURE_SUCCESS = 0x3;
    /** 失败 */
    public static final int MSG_GET_ASSETS_EXPENDITURE_FAILURE = 0x4;
    /** 成功 */
    public static final int MSG_GET_ASSETS_INCOME_SUCCESS = 0x3;
    /** 失败 */
    public static final int MSG_GET_ASSETS_INCOME_FAILURE = 0x4;
    /** 成功 */
    public static final int MSG_GET_ASSETS_TRANSACTION_SUCCESS = 0x3;
    /** 失败 */
    public static final int MSG_GET_ASSETS_TRANSACTION_FAILURE = 0x4;
    
    /** 从第一条开始 */
    public static final int START = 0;
    /** 请求十条 */
    public static final int  SIZE = 10;
    
	/** 链接 */
	private static String url = "";
	/** 登陆sissioID */
	private static String ssoTicket = "";

	/**
	 * Runs at the start of every static request method, before the URL is read, so url and
	 * ssoTicket always hold values taken from the most recent Context passed in.
	 */
	private MineAssetsRequest(Context context, String methodName) {
		super();
		// Reads the server host from application meta-data under MEAP_SERVER_HOST; a stored value
		// that is not a String makes the cast throw ClassCastException, which the caller's catch
		// block then prints.
		url = (String) AppUtil
				.getAppMetaData(context, "MEAP_SERVER_HOST");
		// Fetches the sign-on ticket from the NSIMService instance for this context; every method
		// sends it as the ssoTicket body parameter.
		ssoTicket = NSIMService.getInstance(context).getSSoTicket();
		// One class serves all five queries: the interface always comes from
		// ConstantMine.INTERFACE_NAME, and only the method name passed in differs between them.
		getHead().setInteface(ConstantMine.INTERFACE_NAME)
		.setMethod(methodName);
	}
	
	
	/**
     * 资产余额
     * 
     * @param context
     */
    public static void getAssetsBalance(Context context,
    		final Handler handler) {
        // If building or sending the request throws, the stack trace is printed and swallowed, and
        // the handler never receives a message, so a caller waiting on it sees neither code.
        try {
        	
            // The request must be constructed first, because the constructor is what fills the
            // static url and ssoTicket read on the next lines.
            BasePortalHttpRequest request = new MineAssetsRequest(context,
                    ConstantMine.Method.METHOD_GET_ASSETS_BALANCE_);
            request.setUrl(url);
            request.getBody().putParameter("ssoTicket", ssoTicket);
            NSMeapHttpClient mHttpClient = new NSMeapHttpClient(context);
            // The anonymous subclass captures the final handler parameter, so its callbacks can
            // still post to that handler after this method has returned.
            NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(
                    request, context) {

                @Override
                protected void onSuccess(int responseKind, Header[] headers,
                        Object object) {
                    // The base handling runs before anything is posted, so HttpResponseHandler
                    // sees the result before the caller's handler does.
                    super.onSuccess(responseKind, headers, object);
                    NSMeapLogger.d("\nresponseKind :: " + responseKind);
                    // obtainMessage takes a pooled Message already targeted at this handler, and
                    // sendMessage queues it so the handler processes it on its own looper thread.
                    Message message = handler.obtainMessage();
                    // Every success constant in this class equals 3 and every failure constant
                    // equals 4. The handler can therefore tell success from failure, but not which
                    // of the five queries answered.
                    message.what = MSG_GET_ASSETS_BALANCE_SUCCESS;
                    // The response object is passed on exactly as the client delivered it, and the
                    // receiver must cast it.
                    message.obj = object;
                    handler.sendMessage(message);

                }

                @Override
                public void onFailure(Exception error, String content) {
                    // The failure callback is public while the success callback is protected; each
                    // keeps the same access as the method it overrides.
                    super.onFailure(error, content);
                    NSMeapLogger.d("\nerror :: " + error + "\ncontent :: "
                            + content);
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_ASSETS_BALANCE_FAILURE;
                    // On failure message.obj carries the exception, while the response content
                    // string is only written to the log.
                    message.obj = error;
                    handler.sendMessage(message);
                }

            };
            // Hands the request and callback to the client's get call. Results reach the caller
            // only through the two callbacks, never as a return value.
            mHttpClient.get(request, dataBeanHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    
    /**
     * 资产交易记录
     * 
     * @param context
     */
    public static void getAssetsTransaction(Context context,
    		final Handler handler) {
        try {
        	
            // Same steps as getAssetsBalance, except that the head names
            // METHOD_GET_ASSETS_TRANSACTION and the messages use the transaction codes.
            BasePortalHttpRequest request = new MineAssetsRequest(context,
                    ConstantMine.Method.METHOD_GET_ASSETS_TRANSACTION);
            request.setUrl(url);
            request.getBody().putParameter("ssoTicket", ssoTicket);
            NSMeapHttpClient mHttpClient = new NSMeapHttpClient(context);
            NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(
                    request, context) {

                @Override
                protected void onSuccess(int responseKind, Header[] headers,
                        Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapLogger.d("\nresponseKind :: " + responseKind);
                    Message message = handler.obtainMessage();
                    // This constant has value 3, the same as the balance success code, so a
                    // handler shared by both calls receives identical what values.
                    message.what = MSG_GET_ASSETS_TRANSACTION_SUCCESS;
                    message.obj = object;
                    handler.sendMessage(message);

                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    NSMeapLogger.d("\nerror :: " + error + "\ncontent :: "
                            + content);
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_ASSETS_TRANSACTION_FAILURE;
                    message.obj = error;
                    handler.sendMessage(message);
                }

            };
            mHttpClient.get(request, dataBeanHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * 资产收入
     * 
     * @param context
     */
    public static void getIncome(Context context,
    		final Handler handler) {
        try {
        	
            // Same steps, using METHOD_GET_ASSETS_INCOME. Each call creates its own
            // NSMeapHttpClient and callback, so separate calls never share a client object.
            BasePortalHttpRequest request = new MineAssetsRequest(context,
                    ConstantMine.Method.METHOD_GET_ASSETS_INCOME);
            request.setUrl(url);
            request.getBody().putParameter("ssoTicket", ssoTicket);
            NSMeapHttpClient mHttpClient = new NSMeapHttpClient(context);
            NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(
                    request, context) {

                @Override
                protected void onSuccess(int responseKind, Header[] headers,
                        Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapLogger.d("\nresponseKind :: " + responseKind);
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_ASSETS_INCOME_SUCCESS;
                    message.obj = object;
                    handler.sendMessage(message);

                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    NSMeapLogger.d("\nerror :: " + error + "\ncontent :: "
                            + content);
                    Message message = handler.obtainMessage();
                    // Value 4, like every other failure code here.
                    message.what = MSG_GET_ASSETS_INCOME_FAILURE;
                    message.obj = error;
                    handler.sendMessage(message);
                }

            };
            mHttpClient.get(request, dataBeanHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * 资产支出
     * 
     * @param context
     */
    public static void getExpenditure(Context context,
    		final Handler handler) {
        try {
        	
            // Same steps, using METHOD_GET_ASSETS_EXPENDITURE_ and the expenditure message codes.
            BasePortalHttpRequest request = new MineAssetsRequest(context,
                    ConstantMine.Method.METHOD_GET_ASSETS_EXPENDITURE_);
            request.setUrl(url);
            // The ticket sent is the one the constructor of this same request has just written
            // into the static field.
            request.getBody().putParameter("ssoTicket", ssoTicket);
            NSMeapHttpClient mHttpClient = new NSMeapHttpClient(context);
            NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(
                    request, context) {

                @Override
                protected void onSuccess(int responseKind, Header[] headers,
                        Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapLogger.d("\nresponseKind :: " + responseKind);
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_ASSETS_EXPENDITURE_SUCCESS;
                    message.obj = object;
                    handler.sendMessage(message);

                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    NSMeapLogger.d("\nerror :: " + error + "\ncontent :: "
                            + content);
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_ASSETS_EXPENDITURE_FAILURE;
                    message.obj = error;
                    handler.sendMessage(message);
                }

            };
            mHttpClient.get(request, dataBeanHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * 余额明细
     * 
     * @param context
     */
    public static void getAssetsBalanceDetail(Context context,
    		final Handler handler) {
        try {
        	
            // Same steps, using METHOD_GET_ASSETS_BALANCE_DETAIL. Like the other queries it puts
            // only the ssoTicket parameter in the body.
            BasePortalHttpRequest request = new MineAssetsRequest(context,
                    ConstantMine.Method.METHOD_GET_ASSETS_BALANCE_DETAIL);
            request.setUrl(url);
            request.getBody().putParameter("ssoTicket", ssoTicket);
            NSMeapHttpClient mHttpClient = new NSMeapHttpClient(context);
            NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(
                    request, context) {

                @Override
                protected void onSuccess(int responseKind, Header[] headers,
                        Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapLogger.d("\nresponseKind :: " + responseKind);
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_ASSETS_BALANCE_DETAIL_SUCCESS;
                    message.obj = object;
                    handler.sendMessage(message);

                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    NSMeapLogger.d("\nerror :: " + error + "\ncontent :: "
                            + content);
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_ASSETS_BALANCE_DETAIL_FAILURE;
                    message.obj = error;
                    handler.sendMessage(message);
                }

            };
            // If this call throws before a callback fires, the catch below prints the error and
            // the handler receives nothing.
            mHttpClient.get(request, dataBeanHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	

}
