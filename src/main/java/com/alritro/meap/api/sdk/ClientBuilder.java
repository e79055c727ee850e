/*
 * Builds API clients: a fluent builder holds timeouts, validation, codec, compression, format and
 * signing settings, and build returns an IClient whose methods read those fields on each call, so
 * setters called after build still affect that client. Each execute optionally validates the
 * request, signs it and posts it through doPost, then turns the returned RequestHolder into a
 * typed response. A normal body is decoded with an XML or JSON codec or placed raw on a new
 * response instance; a download goes through FileCodec. Creating a builder also clears the
 * download directory.
 */
package com.alritro.meap.api.sdk;

import android.content.Context;

import com.alritro.meap.api.sdk.codec.ICodec;
import com.alritro.meap.api.sdk.codec.converter.file.FileCodec;
import com.alritro.meap.api.sdk.codec.json.JsonCodec;
import com.alritro.meap.api.sdk.codec.xml.XmlCodec;
import com.alritro.meap.api.sdk.excpt.ApiException;
import com.alritro.meap.api.sdk.excpt.ApiRuleException;
import com.alritro.meap.api.sdk.pojo.TextHashMap;
import com.alritro.meap.api.sdk.support.AbstractResponse;
import com.alritro.meap.api.sdk.util.ExcptUtils;
import com.alritro.meap.api.sdk.util.FilePathUtill;
import com.alritro.meap.api.sdk.util.Utils;
import com.alritro.meap.api.sdk.util.ValidateUtils;
import com.alritro.meap.api.sdk.util.WebUtils;

import java.io.File;
import java.io.IOException;

/**
 * @Description: 客户端抽象工厂
 *		
 */
public final class ClientBuilder {
	private int connectTimeout = 3000; // 默认连接超时时间
	private int readTimeout = 15000; // 默认响应超时时间
	private boolean needCheckRequest = true; // 默认需要数据校验
	private boolean needEnableCodec = true; // 默认需要编解码
	private boolean useGzipEncoding = false; // 默认不启用GZip压缩编码
	private String format = Constants.FORMAT_JSON; // 默认数据格式为"json"
	private String signMethod = Constants.SIGN_METHOD_HMAC; // 默认签名方法
	private Context mContext;

