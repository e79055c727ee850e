/*
 * Builds and sends remote calls to a filer (folder and document) service and reports each outcome
 * to an Android Handler as a Message. Each public static method creates a DocumentRequest naming
 * one service method, and that constructor also refreshes the shared static server address and
 * sign-on ticket from the Context. The method then fills the request body, always including that
 * ticket, and passes the request to NSMeapHttpClient.get together with an anonymous
 * HttpResponseHandler. That handler turns success into a message whose obj is the result and
 * failure into one whose obj is the exception, each tagged with a what code from the constants
 * below. Exceptions thrown while building the request are printed and produce no message.
 */
package com.alritro.nest.document.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.User;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.util.HttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * Instances are made only through the private constructors inside the static methods. Each call
 * makes one and does not keep it afterwards.
 */
public class DocumentRequest extends BasePortalHttpRequest {
	/**
	 * Server host read from the app's MEAP_SERVER_HOST metadata. It is static, so every
	 * constructor call overwrites it for all requests. The static methods read it right after
	 * construction, which is why setUrl has to come after the constructor.
	 */
	private static String url = "";
	/**
	 * Sign-on ticket fetched from NSIMService on every construction and sent with each request.
	 * Like url it is shared across all calls, so a request uses whatever value the most recent
	 * constructor stored.
	 */
	private static String ssoTicket = "";

	/**
	 * Value suited to the start argument of the paged methods, which forward start unchanged to
	 * the server.
	 */
	public static final int START = 0;

	/**
	 * The paged methods send their size argument under the body key offset, not size, so passing
	 * 10 sends offset=10.
	 */
	public static final int SIZE = 10;
	
	/**
	 * 最大size值
	 */
	public static final int SIZE_1000 = 1000;
	// ///////////////////////////////////////////////////////////////
	/**
	 * 查询文档关系
	 */
	public static final int MSG_FIND_FILER_RELATION_SUCCESS = 1;

	/**
	 * Failure codes carry the exception in Message.obj, while the matching success code carries
	 * the result object. A receiving Handler must branch on what before casting obj.
	 */
	public static final int MSG_FIND_FILER_RELATION_FAILURE = 2;
	// ///////////////////////////////////////////////////////////////
	/**
	 * 排序
	 */
	public static final int MSG_GET_FILE_RELATION_BY_SORT_SUCCESS = 3;

	/**
	 * Posted by getFileRelationBySort; its success code 3 carries the sorted page.
	 */
	public static final int MSG_GET_FILE_RELATION_BY_SORT_FAILURE = 4;
	// ///////////////////////////////////////////////////////////////
	/**
	 * 新建文件夹
	 */
	public static final int MSG_CREATE_FILER_SUCCESS = 5;

	/**
	 * Codes 5 and 6 are posted by createNewFolder, whose service method is named createFiler.
	 */
	public static final int MSG_CREATE_FILER_FAILURE = 6;

	/**
	 * Codes 15 and 16 sit out of numeric order but are distinct from every other what value here.
	 * saveMyFiler posts them, while saveFilerRelation uses 7 and 8.
	 */
	public static final int MSG_SAVE_FILER_SUCCESS = 15;

	public static final int MSG_SAVE_FILER_FAILURE = 16;
	// ///////////////////////////////////////////////////////////////
	/**
	 * 保存文档
	 */
	public static final int MSG_SAVE_FILER_RELATION_SUCCESS = 7;

	/**
	 * Posted by saveFilerRelation for a single file; the multi-item saveMyFiler uses 15 and 16
	 * instead.
	 */
	public static final int MSG_SAVE_FILER_RELATION_FAILURE = 8;
	// ///////////////////////////////////////////////////////////////
	/**
	 * 重命名文件夹或文档
	 */
	public static final int MSG_UPDATE_FILER_SUCCESS = 9;

	/**
	 * Shared by renameFilerRelation and renameFiler, so a Handler that receives 9 or 10 cannot
	 * tell from what alone which of the two renames finished.
	 */
	public static final int MSG_UPDATE_FILER_FAILURE = 10;
	
	/**
	 * 移动文档关系
	 */
	public static final int MSG_UPDATE_FILER_RELATION_SUCCESS = 11;

