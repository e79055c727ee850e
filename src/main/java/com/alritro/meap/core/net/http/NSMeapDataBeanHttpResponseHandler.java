/*
 * Turns a raw HTTP response into a callback for the caller. sendResponseMessage checks the status,
 * then reads the body and, as the headers say, unzips it, decrypts it and checks its signature. It
 * then hands the text to sendSuccessMessage, which picks a result kind from the headers, parses
 * JSON or XML into an NSMeapHttpResponse, and caches bodies whose code is 0 in the SQLite pool
 * shared through NSMeapAsyncHttpClient. Results go out as Messages: what 4 is success and what 1
 * is failure. They pass through a Handler when the constructing thread has a Looper, or are
 * handled on the spot otherwise. Failures from socket, timeout or unknown-host errors on
 * offline-capable requests go to a sync queue service and are reported as success kind 206.
 */
package com.alritro.meap.core.net.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.NSMeapGzip;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.CharsetUtil;
import com.alritro.meap.core.dmo.IDataBeanParser;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.dmo.endpoint.IntegerEndpoint;
import com.alritro.meap.core.exception.NSMeap3DESException;
import com.alritro.meap.core.exception.NSMeapDBException;
import com.alritro.meap.core.exception.NSMeapException;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.exception.NSMeapIllegalSignException;
import com.alritro.meap.core.exception.NSMeapRSAException;
import com.alritro.meap.core.exception.NSMeapRequestOffOnLineResponse;
import com.alritro.meap.core.exception.NSMeapUNZipException;
import com.alritro.meap.core.net.http.cache.CacheBean;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.spi.ExtensionLoader;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.db.NSMeapSQLiteDatabase;
import com.alritro.meap.core.util.db.NSMeapSqLiteDataBasePoolFactory;
import com.alritro.meap.core.util.secert.DES3D;
import com.alritro.meap.core.util.secert.MD5;
import com.alritro.meap.core.util.secert.RSA;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

/**
 * 
 * @ClassName: NSMeapDataBeanHttpResponseHandler
 * @Description: 对Handler进行二次封装，用于处理回调接口，开放给用户使用
 *
 */
public class NSMeapDataBeanHttpResponseHandler extends NSMeapAsyncHttpResponseHandler {

	/**
	 * When the forward parameter or the X-Format header equals this string, the body is parsed
	 * into a data bean and the result kind is 200.
	 */
	public static final String RESPONS＿DATABEAN_BEAN = "false";

	/**
	 * When the forward parameter or the X-Format header equals this string, the raw body string is
	 * delivered unparsed as kind 100.
	 */
	public static final String UNRESPONS＿DATABEAN_BEAN = "true";

	/**
	 * success messag kind success
	 */
	public static final int SUCCESS_DATABEAN_MESSAGE = 200;

	/**
	 * message kind not success
	 */
	public static final int UNSUCCESS_DATABEAN_MESSAGE = 100;

	/**
	 * success messag kind success no message
	 */
	public static final int SUCCESS_NO_MESSAGE = 204;

	/**
	 * the request is wait responne
	 */
	public static final int SUCCESS_WAIT_MESSAGE = 205;

	/**
	 * offline message
	 */
	public static final int SUCCESS_OFFLINE_MESSAGE = 206;

	public static final int FAILURE_EXCEPTION_MESSAGE = 505;

