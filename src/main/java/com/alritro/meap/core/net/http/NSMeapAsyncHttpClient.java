package com.alritro.meap.core.net.http;

import android.content.Context;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.NSMeapGzip;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.CharsetUtil;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.db.NSMeapSQLiteDatabasePool;
import com.alritro.meap.core.util.secert.DES3D;
import com.alritro.meap.core.util.secert.MD5;
import com.alritro.meap.core.util.secert.RSA;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * 把 {@link NSMeapHttpRequest} 发给 MEAP 服务。
 * 报文为请求的 JSON（报文头补上 deviceId 和 appToken）；sign 时加 MD5(salt+报文+salt) 签名；
 * cipherType 为 desede / rsa 时报文加密后 Base64；zip 时再 gzip。
 * 普通请求用 X-Security-Sign、cipher、gizp 头说明，Type.URL 请求放在 X-URL 头的参数里（sign、cipher、zip=gzip）。
 * GET 请求把报文放在 URL 参数 req 中。设备标识另放在 X-Device-Id 头中（服务端据此取解密的密钥）。
 */
public class NSMeapAsyncHttpClient {

	/** 响应缓存所在的数据库 */
	public static NSMeapSQLiteDatabasePool pool;

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/** https：用系统的 SSLSocketFactory 与主机名校验（Android 自带的旧版 org.apache.http SSL 类与 httpclient 4.5 的不兼容，不经其 SSL 工厂） */
	private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			Socket plain = PlainConnectionSocketFactory.getSocketFactory().connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
			return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			ssl.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
				ssl.close();
				throw new SSLPeerUnverifiedException("证书与主机名不符：" + target);
			}
			return ssl;
		}
	};

	/** 连接方式：http 与 https */
	private static final Registry<ConnectionSocketFactory> SOCKETS = RegistryBuilder.<ConnectionSocketFactory> create()
			.register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", TLS).build();

	protected final Context context;

	public NSMeapAsyncHttpClient(Context context) {
		this.context = context;
	}

	protected void sendRequest(final NSMeapHttpRequest request, final NSMeapAsyncHttpResponseHandler handler, final boolean get) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				execute(request, handler, get);
			}
		});
	}

	protected void execute(NSMeapHttpRequest request, NSMeapAsyncHttpResponseHandler handler, boolean get) {
		handler.sendStartMessage();
		CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(SOCKETS)).build();
		try {
			HttpResponse response = client.execute(build(request, get));
			handler.sendResponseMessage(response);
		} catch (Exception e) {
			NSMeapLogger.e("request failed: " + e);
			handler.sendFailureMessage(e, null);
		} finally {
			try {
				client.close();
			} catch (java.io.IOException e) {
				// 忽略
			}
			handler.sendFinishMessage();
		}
	}

	private String url(NSMeapHttpRequest request) {
		if (request.getUrl() != null && request.getUrl().length() > 0) {
			return request.getUrl();
		}
		return request.isHttps() ? NSMeapSdk.getHttpsUrl() : NSMeapSdk.getHttpUrl();
	}

	protected HttpRequestBase build(NSMeapHttpRequest request, boolean get) throws Exception {
		String deviceId = AppUtil.getDeviceId(context);
		if (request.getHead().getDeviceIdValue() == null) {
			request.getHead().setDeviceId(deviceId);
		}
		String appToken = NSMeapSdk.getAppToken().getValue();
		if (appToken != null && appToken.length() > 0) {
			request.getHead().setAppToken(StringEndpoint.get(appToken));
		}
		String json = request.toJson();
		String salt = NSMeapSdk.getSalt();
		String sign = null;
		if (request.isSign() && salt != null && salt.length() > 0) {
			sign = MD5.MD5Hashing(salt + json + salt);
		}
		byte[] data = json.getBytes(NSMeapRequestParams.ENCODING);
		String cipher = request.getCipherType() == null ? "no" : request.getCipherType();
		if ("desede".equals(cipher)) {
			data = CharsetUtil.convertEncodeBase64(DES3D.encrypt(data, appToken + salt + deviceId)).getBytes(NSMeapRequestParams.ENCODING);
		} else if ("rsa".equals(cipher)) {
			data = CharsetUtil.convertEncodeBase64(RSA.encryptByPrivateKey(data, NSMeapSdk.getPrivateKey())).getBytes(NSMeapRequestParams.ENCODING);
		}
		if (request.isZip()) {
			data = NSMeapGzip.compress(data);
		}
		HttpRequestBase http;
		String url = url(request);
		if (get) {
			http = new HttpGet(url + (url.indexOf('?') < 0 ? "?" : "&") + "req=" + URLEncoder.encode(new String(data, "ISO-8859-1"), "ISO-8859-1"));
		} else {
			HttpPost post = new HttpPost(url);
			post.setEntity(new ByteArrayEntity(data));
			http = post;
		}
		http.setHeader("Content-Type", "application/json;charset=" + NSMeapRequestParams.ENCODING);
		http.setHeader("X-Format", request.getFormat().name());
		http.setHeader("X-Device-Id", deviceId);
		if (request.getType() == NSMeapHttpRequest.Type.URL) {
			StringBuilder xurl = new StringBuilder(url).append("?cipher=").append(cipher);
			if (sign != null) {
				xurl.append("&sign=").append(sign);
			}
			if (request.isZip()) {
				xurl.append("&zip=gzip");
			}
			http.setHeader("X-URL", xurl.toString());
		} else {
			http.setHeader("cipher", cipher);
			http.setHeader("gizp", String.valueOf(request.isZip()));
			if (sign != null) {
				http.setHeader("X-Security-Sign", sign);
			}
		}
		return http;
	}
}