	/**
	 * Posted by moveFilerRelation; these codes report a move of files and folders.
	 */
	public static final int MSG_UPDATE_FILER_RELATION_FAILURE = 12;
	// ///////////////////////////////////////////////////////////////
	/**
	 * 删除文档关系
	 */
	public static final int MSG_DEL_FILER_RELATION_SUCCESS = 13;

	/**
	 * Posted by delFilerRelation after a single request that covers both files and folders.
	 */
	public static final int MSG_DEL_FILER_RELATION_FAILURE = 14;
	// ///////////////////////////////////////////////////////////////
	/**
	 * 创建共享文档
	 */
	public static final int MSG_CREATE_SHARE_FILER_RELATION_SUCCESS = 17;

	/**
	 * Posted by createShareFiler.
	 */
	public static final int MSG_CREATE_SHARE_FILER_RELATION_FAILURE = 18;
	
	/**
	 * 获取共享文件
	 */
	public static final int MSG_GET_SHARE_FILER_RELATION_SUCCESS = 19;

	/**
	 * Posted by getShareFilerRelation.
	 */
	public static final int MSG_GET_SHARE_FILER_RELATION_FAILURE = 20;
	
	/**
	 * 根据user获取共享文件
	 */
	public static final int MSG_GET_SHARE_FILER_RELATION_BY_USETR_ID_SUCCESS = 21;

	/**
	 * Posted by getShareFilerRelationByUserId.
	 */
	public static final int MSG_GET_SHARE_FILER_RELATION_BY_USETR_ID_FAILURE = 22;
	
	/**
	 * 获取文件和关系
	 */
	public static final int MSG_GET_SHARE_FILER_AND_RELATION_BY_FILER_ID_SUCCESS = 23;
	
	/**
	 * Posted by getFilerAndRelationByFilerId.
	 */
	public static final int MSG_GET_SHARE_FILER_AND_RELATION_BY_FILER_ID_FAILURE = 24;
	
	/**
	 * 获取公共文件夹
	 */
	public static final int MSG_GET_PUB_FILER_RELATION_SUCCESS = 25;
	
	/**
	 * Posted by getPubFilerRelation. getPubFilerRelation2 calls the same service method but lets
	 * the caller choose the codes.
	 */
	public static final int MSG_GET_PUB_FILER_RELATION_FAILURE = 26;
	
	/**
	 * 获取文档关系
	 */
	public static final int MSG_GET_FILER_RELATION_BY_ID_SUCCESS = 27;
	
	/**
	 * Posted by getFilerRelationById.
	 */
	public static final int MSG_GET_FILER_RELATION_BY_ID_FAILURE = 28;
	
	/**
	 * 根据name查询文档是否存在
	 */
	public static final int MSG_CHECK_FILER_RELATION_BY_NAME_SUCCESS = 29;
	
	/**
	 * Posted by checkFilerRelationByName.
	 */
	public static final int MSG_CHECK_FILER_RELATION_BY_NAME_FAILURE = 30;
	
	/**
	 * 根据names查询文档是否存在
	 */
	public static final int MSG_CHECK_FILER_RELATION_BY_NAMES_SUCCESS = 31;
	
	/**
	 * Posted by checkFilerRelationByNames. Across all the constants the codes run from 1 through
	 * 32 with no value repeated.
	 */
	public static final int MSG_CHECK_FILER_RELATION_BY_NAMES_FAILURE = 32;
	// ///////////////////////////////////////////////////////////////
	public static final String TYPE_PERSONAL = "1";
	
	/**
	 * TYPE_PERSONAL, TYPE_SHARE and TYPE_PUBLIC are String values, so code that compares them must
	 * use equals rather than ==.
	 */
	public static final String TYPE_SHARE = "2";
	
	public static final String TYPE_PUBLIC = "3";

	// ///////////////////////////////////////////////////////////////
	
	
	public static final int ERROR_CODE_1201 = 1201;
	public static final int ERROR_CODE_1202 = 1202;
	public static final int ERROR_CODE_1203 = 1203;
	public static final int ERROR_CODE_1204 = 1204;
	public static final int ERROR_CODE_1205 = 1205;
	public static final int ERROR_CODE_1206 = 1206;

