package com.alritro.meap.api.sdk.util;

import android.content.Context;

import com.alritro.meap.api.sdk.Constants;
import com.alritro.meap.api.sdk.RequestHolder;
import com.alritro.meap.api.sdk.pojo.FileItem;
import com.alritro.meap.api.sdk.pojo.TextHashMap;
import com.alritro.meap.core.common.NSMeapFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * 开放接口的 HTTP：参数按表单提交，有文件时按 multipart/form-data；
 * 响应带 Content-Disposition 文件名时存为下载目录中的文件，否则为文本
 */
public final class WebUtils {

	private WebUtils() {
	}

	/**
	 * Only values are URL-encoded, keys are not; pair order follows the map's iteration, e.g.
	 * {a="x y"} gives "a=x+y".
	 */
	public static String buildQuery(TextHashMap params, String charset) throws IOException {
		StringBuilder query = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), charset));
		}
		return query.toString();
	}

	public static RequestHolder doPostDowloadFile(Context context, String url, Map<String, String> params, Map<String, FileItem> files,
			String charset, int connectTimeout, int readTimeout, Map<String, String> headers) throws IOException {
		// Timeouts are in milliseconds. Caller headers go first, so a Content-Type among them is
		// replaced below.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		try {
			if (files == null || files.isEmpty()) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
				OutputStream out = conn.getOutputStream();
				out.write(buildQuery(new TextHashMap(params), charset).getBytes(charset));
				out.close();
			} else {
				// Random boundary, unlikely to occur in part content; the Content-Type header and
				// every part must use this same value.
				String boundary = "----meap" + UUID.randomUUID().toString().replace("-", "");
				conn.setRequestProperty("Content-Type", "multipart/form-data;charset=" + charset + ";boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				if (params != null) {
					for (Map.Entry<String, String> param : params.entrySet()) {
						if (param.getValue() == null) {
							continue;
						}
						// Each part is "--boundary", its headers, a blank line, the value and
						// CRLF; parts with null values are skipped.
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
								+ "\"\r\nContent-Type: text/plain;charset=" + charset + "\r\n\r\n").getBytes(charset));
						out.write(param.getValue().getBytes(charset));
						out.write("\r\n".getBytes(charset));
					}
				}
				for (Map.Entry<String, FileItem> file : files.entrySet()) {
					FileItem item = file.getValue();
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
							+ item.getFileName() + "\"\r\nContent-Type: " + item.getMimeType() + "\r\n\r\n").getBytes(charset));
					// The file stream is closed even if copying fails; out stays open for the next
					// part.
					InputStream fileIn = new FileInputStream(item.getFile());
					try {
						NSMeapFileUtil.copyStream(fileIn, out);
					} finally {
						fileIn.close();
					}
					out.write("\r\n".getBytes(charset));
				}
				// The closing "--boundary--" line ends the body; without it the server may reject
				// the request.
				out.write(("--" + boundary + "--\r\n").getBytes(charset));
				out.close();
			}
			// Reading the status sends the request and waits for the response headers.
			int code = conn.getResponseCode();
			// Status 400 and above come from the error stream, which can be null, e.g. when the
			// response has no body.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + code);
			}
			// gzip is unwrapped before either branch, so error text is decompressed too.
			if (Constants.CONTENT_ENCODING_GZIP.equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			// An error response is read in full, and its text becomes the exception message.
			if (code >= 400) {
				throw new IOException("HTTP " + code + ": " + read(in, charset));
			}
			RequestHolder holder = new RequestHolder();
			// A filename in Content-Disposition decides between a saved file and a text body.
			String fileName = fileName(conn.getHeaderField("Content-Disposition"));
			if (fileName != null) {
				File dir = new File(FilePathUtill.getDowloadPath(context));
				dir.mkdirs();
				// getName keeps only the last path part, so "a/b.txt" is saved as "b.txt" in the
				// download directory; an existing file with that name is overwritten.
				File file = new File(dir, new File(fileName).getName());
				NSMeapFileUtil.copyAndClose(in, new FileOutputStream(file));
				Map<String, FileItem> fileParams = new HashMap<String, FileItem>();
				// The saved file goes under key "file" and its name under "fileName".
				fileParams.put("file", new FileItem(file));
				Map<String, String> responseParams = new HashMap<String, String>();
				responseParams.put("fileName", file.getName());
				holder.setResponseParams(responseParams);
				holder.setResponsFileParams(fileParams);
			} else {
				holder.setResponseBody(read(in, charset));
			}
			return holder;
		} finally {
			// Runs on every path, including thrown exceptions.
			conn.disconnect();
		}
	}

	/**
	 * Takes everything after the first "filename=" with quotes removed, e.g. attachment;
	 * filename="r.pdf" gives r.pdf. Null when the header or parameter is absent.
	 */
	private static String fileName(String disposition) {
		if (disposition == null) {
			return null;
		}
		int index = disposition.indexOf("filename=");
		if (index < 0) {
			return null;
		}
		return disposition.substring(index + "filename=".length()).replace("\"", "").trim();
	}

	/**
	 * Closes in after reading it fully.
	 */
	private static String read(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		NSMeapFileUtil.copyAndClose(in, out);
		return new String(out.toByteArray(), charset);
	}
}