	private ClientBuilder(Context context) {
		mContext = context;
		// Runs on every newBuilder call; any exception from the cleanup is printed and swallowed,
		// so construction itself never fails.
		try {
			String mPath = FilePathUtill.getDowloadPath(context);
			// 创建下载路径
			File filePath = new File(mPath);
			// 同时执行删除文件目录动作
			FilePathUtill.syncDeleteFile(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 创建器
	 */
	public static ClientBuilder newBuilder(Context context) {
		return new ClientBuilder(context);
	}

	public ClientBuilder setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
		return this;
	}

	public ClientBuilder setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
		return this;
	}

	public ClientBuilder setNeedCheckRequest(boolean needCheckRequest) {
		this.needCheckRequest = needCheckRequest;
		return this;
	}

	public ClientBuilder setNeedEnableParser(boolean needEnableCodec) {
		this.needEnableCodec = needEnableCodec;
		return this;
	}

	public ClientBuilder setUseGzipEncoding(boolean useGzipEncoding) {
		this.useGzipEncoding = useGzipEncoding;
		return this;
	}

	public ClientBuilder setFormat(String format) {
		this.format = format;
		return this;
	}

	public ClientBuilder setSignMethod(String signMethod) {
		this.signMethod = signMethod;
		return this;
	}

	/**
	 * 生成客户端对象
	 */
	public IClient build(final String url, final String appKey,
			final String appSecret) {
		return new IClient() {

			@Override
			public <T extends AbstractResponse> T execute(
					IRequest<T> request) {
				// No session id: the optional-parameter map then carries a null sid.
				return execute(request, null);
			}

			@Override
			public <T extends AbstractResponse> T execute(
					IRequest<T> request, String sessionId) {
				ICodec<T> codec = null;
				// Exact, case-sensitive match on "xml"; any other format value, including "XML",
				// decodes as JSON.
				if (Constants.FORMAT_XML.equals(format)) {
					codec = new XmlCodec<T>(request.getResponseClass());
				} else { // 非xml格式时默认使用json
					codec = new JsonCodec<T>(request.getResponseClass());
				}
				try {
					return $execute(request, codec, sessionId);
				} catch (Throwable t) {
					// execute declares no checked exceptions, so whatever ExcptUtils.unchecked
					// returns must be unchecked, and any failure reaches the caller in that form.
					throw ExcptUtils.unchecked(t);
				}
			}

			private <T extends AbstractResponse> T $execute(
					IRequest<T> request, ICodec<T> codec, String sessionId)
					throws ApiException {
				// ========== 1.数据校验 ==========
				if (needCheckRequest) {
					try {
						// On a rule violation no network call is made; a fresh response carrying
						// the rule's error code and message is returned instead.
						request.check();
					} catch (ApiRuleException e) {
						T localResponse;
						try {
							// newInstance needs an accessible no-argument constructor on the
							// response class, otherwise an ApiException is thrown.
							localResponse = request.getResponseClass()
									.newInstance();
						} catch (Exception xe) {
							throw new ApiException(xe);
						}
						localResponse.setErrorCode(e.getErrCode());
						localResponse.setMsg(e.getErrMsg());
						return localResponse;
					}
				}

				// ========== 3.Post数据 ==========
				RequestHolder requestHolder = doPost(request, sessionId);

				// ========== 4.创建响应对象 ==========
				T rsp = null;

				if (needEnableCodec) { // 编解码转换启用
					// isDowload is true only when the holder's response-parameter or response-file
					// setters were called, which marks a file download.
					if (!requestHolder.isDowload()) {
						rsp = codec
								.decode(requestHolder.getResponseBody());
						// The raw body and the request's application parameters are attached
						// alongside the decoded fields.
						rsp.setBody(requestHolder.getResponseBody());
						rsp.setParams(requestHolder.getApplicationParams());
					} else {
						rsp = new FileCodec().toResponse(
								requestHolder.getResponseParams(),
								requestHolder.getResponseFileParams(),
								request.getResponseClass());
					}

				} else { // 编解码禁用
					if (!requestHolder.isDowload()) {
						try {
							rsp = request.getResponseClass().newInstance();
							rsp.setBody(requestHolder.getResponseBody());
						} catch (Exception e) {
							throw ExcptUtils.unchecked(e);
						}
						rsp.setParams(requestHolder.getApplicationParams());
					} else {
						rsp = new FileCodec().toResponse(
								requestHolder.getResponseParams(),
								requestHolder.getResponseFileParams(),
								request.getResponseClass());
					}

				}
				return rsp;
			}

			/**
			 * @Method: doPost
			 * @Description: Post方式提交请求
			 */
			private <T extends IResponse> RequestHolder doPost(
					IRequest<T> request, String sessionId) throws ApiException {
				RequestHolder requestHolder = new RequestHolder();
				requestHolder.setApplicationParams(request.getParams());

				// ========== 2.组装系统参数 ==========
				TextHashMap protocalMustParams = new TextHashMap();
				// Mandatory query parameters: the API name under "i", the app key and a timestamp.
				protocalMustParams.put(Constants.API_KEY, request.getApi());
				protocalMustParams.put(Constants.APPKEY_KEY, appKey);
				Long timestamp = request.getTimestamp();
				if (timestamp == null) {
					// With no timestamp on the request, the current time in milliseconds is used.
					timestamp = System.currentTimeMillis();
				}
				protocalMustParams.put(Constants.TIMESTAMP_KEY,
						String.valueOf(timestamp));
				requestHolder.setProtocalMustParams(protocalMustParams);
				TextHashMap protocalOptParams = new TextHashMap();
				protocalOptParams.put("g", request.getGroup());
				protocalOptParams.put("v", request.getVersion());
				// Format and signer are sent only when ValidateUtils finds them different from the
				// json and hmac defaults.
				if (!ValidateUtils.isEqualsIgnoreCase(Constants.FORMAT_JSON, format)) {
					protocalOptParams.put(Constants.FORMAT_KEY, format);
				}
				if (!ValidateUtils.isEqualsIgnoreCase(
						Constants.SIGN_METHOD_HMAC, signMethod)) {
					protocalOptParams.put(Constants.SIGNER_KEY, signMethod);
				}
				protocalOptParams.put(Constants.SESSION_ID_KEY, sessionId);
				requestHolder.setProtocalOptParams(protocalOptParams);

				// 签名字段，需参与签名
				try {
					// The signature is computed only after both maps are on the holder, then put
					// into the same must-parameter map the holder references, so the query built
					// below includes it.
					protocalMustParams.put(Constants.SIGN_KEY, Utils
							.signApiRequest(requestHolder, appSecret, signMethod));
				} catch (IOException e) {
					throw new ApiException(e);
				}

				// ========== 3.组装请求URL ==========
				StringBuilder reqUrl = new StringBuilder(url);
				try {
					String sysMustQuery = WebUtils.buildQuery(
							requestHolder.getProtocalMustParams(),
							Constants.CHARSET_UTF8);
					String sysOptQuery = WebUtils.buildQuery(
							requestHolder.getProtocalOptParams(),
							Constants.CHARSET_UTF8);
					// Example: a base url without "?" gets "?" plus the mandatory query, then "&"
					// plus the optional query when it is not empty; a url that already has "?"
					// gets "&" instead.
					if (reqUrl.indexOf("?") != -1) {
						reqUrl.append("&");
					} else {
						reqUrl.append("?");
					}
					reqUrl.append(sysMustQuery);
					if (sysOptQuery != null && sysOptQuery.length() > 0) {
						reqUrl.append("&").append(sysOptQuery);
					}
					requestHolder.setRequestUrl(reqUrl.toString());
				} catch (IOException e) {
					throw new ApiException(e);
				}

				// ========== 4.Post提交 ==========
				try {
					if (useGzipEncoding) {
						// This writes into the request's own header map, so the header stays if
						// the request object is reused.
						request.getHeaderMap().put(Constants.ACCEPT_ENCODING,
								Constants.CONTENT_ENCODING_GZIP);
					}
					// The holder returned is the one produced by WebUtils.doPostDowloadFile; the
					// local holder serves only signing and URL assembly.
					return WebUtils.doPostDowloadFile(mContext,
							reqUrl.toString(), request.getParams(),
							request.getFileParams(), Constants.CHARSET_UTF8,
							connectTimeout, readTimeout, request.getHeaderMap());
				} catch (Exception e) {
					throw new ApiException(e);
				}
			}
		};
	}
}
