/*
 * Runs four keyword searches for contacts, messages, apps and documents through one lazily created
 * shared instance. Each method gives the matching request class a Handler built on an anonymous
 * Handler.Callback. That request later posts a Message whose what is that class's own success or
 * failure code. On success the callback takes the DataBean from the NSMeapHttpResponse body,
 * parses it into a typed List and passes it to Callback.onSuccess. On failure the callback passes
 * the Message itself to Callback.onFailure. Each Handler is created without a Looper argument, so
 * it binds to the calling thread's Looper: callers must be on a Looper thread, and results arrive
 * on that thread.
 */
package com.alritro.nest.search.external;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.User;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.net.json.AppListJson;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.search.net.SearchAppRequest;
import com.alritro.nest.search.net.SearchContactRequest;
import com.alritro.nest.search.net.SearchDocumentRequest;
import com.alritro.nest.search.net.SearchMessageRequest;
import com.alritro.nest.search.net.json.SearchContactListJson;
import com.alritro.nest.search.net.json.SearchDocumentListJson;
import com.alritro.nest.search.net.json.SearchNoticeListJson;

import java.util.List;

/**
 *  
 * @ClassName: OpenApiSearch 
 * @Description: 外部调用通讯录、消息、应用和文档搜索接口 
 *
 */
public class OpenApiSearch {

	/**
	 * Holds the single shared instance; the class keeps no other state, so every search depends
	 * only on its arguments.
	 */
	private static OpenApiSearch openApiSearch;

	/**
	 * The lock on the class object makes the null check and the creation one step, so concurrent
	 * first calls get the same instance; every call takes the lock, even after the instance
	 * exists.
	 */
	public static OpenApiSearch getInstance() {
		synchronized (OpenApiSearch.class) {
			if (openApiSearch == null)
				openApiSearch = new OpenApiSearch();
		}
		return openApiSearch;
	}