	/**
	 * Sets up the shared pool on first use and makes sure the CacheBean table exists before any
	 * response is cached. It gives the borrowed connection back to the pool right away.
	 */
	public NSMeapDataBeanHttpResponseHandler(NSMeapHttpRequest request, Context context) {
		super(request, context);
		if (NSMeapAsyncHttpClient.pool == null) {
			NSMeapAsyncHttpClient.pool = NSMeapSqLiteDataBasePoolFactory.getInstance(context);
			NSMeapSQLiteDatabase sqlDatabase = NSMeapAsyncHttpClient.pool.getSQLiteDatabase();
			if (sqlDatabase.hasTable(CacheBean.class) == false) {
				sqlDatabase.creatTable(CacheBean.class);
			}
			NSMeapAsyncHttpClient.pool.releaseSQLiteDatabase(sqlDatabase);
		}
		// A Handler built with no Looper argument binds to the current thread's Looper, so it is
		// only built when one exists. Without it, responseHandler stays null and sendSuccess and
		// sendMessage run handleMessage directly on the calling thread.
		if (Looper.myLooper() != null) {
			this.responseHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					NSMeapDataBeanHttpResponseHandler.this.handleMessage(msg);
				}
			};
		}
	}

	/**
	 * 描述:解析返回报文，成功时写入缓存并分发结果
	 * 
	 */
	@Override
	protected void sendSuccessMessage(int statusCode, Header[] headers, String responseBody) {
		// A 204 status skips header checks and parsing and goes to the else branch, which sends a
		// null payload.
		if (statusCode != SUCCESS_NO_MESSAGE) {
			int response_kind_message = SUCCESS_DATABEAN_MESSAGE;
			// URL-type requests read the forward parameter of the X-URL header, matched ignoring
			// case. Other types read X-Format, matched with exact case. For example, "X-Format:
			// true" gives kind 100 and a raw body, "false" gives 200, and a missing or other value
			// keeps the default 200.
			if (mRequest.getType().name().equals(NSMeapHttpRequest.Type.URL.name())) {
				for (int i = 0; i < headers.length; i++) {
					if ("X-URL".equalsIgnoreCase(headers[i].getName()) && headers[i].getValue() != null) {
						try {
							URL mURL = URL.valueOf(headers[i].getValue());
							if (UNRESPONS＿DATABEAN_BEAN.equals(mURL.getParameter("forward"))) {
								response_kind_message = UNSUCCESS_DATABEAN_MESSAGE;
							} else if (RESPONS＿DATABEAN_BEAN.equals(mURL.getParameter("forward"))) {
								response_kind_message = SUCCESS_DATABEAN_MESSAGE;
							}
						} catch (Exception e) {
							NSMeapLogger.i(e.getMessage());
						}
						// The loop stops at the first X-URL header even if its value fails to
						// parse. A parse failure is only logged, so the kind stays 200.
						break;
					}
				}
			} else {
				for (int i = 0; i < headers.length; i++) {
					if ("X-Format".equals(headers[i].getName())) {
						if (UNRESPONS＿DATABEAN_BEAN.equals(headers[i].getValue())) {
							response_kind_message = UNSUCCESS_DATABEAN_MESSAGE;
						} else if (RESPONS＿DATABEAN_BEAN.equals(headers[i].getValue())) {
							response_kind_message = SUCCESS_DATABEAN_MESSAGE;
						}
						break;
					}
				}
			}
			switch (response_kind_message) {
			case SUCCESS_DATABEAN_MESSAGE:
				IDataBeanParser mIDataBeanParser = null;
				if (NSMeapHttpRequest.Format.json.name().equals(mRequest.getFormat().name())) {
					try {
						mIDataBeanParser = ExtensionLoader.getExtensionLoader(IDataBeanParser.class).getExtension("json", mContext);
						NSMeapHttpResponse response = NSMeapHttpResponse.build(mIDataBeanParser.parse(responseBody));

						// 缓存开始
						CacheBean mCacheBean = new CacheBean();
						// The cache key is the MD5 of the request's JSON form. Identical requests
						// share one row, and a later success overwrites it.
						mCacheBean.setId(MD5.MD5Hashing(mRequest.toJson()));
						NSMeapLogger.d("getExpiredTime run  ----" + (response.getHead() != null ? response.getHead().getExpiredTime() : null));
						// Only a code of 0 with an expired time present writes to the cache. Other
						// responses are still dispatched below but never stored.
						if (response.getHead() != null && response.getHead().getCode() != null && response.getHead().getExpiredTime() != null
						// 0即为成功，缓存添加成功
								&& response.getHead().getCode().getValue().intValue() == 0) 
						{
							String expiredtime = response.getHead().getExpiredTime().getValue().toString();
							// The expired time goes through toString and parseInt. A value that is
							// not a plain integer string throws NumberFormatException, which none
							// of the catches below handle.
							mCacheBean.setExpiredTime(Integer.parseInt(expiredtime));
							mCacheBean.setForm("json");
							mCacheBean.setNowTime(System.currentTimeMillis());
							mCacheBean.setResponse(responseBody);
							NSMeapSQLiteDatabase sqlDatabase = NSMeapAsyncHttpClient.pool.getSQLiteDatabase();
							CacheBean tmpBean = null;
							// A lookup failure is only printed. tmpBean stays null, so the bean is
							// inserted, not updated.
							try {
								tmpBean = sqlDatabase.getByKey(mCacheBean);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (NSMeapDBException e) {
								e.printStackTrace();
							}
							if (tmpBean != null) {
								sqlDatabase.update(mCacheBean);
							} else {
								sqlDatabase.insert(mCacheBean);
							}
							// Every connection taken from the pool is handed back once the write
							// is done.
							NSMeapAsyncHttpClient.pool.releaseSQLiteDatabase(sqlDatabase);
						}
						NSMeapLogger.d("返回 --response--" + response.getBody().toString());
						// Code 0 is delivered as success. A missing head or code gives a generic
						// NSMeapException carrying the raw body. Any other code becomes
						// NSMeapHttpServerErrorException built from the error bean's case, message
						// and details endpoints, with details also passed as the content.
						if (response.getHead() != null && response.getHead().getCode() != null && response.getHead().getCode().getValue().intValue() == 0) {
							sendSuccess(obtainMessage(4, new Object[] { response_kind_message, headers, response }));
						} else if (response.getHead() == null || response.getHead().getCode() == null) {
							sendFailureMessage(new NSMeapException(), responseBody);
						} else {
							NSMeapLogger.i("code 不为0转到错误处理");
							sendFailureMessage(new NSMeapHttpServerErrorException(response.getHead().getCode().getValue().intValue(), response.getBody()
									.getErrorBean().getEndpoint("case").getValue().toString(), response.getBody().getErrorBean().getEndpoint("message").getValue().toString()), response.getBody()
									.getErrorBean().getEndpoint("details").getValue().toString());
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						sendFailureMessage(e, e.getMessage());
						break;
					} catch (InstantiationException e) {
						e.printStackTrace();
						sendFailureMessage(e, e.getMessage());
						break;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						sendFailureMessage(e, e.getMessage());
						break;
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						sendFailureMessage(e, e.getMessage());
						break;
					} catch (IOException e) {
						e.printStackTrace();
						sendFailureMessage(e, e.getMessage());
						break;
					}
				} else if (NSMeapHttpRequest.Format.xml.name().equals(mRequest.getFormat().name())) {
					try {
						mIDataBeanParser = ExtensionLoader.getExtensionLoader(IDataBeanParser.class).getExtension("xml", mContext);
						NSMeapHttpResponse response = NSMeapHttpResponse.build(mIDataBeanParser.parse(responseBody));
						CacheBean mCacheBean = new CacheBean();
						mCacheBean.setId(MD5.MD5Hashing(mRequest.toJson()));
						if (response.getHead() != null && response.getHead().getCode() != null && response.getHead().getExpiredTime() != null && response.getHead().getCode().getValue().intValue() == 0) {
							Integer expiredtime = response.getHead().getExpiredTime().getValue();
							mCacheBean.setExpiredTime(expiredtime.intValue());
							mCacheBean.setForm("xml");
							mCacheBean.setNowTime(System.currentTimeMillis());
							mCacheBean.setResponse(responseBody);
							NSMeapSQLiteDatabase sqlDatabase = NSMeapAsyncHttpClient.pool.getSQLiteDatabase();
							CacheBean tmpBean = null;
							try {
								tmpBean = sqlDatabase.getByKey(mCacheBean);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (NSMeapDBException e) {
								e.printStackTrace();
							}
							if (tmpBean != null) {
								sqlDatabase.update(mCacheBean);
							} else {
								sqlDatabase.insert(mCacheBean);
							}
							NSMeapAsyncHttpClient.pool.releaseSQLiteDatabase(sqlDatabase);
						}
						// Unlike the JSON path, any case other than code 0, including a missing
						// head, goes to the server-error branch.
						if (response.getHead() != null && response.getHead().getCode() != null && response.getHead().getCode().getValue().intValue() == 0) {
							sendSuccess(obtainMessage(4, new Object[] { response_kind_message, headers, response }));
						} else {
							sendFailureMessage(new NSMeapHttpServerErrorException(((IntegerEndpoint) response.getBody().getErrorBean().getEndpoint("code")).getValue().intValue(), response.getBody()
									.getErrorBean().getEndpoint("detail").getValue().toString(), response.getBody().getErrorBean().getEndpoint("message").getValue().toString()), response.getBody()
									.getErrorBean().getEndpoint("detail").getValue().toString());
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						sendFailureMessage(e, e.getMessage());
						break;
					} catch (InstantiationException e) {
						e.printStackTrace();
						sendFailureMessage(e, e.getMessage());
						break;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						sendFailureMessage(e, e.getMessage());
						break;
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						sendFailureMessage(e, e.getMessage());
						break;
					} catch (IOException e) {
						e.printStackTrace();
						sendFailureMessage(e, e.getMessage());
						break;
					}
				} else {
					// Formats other than JSON or XML deliver the raw body string as kind 200, so
					// onSuccess gets a String, not an NSMeapHttpResponse.
					mIDataBeanParser = ExtensionLoader.getExtensionLoader(IDataBeanParser.class).getDefaultExtension();
					sendSuccess(obtainMessage(4, new Object[] { SUCCESS_DATABEAN_MESSAGE, headers, responseBody }));
				}
				break;
			// Kind 100 delivers the unparsed body string through the success path.
			case UNSUCCESS_DATABEAN_MESSAGE:
				sendSuccess(obtainMessage(4, new Object[] { response_kind_message, headers, responseBody }));
				break;
			default:
				break;
			}
		} else {
			sendSuccess(obtainMessage(4, new Object[] { SUCCESS_NO_MESSAGE, headers, null }));
		}
	}

	/**
	 * Routes through the Handler when one was created, so onSuccess runs on the constructing
	 * thread. Otherwise it runs synchronously on the current thread.
	 */
	private void sendSuccess(Message msg) {
		if (responseHandler != null) {
			responseHandler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	/**
	 * msg.obj is always a three-element array: kind, headers, payload. The payload is an
	 * NSMeapHttpResponse for parsed 200, a String for 100 or for other formats, null for 204, and
	 * an NSMeapRequestOffOnLineResponse for 206. For 206 the headers are null.
	 */
	protected void handleSuccessMessage(Message msg) {
		Object[] response = (Object[]) msg.obj;
		onSuccess(((Integer) response[0]).intValue(), (Header[]) response[1], response[2]);
	}

	/**
	 * 描述:网络请求成功的回调
	 * 
	 */
	protected void onSuccess(int responseKind, Header[] headers, Object object) {
		NSMeapLogger.d("handleSuccessMessage" + object);
	}

	@Override
	protected void handleMessage(Message msg) {
		// Message codes: 4 success, 1 failure, 2 start, 3 finish, 0 progress. Any other what value
		// is silently ignored.
		switch (msg.what) {
		case 4:
			handleSuccessMessage(msg);
			break;
		case 1:
			Object[] response = (Object[]) msg.obj;
			// A null failure body is replaced with "", so failure callbacks always get non-null
			// content.
			if (response[1] == null) {
				response[1] = "";
			}
			handleFailureMessage((Exception) response[0], (String) response[1]);
			break;
		case 2:
			onStart();
			break;
		case 3:
			onFinish();
			break;
		case 0:
			try {
				response = (Object[]) msg.obj;
				// The progress payload is three Longs. A bad cast or other error is caught and
				// printed, never reported to the caller.
				handleProgressMessage(Long.valueOf(((Long) response[0]).longValue()), (Long) response[1], (Long) response[2]);
			} catch (Exception err) {
				// Interrupted or (unlikely) other error, ignoring
				err.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 描述:返回接口，错误返回
	 */
	@Override
	public void onFailure(Exception error, String content) {
		// The content string is dropped here; only the single-argument onFailure gets the
		// exception.
		onFailure(error);
	}

	@Override
	protected void handleFailureMessage(Exception e, String responseBody) {
		onFailure(e, responseBody);
	}

	@Override
	public void sendMessage(Message msg) {
		// Uses the same routing rule as sendSuccess, so start, finish, progress and failure
		// messages reach the same thread as success messages.
		if (responseHandler != null) {
			responseHandler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	/**
	 * @Title: sendQuequeRequest @Description: 发送放入离线队列的请求 @return 队列任务名
	 */
	private String sendQuequeRequest(Context context, NSMeapHttpRequest request, int weight) {
		// An implicit Intent, addressed only by its action string, carries the request, a random
		// UUID task name and the weight. The returned task name lets the caller match the later
		// queued result to this request.
		Intent mIntent = new Intent();
		mIntent.setAction("com.alritro.meap.core.net.sync.service.NSMeapSyncQueueService");
		mIntent.putExtra("request", request);
		String checkHostName = UUID.randomUUID().toString();
		mIntent.putExtra("taskName", checkHostName);
		mIntent.putExtra("weight", weight);
		context.startService(mIntent);
		NSMeapLogger.d("网络请求进入离线队列taskName：" + checkHostName);
		return checkHostName;
	}

	@Override
	protected void sendFailureMessage(Exception e, String responseBody) {
		String mqTaskName = null;
		// 判断是否进入离线队列
		if (mRequest.isOffline() && (e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof UnknownHostException)) {
			mqTaskName = sendQuequeRequest(mContext, mRequest, mRequest.getWeight());
			sendSuccess(obtainMessage(4, new Object[] { NSMeapDataBeanHttpResponseHandler.SUCCESS_OFFLINE_MESSAGE, null, new NSMeapRequestOffOnLineResponse(mRequest, mqTaskName) }));
		} else {
			sendMessage(obtainMessage(1, new Object[] { e, responseBody }));
		}
	}

	@Override
	protected void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		String responseBody = null;
		NSMeapLogger.d(" response  code" + status.getStatusCode());
		// Status codes up to and including 300 take the body-processing path; everything above is
		// an error.
		if (status.getStatusCode() <= 300) {
			try {
				HttpEntity temp = response.getEntity();
				boolean iszip = false;
				String tmp_sign = null;
				String cipher = "no";
				// For URL requests, sign, zip and cipher come from the X-URL header's parameters,
				// with cipher defaulting to "no". If the header fails to parse, the defaults are
				// kept and only an error is logged.
				if (mRequest.getType().name().equals(NSMeapHttpRequest.Type.URL.name())) {
					Header mheader = response.getFirstHeader("X-URL");
					if (mheader != null && mheader.getValue() != null) {
						try {
							URL rURL = URL.valueOf(mheader.getValue());
							tmp_sign = rURL.getParameter("sign");
							String zip = rURL.getParameter("zip");
							if ("gzip".equals(zip)) {
								iszip = true;
							}
							cipher = rURL.getParameter("cipher", "no");
						} catch (Exception e) {
							NSMeapLogger.e(e.getMessage());
						}
					}
				} else {
					// Other request types read separate headers, including one named "gizp".
					// Boolean.valueOf gives true only for "true" in any case, so any other value
					// leaves the body uncompressed.
					Header mheader = response.getFirstHeader("X-Security-Sign");
					Header gHeader = response.getFirstHeader("gizp");
					if (gHeader != null) {
						iszip = Boolean.valueOf(gHeader.getValue());
					}
					Header cipherHeader = response.getFirstHeader("cipher");
					if (cipherHeader != null) {
						cipher = cipherHeader.getValue();
					}
					if (mheader != null) {
						tmp_sign = mheader.getValue();
					}
				}
				// With no entity, responseBody stays null and sendSuccessMessage still runs with a
				// null body.
				if (temp != null) {
					byte[] data = readStream(temp.getContent());
					NSMeapLogger.d("data==null" + (data == null));
					if (data == null || data.length == 0) {
						sendFailureMessage(new NSMeapException(), "服务器返回报文为空");
						return;
					}
					NSMeapLogger.d("iszip==" + iszip);
					// The order matters: gunzip first, then Base64-decode and decrypt, then decode
					// the text, then check the signature against the plaintext. Reordering these
					// steps would feed compressed or encrypted bytes to the later ones.
					if (iszip) {
						try {
							data = NSMeapGzip.unCompressString(data);
						} catch (Exception e) {
							sendFailureMessage(new NSMeapUNZipException(e), "解压失败");
							return;
						}
					}

					// The RSA body arrives as Base64 text. It is decoded and then decrypted with
					// the SDK's private key.
					if ("rsa".equals(cipher)) {
						byte[] resData1 = null;
						try {
							resData1 = CharsetUtil.convertDecodeBase64(new String(data));
						} catch (Exception e) {
							sendFailureMessage(new NSMeapRSAException(e), "RSA解压失败");
							return;
						}

						try {
							data = RSA.decryptByPrivateKey(resData1, NSMeapSdk.getPrivateKey());
						} catch (NSMeapRSAException e) {
							sendFailureMessage(new NSMeapRSAException(e), "RSA解压失败");
							return;
						}
					} else if ("desede".equals(cipher)) {
						// 3des行为
						String getKey = NSMeapSdk.getAppToken() + NSMeapSdk.getSalt() + AppUtil.getDeviceId(mContext);
						byte[] resData2 = null;
						try {
							resData2 = CharsetUtil.convertDecodeBase64(new String(data));
						} catch (Exception e) {
							// A Base64 failure in this branch is wrapped in NSMeapRSAException,
							// while a decryption failure is wrapped in NSMeap3DESException.
							sendFailureMessage(new NSMeapRSAException(e), "DES解压失败");
							return;
						}
						try {
							data = DES3D.decrypt(resData2, getKey);
						} catch (NSMeap3DESException e) {
							sendFailureMessage(new NSMeap3DESException(e), "DES解压失败");
							return;
						}
					}
					responseBody = new String(data, NSMeapRequestParams.ENCODING);
					// isSign returns true when the signature does not match, so true here rejects
					// the response.
					if (isSign(tmp_sign, responseBody)) {
						sendFailureMessage(new NSMeapIllegalSignException("签名验证错误"), "签名验证错误");
						return;
					}
				}
			} catch (IOException e) {
				// A read failure is reported with an empty body.
				sendFailureMessage(e, "");
				return;
			}

			sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), responseBody);
		} else {
			String txtError = "";
			// A 400 status takes its message from the X-Reason header, Base64-decoded with flag 0
			// (Base64.DEFAULT). If decoding fails, the message stays "". responseBody is still
			// null here, and handleMessage turns it into "".
			if (status.getStatusCode() == 400) {
				Header header = response.getFirstHeader("X-Reason");
				if (header != null) {
					try {
						txtError = new String(Base64.decode(header.getValue().getBytes(), 0));
					} catch (Exception e) {
						NSMeapLogger.i(e.getMessage());
					}
				}
				NSMeapLogger.i("异常400-----");
				sendFailureMessage(new HttpResponseException(status.getStatusCode(), txtError), responseBody);
			} else {
				NSMeapLogger.i("异常非400-----");
				try {
					// Other error codes use the status line's reason phrase as the exception text.
					txtError = status.getReasonPhrase();
				} catch (Exception e) {
					NSMeapLogger.i(e.getMessage());
				}
				sendFailureMessage(new HttpResponseException(status.getStatusCode(), txtError), responseBody);
			}
		}
	}

	/**
	 * Returns true only when a signature was sent and differs from the MD5 of salt + body + salt.
	 * For example, with salt "s" and body "{}", the hash of "s{}s" must equal the header. A null
	 * sign returns false, so unsigned responses pass.
	 */
	private boolean isSign(String sourceSign, String responseBody) {
		String tmp_sign = null;
		if (sourceSign != null) {
			tmp_sign = MD5.MD5Hashing(NSMeapSdk.getSalt() + responseBody + NSMeapSdk.getSalt());
			if (!(tmp_sign.equals(sourceSign))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 描述:读取输入流的全部数据
	 * 
	 * @param inStream
	 * @return
	 * @throws IOException
	 */
	private byte[] readStream(InputStream inStream) throws IOException {
		// Copies the stream in 1024-byte chunks until read returns -1. For example, 2500 bytes
		// arrive as 1024, 1024 and 452. Both streams are closed after a full read.
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}
}
