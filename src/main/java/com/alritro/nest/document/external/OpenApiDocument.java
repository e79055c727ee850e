/*
 * Wraps each document request in DocumentRequest with a Handler that turns its reply message into
 * a call on a Callback supplied by the caller. Each public method builds its own Handler, then
 * starts the request with that handler, so replies come back asynchronously. On the success
 * message, the list-loading methods take the NSMeapHttpResponse out of msg.obj, pull its response
 * DataBean and parse it with a DocumentListJson helper before calling onSuccess. The write-style
 * methods call onSuccess(null). Every failure message is passed unchanged to onFailure. The class
 * keeps no state between calls apart from the lazily created shared instance.
 */
package com.alritro.nest.document.external;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.User;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.document.utils.FileBeanListTimeSorter;

import java.util.Collections;
import java.util.List;

/**
 * @ClassName: OpenApiDocument
 * @Description: 开放Api文档模块接口
 */
public class OpenApiDocument {
	/**
	 * Shared instance, created on first use by getInstance and never reset.
	 */
	private static OpenApiDocument openApiDocument = null;

	/**
	 * Lazily creates the single instance while holding the class lock, so two threads calling at
	 * once cannot each build one; later calls return the same object.
	 */
	public static OpenApiDocument getInstance() {
		synchronized (OpenApiDocument.class) {
			if (openApiDocument == null) {
				openApiDocument = new OpenApiDocument();
			}
		}
		return openApiDocument;
	}