	/**
	 *  
	 * @Title: searchContact 
	 * @Description: 根据关键字搜索联系人 
	 * @param context 上下文
	 * @param callback 回调
	 * @param page page=0,表示第1页；page=n,表示第(n+1)页
	 * @param keyword 关键字
	 *
	 */
	public void searchContact(final Context context, final Callback callback, int page, String keyword) {
		// The anonymous callback captures context and callback, so both are used whenever the
		// response arrives; page and keyword are forwarded unchanged after the handler and
		// context.
		SearchContactRequest.getRequest(new Handler(new Handler.Callback() {

			public boolean handleMessage(Message msg) {
                // Reacts only to SearchContactRequest's codes (103 and 104); any other what falls
                // to default and is ignored.
                switch (msg.what) {
                case SearchContactRequest.MSG_CONTACT_SUCCESS:
                    // An exception thrown while unwrapping or parsing is only printed, so the
                    // caller then gets neither onSuccess nor onFailure; an exception thrown inside
                    // callback.onSuccess is swallowed here too.
                    try {
                        if (msg.obj != null) {
                            if (msg.obj instanceof NSMeapHttpResponse) {
                                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse)msg.obj;
                                DataBean dataBean = httpResponse.getBody().getResponseBean();
                                if (dataBean != null) {
                                    List<User> list = SearchContactListJson.getList(context, dataBean);
                                    // The list is dereferenced before onSuccess, so a null result
                                    // from the parser ends in the catch block and no callback
                                    // runs.
                                    NSMeapLogger.i("list.size() :: " + list.size());
                                    callback.onSuccess(list);
                                } else {
                                    // In this branch and the two below only a log line is written,
                                    // so a success message with an empty or unexpected payload
                                    // produces no callback at all.
                                    NSMeapLogger.e("dataBean is null.");
                                }
                            } else {
                                NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                            }
                        } else {
                            NSMeapLogger.e("msg.obj is null.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SearchContactRequest.MSG_CONTACT_FAILURE:
                    // The whole Message is handed on; its obj is the Exception the request class
                    // put there.
                    callback.onFailure(msg);
                    break;
                default:
                    break;
                }
				// Returning false lets the Handler go on to its own handleMessage, which does
				// nothing for a plain Handler.
				return false;
			}
		}), context, page, keyword);
	}

	/**
	 *  
	 * @Title: searchMessage 
	 * @Description: 根据关键字搜索消息 
	 * @param context 上下文
	 * @param callback 回调
	 * @param page 起始行
	 * @param keyword 关键字
	 *
	 */
	public void searchMessage(final Context context, final Callback callback, int page, String keyword) {
	    // Argument order differs here: context comes before the handler, and page is sent as a row
	    // offset rather than a page index, so the caller passes 20 to get the third block of 10
	    // messages.
	    SearchMessageRequest.search(context, new Handler(new Handler.Callback() {

            public boolean handleMessage(Message msg) {
                 switch (msg.what) {
                // Message search uses codes 1 and 2, which differ from the contact, app and
                // document codes, so each callback only matches its own request class.
                case SearchMessageRequest.MSG_SEARCH_MESSAGE_SUCCESS:
                    try {
                        if (msg.obj != null) {
                            if (msg.obj instanceof NSMeapHttpResponse) {
                                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse)msg.obj;
                                DataBean dataBean = httpResponse.getBody().getResponseBean();
                                if (dataBean != null) {
                                    List<MessageContentBean> list = SearchNoticeListJson.getList(context, dataBean);
                                    NSMeapLogger.i("list.size() :: " + list.size());
                                    callback.onSuccess(list);
                                } else {
                                    NSMeapLogger.e("dataBean is null.");
                                }
                            } else {
                                NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                            }
                        } else {
                            NSMeapLogger.e("msg.obj is null.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SearchMessageRequest.MSG_SEARCH_MESSAGE_FAILURE:
                    callback.onFailure(msg);
                    break;
                default:
                    break;
                }
                return false;
            }
        }), page, keyword);
	}
	/**
	 *  
	 * @Title: searchApp 
	 * @Description: 根据关键字搜索应用 
	 * @param context 上下文
	 * @param callback 回调
	 * @param page page=0,表示第1页；page=n,表示第(n+1)页
	 * @param keyword 关键字
	 *
	 */
	public void searchApp(final Context context, final Callback callback, int page, String keyword) {
		// keyword is passed before page here, the reverse of this method's own parameters; the
		// request turns page into offset page * 10.
		SearchAppRequest.getSearchResult(new Handler(new Handler.Callback() {

			public boolean handleMessage(Message msg) {
				switch (msg.what) {
                case SearchAppRequest.MSG_SEARCH_SUCCESS:
                    try {
                        if (msg.obj != null) {
                            if (msg.obj instanceof NSMeapHttpResponse) {
                                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse)msg.obj;
                                DataBean dataBean = httpResponse.getBody().getResponseBean();
                                if (dataBean != null) {
                                    // AppListJson is used through an instance, so a new parser is
                                    // created for every successful response.
                                    AppListJson appListJson = new AppListJson();

                                    List<AppBean> list = appListJson.appListJson(context, dataBean);
                                    NSMeapLogger.i("list.size() :: " + list.size());
                                    callback.onSuccess(list);
                                } else {
                                    NSMeapLogger.e("dataBean is null.");
                                }
                            } else {
                                NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                            }
                        } else {
                            NSMeapLogger.e("msg.obj is null.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SearchAppRequest.MSG_SEARCH_FAILURE:
                    callback.onFailure(msg);
                    break;
                default:
                    break;
				}
				return false;
			}
		}), context, keyword, page);
	}
	/**
	 * 
	 * @Title: searchDocument 
	 * @Description: 根据关键字搜索文档
	 * @param context 上下文
	 * @param callback 回调
	 * @param page 起始位置
	 * @param keyword 关键字
	 */
	public void searchDocument(final Context context, final Callback callback, int page, String keyword) {
		// page is forwarded unchanged after the handler, together with the keyword, with no
		// scaling applied here.
		SearchDocumentRequest.searchFilerRelation(context, new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {

                switch (msg.what) {
                case SearchDocumentRequest.MSG_SEARCH_DOCUMENT_SUCCESS:
                    try {
                        if (msg.obj != null) {
                            if (msg.obj instanceof NSMeapHttpResponse) {
                                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                                DataBean dataBean = httpResponse.getBody().getResponseBean();
                                if (dataBean != null) {
                                    List<FileBean> list = SearchDocumentListJson.getList(context, dataBean);
                                    NSMeapLogger.i("list.size() :: " + list.size());
                                    callback.onSuccess(list);
                                } else {
                                    NSMeapLogger.e("dataBean is null.");
                                }
                            } else {
                                NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                            }
                        } else {
                            NSMeapLogger.e("msg.obj is null.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SearchDocumentRequest.MSG_SEARCH_DOCUMENT_FAILURE:
                    callback.onFailure(msg);
                    break;
                default:
                    break;
                }
				return false;
			}
		}), page, keyword);
	}

	/**
	 * onSuccess receives a List whose element type depends on the search called (User,
	 * MessageContentBean, AppBean or FileBean), so the implementor must cast to match; both
	 * methods run on the Looper thread of whoever started the search.
	 */
	public interface Callback {
		public void onSuccess(Object object);

		public void onFailure(Message msg);
	}
}