	/**
	 * Builds a request for one service method. It first refreshes the shared url and ssoTicket,
	 * then names the filer interface and the given method in the request head. Every static method
	 * below uses this constructor, so each call re-reads the host metadata and asks NSIMService
	 * for the current ticket.
	 */
	private DocumentRequest(Context context, String method) {
		// The metadata value is cast to String. If the entry holds another type, the cast throws,
		// the calling method's catch prints the error, and no message reaches its Handler.
		url = (String) AppUtil.getAppMetaData(context, "MEAP_SERVER_HOST");
		ssoTicket = NSIMService.getInstance(context).getSSoTicket();
		// setInteface returns the head, which lets setMethod chain onto it. The fixed interface
		// name is paired with the method name passed in.
		getHead()
				.setInteface("com.alritro.meap.api.filer.service.IFilerApiService")
				.setMethod(method);
	}
	
	/**
	 * Refreshes only url and ssoTicket and leaves the head untouched, so a request built this way
	 * names no service method.
	 */
	private DocumentRequest(Context context) {
		url = (String) AppUtil.getAppMetaData(context, "MEAP_SERVER_HOST");
		ssoTicket = NSIMService.getInstance(context).getSSoTicket();
	}

	/**
	 * 根据id获取文档关系
	 * @param context
	 * @param handler
	 * @param filerRelationId
	 */
	public static void getFilerRelationById(Context context, final Handler handler, String filerRelationId) {
		// Fetches one relation by id. The id and ticket go as flat body parameters, and the
		// outcome reaches handler as code 27 with the result or 28 with the exception.
		try {
			// Construction must come first, because the constructor stores the url and ssoTicket
			// that the next lines read.
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "getFilerRelationById");
			baseRequest.setUrl(url);
			// putParameter returns the body, which lets the calls chain. Only id and ssoTicket are
			// sent here.
			baseRequest.getBody().putParameter("id", filerRelationId)
				.putParameter("ssoTicket", ssoTicket);
			// A new client is made for each call. Between calls nothing carries over except the
			// static url and ticket.
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			// Anonymous subclass whose callbacks capture the handler parameter, which is why
			// handler is declared final.
			HttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					// The base class handling runs before the message is posted.
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					// obtainMessage takes a Message from the pool with its target set to handler.
					// sendMessage queues it on that handler's Looper thread, so the receiver
					// handles the result on its own thread whichever thread calls onSuccess.
					Message message = handler.obtainMessage();
					message.what = MSG_GET_FILER_RELATION_BY_ID_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_GET_FILER_RELATION_BY_ID_FAILURE;
					// On failure obj is the exception, not the content string; content is only
					// logged.
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			// The static method returns void, so the outcome reaches the caller only through the
			// messages posted by handleResult.
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			// Any exception while building or sending is printed here and no message is sent, so a
			// Handler waiting for 27 or 28 gets no reply.
			e.printStackTrace();
		}
	}
	
	/**
	 * 公共文档夹查询
	 * @param context
	 * @param handler
	 * @param filerId
	 * @param start
	 * @param size
	 */
	public static void getPubFilerRelation(Context context, final Handler handler, String filerId, int start, int size) {
		// Pages through the public filer named by filerId. Unlike the flat-parameter methods,
		// filerId and the ticket travel inside a single paramMap string, while start and offset
		// stay separate parameters.
		try {
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "getPubFilerRelation");
			baseRequest.setUrl(url);
			// Builds a JSON-style object by hand. For filerId 42 and ticket abc, this yields
			// "filerId":"42","ssoTicket":"abc", and the braces added below turn it into
			// {"filerId":"42","ssoTicket":"abc"}. A null filerId is concatenated as the text null
			// inside the quotes.
			String paramMap = "\"filerId\":\"" + filerId + "\",\"ssoTicket\":\"" + ssoTicket + "\"";
			baseRequest.getBody()
				.putParameter("start", start)
				.putParameter("offset", size)
				.putParameter("paramMap", "{" + paramMap + "}");
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			HttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					// The code is fixed at 25, so two outstanding public-folder queries on one
					// Handler reply with the same what. getPubFilerRelation2 lets the caller set
					// the codes instead.
					message.what = MSG_GET_PUB_FILER_RELATION_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_GET_PUB_FILER_RELATION_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the same getPubFilerRelation request as the method above, with the same paramMap
	 * layout, but posts caller-chosen what codes. For example, passing 101 and 102 lets a Handler
	 * tell this reply apart from one tagged 25 or 26 by the other method. Chosen codes should not
	 * overlap the MSG_ constants, 1 through 32, used on the same Handler.
	 */
	public static void getPubFilerRelation2(Context context, final Handler handler, String filerId, int start, int size, final int msgWhatSuccess, final int msgWhatFailure) {
		try {
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "getPubFilerRelation");
			baseRequest.setUrl(url);
			String paramMap = "\"filerId\":\"" + filerId + "\",\"ssoTicket\":\"" + ssoTicket + "\"";
			baseRequest.getBody()
				.putParameter("start", start)
				.putParameter("offset", size)
				.putParameter("paramMap", "{" + paramMap + "}");
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			HttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					// msgWhatSuccess and msgWhatFailure are final so the anonymous callbacks can
					// read them.
					message.what = msgWhatSuccess;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = msgWhatFailure;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据文档夹和文档id，获取文档夹和文档
	 * @param context
	 * @param handler
	 * @param filerId
	 * @param start
	 * @param size
	 */
	public static void getFilerAndRelationByFilerId(Context context, final Handler handler, String filerId, int start, int size) {
		// Sends filerId, start, offset and the ticket as flat parameters rather than inside
		// paramMap, and reports with codes 23 and 24.
		try {
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "getFilerAndRelationByFilerId");
			baseRequest.setUrl(url);
			baseRequest.getBody()
				.putParameter("start", start)
				.putParameter("offset", size)
				.putParameter("filerId", filerId)
				.putParameter("ssoTicket", ssoTicket);
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			// The variable is declared as NSMeapDataBeanHttpResponseHandler. This compiles only
			// because HttpResponseHandler is a subtype of it, and calls still reach the overridden
			// callbacks of the anonymous subclass.
			NSMeapDataBeanHttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					message.what = MSG_GET_SHARE_FILER_AND_RELATION_BY_FILER_ID_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_GET_SHARE_FILER_AND_RELATION_BY_FILER_ID_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 分享文档夹和文档查询（这里查询文档夹）
	 * @param context
	 * @param handler
	 * @param start
	 * @param size
	 */
	public static void getShareFilerRelation(Context context, final Handler handler, int start, int size) {
		// Apart from start and offset, the ticket is the only parameter; no folder or user id is
		// sent.
		try {
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "getShareFilerRelation");
			baseRequest.setUrl(url);
			baseRequest.getBody()
				.putParameter("start", start)
				.putParameter("offset", size)
				.putParameter("ssoTicket", ssoTicket);
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			NSMeapDataBeanHttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					message.what = MSG_GET_SHARE_FILER_RELATION_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_GET_SHARE_FILER_RELATION_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取共享文档夹和文档关系
	 * @param context
	 * @param handler
	 * @param start
	 * @param size
	 * @param resUserId
	 */
	public static void getShareFilerRelationByUserId(Context context, final Handler handler, int start, int size, String resUserId) {
		// Same paging as getShareFilerRelation plus resUserId; replies use codes 21 and 22.
		try {
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "getShareFilerRelationByUserId");
			baseRequest.setUrl(url);
			baseRequest.getBody()
				.putParameter("start", start)
				.putParameter("offset", size)
				.putParameter("ssoTicket", ssoTicket)
				.putParameter("resUserId", resUserId);
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			NSMeapDataBeanHttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					message.what = MSG_GET_SHARE_FILER_RELATION_BY_USETR_ID_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_GET_SHARE_FILER_RELATION_BY_USETR_ID_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 共享文档夹新建/添加文档
	 * @param context
	 * @param handler
	 * @param saveFlie
	 * @param users
	 */
	public static void createShareFiler(Context context, final Handler handler, List<FileBean> saveFlie, List<User> users) {
		// Splits the selection in one pass. Each non-folder FileBean becomes a relation entry in a
		// relationList DataBean sent as JSON, while folders contribute only their ids to the
		// comma-separated filerIds.
		try {
			// Ids are appended as "id,", and the last comma is cut off below. With folder ids 5
			// and 8 this builds "5,8," and then "5,8".
			String filerIds = "";
			DataBean dataBean = new DataBean("relationList");
			for (FileBean fileBean : saveFlie) {
				// Files carry name, fileToken and size, with size converted to its string form; a
				// size of 2048 is sent as "2048".
				if (!fileBean.isFolder()) {
					DataBean relation = new DataBean("relation");
					relation.putEndpoint("name", StringEndpoint.get(fileBean.getName()));
					relation.putEndpoint("fileToken", StringEndpoint.get(fileBean.getFileToken()));
					relation.putEndpoint("size", StringEndpoint.get(String.valueOf(fileBean.getSize())));
					dataBean.addChildElementBean(relation);
				} else {
					filerIds += fileBean.getId() + ",";
				}
			}
			// The trim runs only when something was appended. With no folders selected, filerIds
			// stays "", and without this guard substring would get -1 and throw.
			if (!filerIds.equals("")) {
				filerIds = filerIds.substring(0, filerIds.length() - 1);
			}
			
			// Recipients are each User's getUserNID value, joined and trimmed the same way; three
			// users give "a,b,c".
			String toUserIds = "";
			for (User user : users) {
				toUserIds += user.getUserNID() + ",";
			}
			if (!toUserIds.equals("")) {
				toUserIds = toUserIds.substring(0, toUserIds.length() - 1);
			}
			
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "createShareFiler");
			baseRequest.setUrl(url);
			// dataBean.toJson() is sent even when no files were selected, in which case
			// relationList has no relation children.
			baseRequest.getBody()
				.putParameter("ssoTicket", ssoTicket)
				.putParameter("dataBean", dataBean.toJson())
				.putParameter("filerIds", filerIds)
				.putParameter("toUserIds", toUserIds);
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			NSMeapDataBeanHttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					message.what = MSG_CREATE_SHARE_FILER_RELATION_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_CREATE_SHARE_FILER_RELATION_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存我的文档
	 * @param context
	 * @param handler
	 * @param saveFlie
	 * @param filerId
	 */
	public static void saveMyFiler(Context context, final Handler handler, List<FileBean> saveFlie, String filerId) {
		try {
			// Same split as createShareFiler. Files are embedded in relationList, folders become
			// fromfilerIds, and everything targets the folder sent as toFilerId. No recipient list
			// is built.
			String fromfilerIds = "";
			DataBean dataBean = new DataBean("relationList");
			for (FileBean fileBean : saveFlie) {
				if (!fileBean.isFolder()) {
					DataBean relation = new DataBean("relation");
					relation.putEndpoint("name", StringEndpoint.get(fileBean.getName()));
					relation.putEndpoint("fileToken", StringEndpoint.get(fileBean.getFileToken()));
					relation.putEndpoint("size", StringEndpoint.get(String.valueOf(fileBean.getSize())));
					dataBean.addChildElementBean(relation);
				} else {
					fromfilerIds += fileBean.getId() + ",";
				}
			}
			// Same guard as above; with no folders selected, fromfilerIds stays empty.
			if (!fromfilerIds.equals("")) {
				fromfilerIds = fromfilerIds.substring(0, fromfilerIds.length() - 1);
			}
			
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "saveMyFiler");
			baseRequest.setUrl(url);
			baseRequest.getBody()
				.putParameter("dataBean", dataBean.toJson())
				.putParameter("fromfilerIds", fromfilerIds)
				.putParameter("toFilerId", filerId)
				.putParameter("ssoTicket", ssoTicket);
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			NSMeapDataBeanHttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					// Posts codes 15 and 16, not 7 and 8, which belong to saveFilerRelation.
					message.what = MSG_SAVE_FILER_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_SAVE_FILER_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 排序查询文件
	 * @param context
	 * @param handler
	 * @param start
	 * @param size
	 * @param type
	 * @param sortType
	 */
	public static void getFileRelationBySort(Context context, final Handler handler, int start, int size, String type, String sortType) {
		// Paged query that passes type and sortType through unchanged as fileType and fileSort; no
		// folder id is sent.
		try {
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "getFileRelationBySort");
			baseRequest.setUrl(url);
			baseRequest.getBody()
				.putParameter("start", start)
				.putParameter("offset", size)
				.putParameter("fileType", type)
				.putParameter("fileSort", sortType)
				.putParameter("ssoTicket", ssoTicket);
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			NSMeapDataBeanHttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					message.what = MSG_GET_FILE_RELATION_BY_SORT_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_GET_FILE_RELATION_BY_SORT_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除文档和文档夹
	 * @param context
	 * @param handler
	 * @param deleteFile
	 */
	public static void delFilerRelation(Context context, final Handler handler, List<FileBean> deleteFile) {
		// Deletes files and folders in one request. Folders go to filerIds and files to ids, each
		// comma-joined in the order of deleteFile.
		try {
			String filerIds = "";
			String ids = "";
			for (FileBean fileBean : deleteFile) {
				if (fileBean.isFolder()) {
					filerIds += fileBean.getId() + ",";
				} else {
					ids += fileBean.getId() + ",";
				}
			}
			
			// Each list is trimmed separately, so deleting only files sends filerIds as "" and ids
			// such as "3,4".
			if (!filerIds.equals("")) {
				filerIds = filerIds.substring(0, filerIds.length() - 1);
			}

			if (!ids.equals("")) {
				ids = ids.substring(0, ids.length() - 1);
			}
			
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "delFilerRelation");
			baseRequest.setUrl(url);
			baseRequest.getBody()
				.putParameter("ids", ids)
				.putParameter("filerIds", filerIds)
				.putParameter("ssoTicket", ssoTicket);
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			NSMeapDataBeanHttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					message.what = MSG_DEL_FILER_RELATION_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_DEL_FILER_RELATION_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 移动文档和文档夹
	 * @param context
	 * @param handler
	 * @param moveFile
	 * @param parentId
	 */
	public static void moveFilerRelation(Context context, final Handler handler, List<FileBean> moveFile, String parentId) {
		// Moves the selection under parentId, which is sent as toFilerId. Folders and files are
		// split into filerIds and relationIds as in delFilerRelation, and results come back as
		// codes 11 and 12.
		try {
			String relationIds = "";
			String filerIds = "";
			for (FileBean fileBean : moveFile) {
				if (fileBean.isFolder()) {
					filerIds += fileBean.getId() + ",";
				} else {
					relationIds += fileBean.getId() + ",";
				}
			}
			
			// Trim example: selected files 2 and 6 build "2,6," and are sent as relationIds "2,6".
			if (!relationIds.equals("")) {
				relationIds = relationIds.substring(0, relationIds.length() - 1);
			}

			if (!filerIds.equals("")) {
				filerIds = filerIds.substring(0, filerIds.length() - 1);
			}
			
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "moveFilerRelation");
			baseRequest.setUrl(url);
			baseRequest.getBody()
				.putParameter("filerIds", filerIds)
				.putParameter("relationIds", relationIds)
				.putParameter("toFilerId", parentId)
				.putParameter("ssoTicket", ssoTicket);
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			NSMeapDataBeanHttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					message.what = MSG_UPDATE_FILER_RELATION_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_UPDATE_FILER_RELATION_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 重命名文档
	 * @param context
	 * @param handler
	 * @param id
	 * @param name
	 */
	public static void renameFilerRelation(Context context, final Handler handler, String id, String name) {
		// Renames one relation by id. It posts 9 or 10, the same codes as renameFiler, so a caller
		// running both at once must match the replies some other way.
		try {
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "renameFilerRelation");
			baseRequest.setUrl(url);
			baseRequest.getBody()
				.putParameter("id", id)
				.putParameter("name", name)
				.putParameter("ssoTicket", ssoTicket);
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			NSMeapDataBeanHttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					message.what = MSG_UPDATE_FILER_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_UPDATE_FILER_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改文档夹名字
	 * @param context
	 * @param handler
	 * @param id
	 * @param name
	 */
	public static void renameFiler(Context context, final Handler handler, String id, String name) {
		// Sends the same id, name and ticket body as renameFilerRelation; only the method name in
		// the head differs.
		try {
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "renameFiler");
			baseRequest.setUrl(url);
			baseRequest.getBody()
				.putParameter("id", id)
				.putParameter("name", name)
				.putParameter("ssoTicket", ssoTicket);
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			NSMeapDataBeanHttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					message.what = MSG_UPDATE_FILER_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_UPDATE_FILER_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存文档
	 * @param context
	 * @param handler
	 * @param attachFileBean
	 * @param filerId
	 */
	public static void saveFilerRelation(Context context, final Handler handler, FileBean attachFileBean, String filerId) {
		// Saves one file into filerId using flat parameters instead of a relationList DataBean,
		// with size sent in string form. Posts 7 or 8.
		try {
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "saveFilerRelation");
			baseRequest.setUrl(url);
			// A null attachFileBean throws here, inside the try, so the error is only printed and
			// handler gets no message.
			baseRequest.getBody()
				.putParameter("fileToken", attachFileBean.getFileToken())
				.putParameter("name", attachFileBean.getName())
				.putParameter("size", String.valueOf(attachFileBean.getSize()))
				.putParameter("filerId", filerId)
				.putParameter("ssoTicket", ssoTicket);
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			NSMeapDataBeanHttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					message.what = MSG_SAVE_FILER_RELATION_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_SAVE_FILER_RELATION_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a folder named folderName under parentId through the createFiler service method. It
	 * posts 5 with the result or 6 with the exception.
	 */
	public static void createNewFolder(Context context, final Handler handler, String folderName, String parentId) {
		try {
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "createFiler");
			baseRequest.setUrl(url);
			baseRequest.getBody()
				.putParameter("name", folderName)
				.putParameter("parentId", parentId)
				.putParameter("ssoTicket", ssoTicket);
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			NSMeapDataBeanHttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					message.what = MSG_CREATE_FILER_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_CREATE_FILER_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据id和name查询文档是否存在
	 * @param context
	 * @param handler
	 * @param filerId
	 * @param name
	 */
	public static void checkFilerRelationByName(Context context, final Handler handler, String filerId, String name) {
		// Sends filerId and name as flat parameters. The result object is forwarded unchanged as
		// obj of code 29.
		try {
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "checkFilerRelationByName");
			baseRequest.setUrl(url);
			baseRequest.getBody()
				.putParameter("filerId", filerId)
				.putParameter("name", name)
				.putParameter("ssoTicket", ssoTicket);
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			HttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					message.what = MSG_CHECK_FILER_RELATION_BY_NAME_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_CHECK_FILER_RELATION_BY_NAME_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据id和names查询文档是否存在
	 * @param context
	 * @param handler
	 * @param filerId
	 * @param fileBeanList
	 */
	public static void checkFilerRelationByNames(Context context, final Handler handler, String filerId, List<FileBean> fileBeanList) {
		// Batch form of checkFilerRelationByName. Each FileBean becomes a dataName entry holding
		// fileToken and name inside a dataNames DataBean, sent as JSON. Size is not included,
		// unlike the relation entries built for saving.
		try {
			DataBean dataBean = new DataBean("dataNames");
			// An empty list still sends a dataNames bean with no children. A null list throws, and
			// the error is only printed.
			for (FileBean fileBean : fileBeanList) {
				DataBean databean = new DataBean("dataName");
				databean.putEndpoint("fileToken", StringEndpoint.get(fileBean.getFileToken()));
				databean.putEndpoint("name", StringEndpoint.get(fileBean.getName()));
				dataBean.addChildElementBean(databean);
			}
			
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "checkFilerRelationByNames");
			baseRequest.setUrl(url);
			baseRequest.getBody()
				.putParameter("filerId", filerId)
				.putParameter("dataNames", dataBean.toJson())
				.putParameter("ssoTicket", ssoTicket);
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			HttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					message.what = MSG_CHECK_FILER_RELATION_BY_NAMES_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_CHECK_FILER_RELATION_BY_NAMES_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pages through the entries under parentId using the paramMap layout of getPubFilerRelation,
	 * but calls the findFilerRelation service method and posts codes 1 and 2.
	 */
	public static void findFilerRelation(Context context, final Handler handler, int start, int size, String parentId) {
		try {
			BasePortalHttpRequest baseRequest = new DocumentRequest(context, "findFilerRelation");
			baseRequest.setUrl(url);
			// parentId is sent under the key filerId. For example, parentId 7 and ticket abc give
			// {"filerId":"7","ssoTicket":"abc"} once the braces are added.
			String paramMap = "\"filerId\":\"" + parentId + "\",\"ssoTicket\":\"" + ssoTicket + "\"";
			baseRequest.getBody()
				.putParameter("start", start)
				.putParameter("offset", size)
				.putParameter("paramMap", "{" + paramMap + "}");
			NSMeapHttpClient meapClient = new NSMeapHttpClient(context);
			HttpResponseHandler handleResult = new HttpResponseHandler(baseRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					NSMeapLogger.d("responseKind :: " + responseKind);
					Message message = handler.obtainMessage();
					message.what = MSG_FIND_FILER_RELATION_SUCCESS;
					message.obj  = result;
					handler.sendMessage(message);
				}
				
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_FIND_FILER_RELATION_FAILURE;
					message.obj = error;
					handler.sendMessage(message);
				}
				
				
			};
			meapClient.get(baseRequest, handleResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