	/**
	 * findFilerRelation() 描述：加载文件列表
	 */
	public void findFilerRelation(final Context context,
			final Callback callback, int start, int offset, String filerId) {
		// Handler(Handler.Callback) binds to the calling thread's Looper, so this method must be
		// called from a thread that has one (such as the main thread), or the constructor throws;
		// the callback then runs on that thread.
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case DocumentRequest.MSG_FIND_FILER_RELATION_SUCCESS:
					try {
						// Success is reported only when msg.obj is a non-null NSMeapHttpResponse
						// with a non-null response bean; in every other branch the problem is only
						// logged and the Callback is never called, so the caller gets neither
						// onSuccess nor onFailure.
						if (null != msg.obj) {
							if (msg.obj instanceof NSMeapHttpResponse) {
								NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
								DataBean dataBean = response
										.getBody().getResponseBean();
								if (null != dataBean) {
									List<FileBean> list = DocumentListJson
											.getList(context, dataBean);
									NSMeapLogger.i("list.size() :: "
											+ list.size());
									// Receives the parsed List<FileBean>. Any exception from the
									// parsing or from the caller's onSuccess itself is caught
									// below and only printed.
									callback.onSuccess(list);
								} else {
									NSMeapLogger.e("dataBean is null.");
								}
							} else {
								NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
										+ msg.obj);
							}
						} else {
							NSMeapLogger.e("msg.obj is null.");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// The whole Message, including its what and obj, is handed to the caller so it can
				// inspect the failure itself.
				case DocumentRequest.MSG_FIND_FILER_RELATION_FAILURE:
					callback.onFailure(msg);
					break;

				default:
					break;
				}
				// Returning false lets the Handler also run its own handleMessage, which does
				// nothing here.
				return false;
			}
		});
		// The handler is built before the request starts so DocumentRequest has a target for its
		// reply; start and offset are passed through unchanged for paging.
		DocumentRequest.findFilerRelation(context, handler, start,
				offset, filerId);
	}

	/**
	 * saveFilerRelation()
	 * 描述：保存文件信息
	 */
	public void saveFilerRelation(final Context context, final Callback callback,
			FileBean fileBean, String filerId) {
		// Code 7 means success (null payload) and code 8 means failure.
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case DocumentRequest.MSG_SAVE_FILER_RELATION_SUCCESS:
					// A successful save carries no data, so the caller gets null rather than a
					// parsed object.
					callback.onSuccess(null);
					break;
				case DocumentRequest.MSG_SAVE_FILER_RELATION_FAILURE:
					callback.onFailure(msg);
					break;

				default:
					break;
				}
				return false;
			}
		});
		DocumentRequest.saveFilerRelation(context, handler, fileBean, filerId);
	}
	
	/**
	 * renameFilerRelation()
	 * 描述：重命名
	 */
	public void renameFilerRelation(Context context, final Callback callback,
			String id, String newName) {
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case DocumentRequest.MSG_UPDATE_FILER_SUCCESS:
					// Rename success also reports null; the caller must refresh its own copy of
					// the renamed item.
					callback.onSuccess(null);
					break;
				case DocumentRequest.MSG_UPDATE_FILER_FAILURE:
					callback.onFailure(msg);
					break;
					
				default:
					break;
				}
				return false;
			}
		});
		// Only the id and the new name go to the request; this method does not check the name
		// here.
		DocumentRequest.renameFilerRelation(context, handler, id, newName);
	}
	/**
	 * delFilerRelation()
	 * 描述：删除
	 */
	public void delFilerRelation(Context context, final Callback callback,
			List<FileBean> list) {
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case DocumentRequest.MSG_DEL_FILER_RELATION_SUCCESS:
					// Deletion success reports null for the whole list; there is no per-item
					// result.
					callback.onSuccess(null);
					break;
					
				case DocumentRequest.MSG_DEL_FILER_RELATION_FAILURE:
					callback.onFailure(msg);
					break;
					
					
				default:
					break;
				}
				return false;
			}
		});		
		// The whole list of FileBean items is sent in one request.
		DocumentRequest.delFilerRelation(context, handler, list);
	}
	
	/**
	 * 保存到我的文件夹
	 * saveMyFiler()
	 */
	public void saveMyFiler(Context context, final Callback callback,
			List<FileBean> list, String toFilerId) {
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case DocumentRequest.MSG_SAVE_FILER_SUCCESS:
					// Success reports null; the copies saved into toFilerId are not returned.
					callback.onSuccess(null);
					break;
					
				case DocumentRequest.MSG_SAVE_FILER_FAILURE:
					callback.onFailure(msg);
					break;

				default:
					break;
				}
				return false;
			}
		});		
		// Sends the selected items and the target folder id as one request.
		DocumentRequest.saveMyFiler(context, handler, list, toFilerId);
	}
	/**
	 * createShareFiler
	 * 描述：建立共享
	 */
	public void createShareFiler(Context context, final Callback callback,
			List<FileBean> list, List<User> users) {
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case DocumentRequest.MSG_CREATE_SHARE_FILER_RELATION_SUCCESS:
					// Sharing success reports null; the caller learns nothing about which users
					// received the items.
					callback.onSuccess(null);
					break;
					
					
				case DocumentRequest.MSG_CREATE_SHARE_FILER_RELATION_FAILURE:
					callback.onFailure(msg);
					break;

				default:
					break;
				}
				return false;
			}
		});			
		// Both the item list and the user list go into a single share request.
		DocumentRequest.createShareFiler(context, handler, list, users);
	}

	/**
	 * getShareFilerRelation()
	 * 描述：获取共享所有文件和文件夹
	 */
	public void getShareFilerRelation(final Context context, final Callback callback,
			int start, int offset) {
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case DocumentRequest.MSG_GET_SHARE_FILER_RELATION_SUCCESS:
					try {
						if (null != msg.obj) {
							if (msg.obj instanceof NSMeapHttpResponse) {
								NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
								DataBean dataBean = response
										.getBody().getResponseBean();
								if (null != dataBean) {
									List<FileBean> list = DocumentListJson
											.getListOfShare(context, dataBean);
									NSMeapLogger.i("list.size() :: "
											+ list.size());
									callback.onSuccess(list);
								} else {
									NSMeapLogger.e("dataBean is null.");
								}
							} else {
								NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
										+ msg.obj);
							}
						} else {
							NSMeapLogger.e("msg.obj is null.");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case DocumentRequest.MSG_GET_SHARE_FILER_RELATION_FAILURE:
					callback.onFailure(msg);
					break;

				default:
					break;
				}
				return false;
			}
		});		
		// No folder id is passed here, only the paging window.
		DocumentRequest.getShareFilerRelation(context, handler, start,
				offset);
	}
	/**getShareFilerRelationByUserId()
	 * 描述：根据UserId获取共享文件列表
	 */
	public void getShareFilerRelationByUserId(final Context context, final Callback callback,
			int start, int offset, FileBean userFileBean) {
		// Copied into a final local so the anonymous Handler.Callback can use it when the reply
		// arrives.
		final FileBean uFileBean = userFileBean;
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case DocumentRequest.MSG_GET_SHARE_FILER_RELATION_BY_USETR_ID_SUCCESS:
					try {
						if (null != msg.obj) {
							if (msg.obj instanceof NSMeapHttpResponse) {
								NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
								DataBean dataBean = response
										.getBody().getResponseBean();
								if (null != dataBean) {
									// The user's FileBean is passed to the parser together with
									// the response bean.
									List<FileBean> list = DocumentListJson
											.getConversationOfShareByUserId(context,
													dataBean,uFileBean);
									
									//根据时间进行排序
									FileBeanListTimeSorter sorter = new FileBeanListTimeSorter();
									// Sorts the parsed list in place with FileBeanListTimeSorter
									// before handing it out, so the caller receives it already
									// ordered by that comparator.
									Collections.sort(list, sorter);
									NSMeapLogger.i("list.size() :: "
											+ list.size());
									callback.onSuccess(list);
								} else {
									NSMeapLogger.e("dataBean is null.");
								}
							} else {
								NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
										+ msg.obj);
							}
						} else {
							NSMeapLogger.e("msg.obj is null.");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case DocumentRequest.MSG_GET_SHARE_FILER_RELATION_BY_USETR_ID_FAILURE:
					callback.onFailure(msg);
					break;

				default:
					break;
				}
				return false;
			}
		});		
		// userFileBean is dereferenced here before any request is sent, so passing null throws at
		// once instead of reaching onFailure.
		DocumentRequest.getShareFilerRelationByUserId(context, handler, start,
				offset, userFileBean.getUserId());
	}
	
	/**
	 * getFilerAndRelationByFilerId()
	 * 描述：根据文件夹Id获取
	 */
	public void getFilerAndRelationByFilerId(final Context context, final Callback callback,
			String filerId, int start, int offset) {
		// Code 23 carries the folder's sub-folders and files (under "list"), parsed with
		// getListOfShareByFilerId. Code 24 means failure.
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what) {
				case DocumentRequest.MSG_GET_SHARE_FILER_AND_RELATION_BY_FILER_ID_SUCCESS:
					try {
						if (null != msg.obj) {
							if (msg.obj instanceof NSMeapHttpResponse) {
								NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
								DataBean dataBean = response
										.getBody().getResponseBean();
								if (null != dataBean) {
									List<FileBean> list = DocumentListJson
											.getListOfShareByFilerId(context, dataBean);
									NSMeapLogger.i("list.size() :: "
											+ list.size());
									callback.onSuccess(list);
								} else {
									NSMeapLogger.e("dataBean is null.");
								}
							} else {
								NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
										+ msg.obj);
							}
						} else {
							NSMeapLogger.e("msg.obj is null.");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case DocumentRequest.MSG_GET_SHARE_FILER_AND_RELATION_BY_FILER_ID_FAILURE:
					callback.onFailure(msg);
					break;
					default: break;
				}
				return false;
			}
		});
		// Unlike findFilerRelation, this takes filerId before start and offset.
		DocumentRequest.getFilerAndRelationByFilerId(context, handler, filerId, start, offset);
	}
	
	/**
	 * 根据文件夹filerId获取公开区内文件列表
	 * getPubFilerRelation()
	 * 描述：获取公开区文件列表
	 */
	public void getPubFilerRelation(final Context context,final Callback callback,
			String filerId,int start,int offset){
		Handler handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case DocumentRequest.MSG_GET_PUB_FILER_RELATION_SUCCESS:
					try {
						if (null != msg.obj) {
							if (msg.obj instanceof NSMeapHttpResponse) {
								NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
								DataBean dataBean = response
										.getBody().getResponseBean();
								if (null != dataBean) {
									// Reuses the same getList parser as findFilerRelation, so
									// public listings come back in the same FileBean form as
									// ordinary ones.
									List<FileBean> list = DocumentListJson
											.getList(context, dataBean);
									NSMeapLogger.i("list.size() :: "
											+ list.size());
									callback.onSuccess(list);
								} else {
									NSMeapLogger.e("dataBean is null.");
								}
							} else {
								NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
										+ msg.obj);
							}
						} else {
							NSMeapLogger.e("msg.obj is null.");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case DocumentRequest.MSG_GET_PUB_FILER_RELATION_FAILURE:
					callback.onFailure(msg);
					break;

				default:
					break;
				}
				return false;
			}
		});
		// Argument order is filerId, start, offset, matching getFilerAndRelationByFilerId.
		DocumentRequest.getPubFilerRelation(context, handler, filerId, start, offset);
	}
	
	/**
	 * 根据filerId查找FilerRelation
	 * getFilerRelationById()
	 * 描述：获取filer
	 */
	public void getFilerRelationById(final Context context,final Callback callback,
			String filerId) {
		Handler handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case DocumentRequest.MSG_GET_FILER_RELATION_BY_ID_SUCCESS:
					try{
						if(null != msg.obj){
							if(msg.obj instanceof NSMeapHttpResponse){
								NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
								DataBean dataBean = response
										.getBody().getResponseBean();
								if(null != dataBean){
									// Produces a single FileBean rather than a list; the caller
									// must cast the Object from onSuccess accordingly.
									FileBean fileBean = DocumentListJson.getFileBean(context, dataBean);
									callback.onSuccess(fileBean);
								} else {
									NSMeapLogger.e("dataBean is null.");
								}
							}
							else {
								NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
										+ msg.obj);
							}
						}
						else {
							NSMeapLogger.e("msg.obj is null.");
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				case DocumentRequest.MSG_GET_FILER_RELATION_BY_ID_FAILURE:
					callback.onFailure(msg);
					break;

				default:
					break;
				}
				return false;
			}
		});
		// Looks up one item by its id; no paging arguments apply.
		DocumentRequest.getFilerRelationById(context, handler, filerId);
	}
	
	/**
	 * 判断文件名是否存在
	 * checkFilerRelationByName()
	 */
	public void checkFilerRelationByName(final Context context,final Callback callback,
			String filerId, String name) {
		Handler handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case DocumentRequest.MSG_CHECK_FILER_RELATION_BY_NAME_SUCCESS:
					try{
						if(null != msg.obj){
							if(msg.obj instanceof NSMeapHttpResponse){
								NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
								DataBean dataBean = response
										.getBody().getResponseBean();
								if(null != dataBean){
									// This list is fetched only so its size can be logged; the
									// result passed on comes from the endpoint value below.
									List<DataBean> dataBeanList = 
										dataBean.getListDataBean("fileRelation.result");
									NSMeapLogger.i("dataBeanList.size() :: "
											+ dataBeanList.size());
									// The endpoint value is cast to Integer and unboxed, so a
									// missing value (null) or a value of another type throws; the
									// catch below swallows it and no callback is made.
									int result = (Integer) dataBean.getEndpointValue("fileRelation.result");
									// The int is boxed again, so onSuccess receives an Integer
									// that the caller has to interpret.
									callback.onSuccess(result);
								} else {
									NSMeapLogger.e("dataBean is null.");
								}
							}
							else {
								NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
										+ msg.obj);
							}
						}
						else {
							NSMeapLogger.e("msg.obj is null.");
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case DocumentRequest.MSG_CHECK_FILER_RELATION_BY_NAME_FAILURE:
					callback.onFailure(msg);
					break;

				default:
					break;
				}
				return false;
			}
		});		
		// Sends the folder id and one name to be checked against that folder.
		DocumentRequest.checkFilerRelationByName(context, handler, filerId, name);
	}
	
	/**
	 * 判断名字列表中是否有重复的值
	 * checkFilerRelationByNames()
	 */
	public void checkFilerRelationByNames(final Context context,final Callback callback,
			String filerId, List<FileBean> list) {
		Handler handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case DocumentRequest.MSG_CHECK_FILER_RELATION_BY_NAMES_SUCCESS:
					try{
						if(null != msg.obj){
							if(msg.obj instanceof NSMeapHttpResponse){
								NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
								DataBean dataBean = response
										.getBody().getResponseBean();
								if(null != dataBean){
									// The parser's answer comes back as a single String, which is
									// passed to onSuccess unchanged.
									String names = DocumentListJson.checkFilerRelationByNames(context, dataBean);
									callback.onSuccess(names);
								} else {
									NSMeapLogger.e("dataBean is null.");
								}
							}
							else {
								NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: "
										+ msg.obj);
							}
						}
						else {
							NSMeapLogger.e("msg.obj is null.");
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case DocumentRequest.MSG_CHECK_FILER_RELATION_BY_NAMES_FAILURE:
					callback.onFailure(msg);
					break;

				default:
					break;
				}
				return false;
			}
		});		
		// Sends the whole candidate list at once instead of checking each name separately.
		DocumentRequest.checkFilerRelationByNames(context, handler, filerId, list);
	}
	/**
	 * Receives every result from this class; the type of the onSuccess argument depends on the
	 * method that was called.
	 */
	public interface Callback {
		/**
		 * Receives a List<FileBean> from the listing methods, a FileBean from
		 * getFilerRelationById, an Integer or a String from the two name checks, and null from the
		 * write-style methods.
		 */
		public void onSuccess(Object obj);

		/**
		 * Gets the raw failure Message from the Handler.
		 */
		public void onFailure(Message msg);

	}
}
