/*
 * Sends analytics data to a server through the SDK client, either as a file attachment or as a
 * text action, and packs strings as gzip then Base64. Both post methods build a new client per
 * call with 15-second connect and read timeouts, and return null instead of throwing.
 */
package com.tordara.analysis.net;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.tordara.analysis.AlriTroStaticAgent;
import com.tordara.analysis.util.NqskLog;
import com.alritro.meap.api.sdk.ClientBuilder;
import com.alritro.meap.api.sdk.IClient;
import com.alritro.meap.api.sdk.pojo.FileItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class NetworkHelper {

	/**
	 * Takes the string's bytes in the platform default charset, gzips them in 1024-byte chunks and
	 * Base64-encodes the result. An IOException yields null, while a null argument throws
	 * NullPointerException, since getBytes runs before the try.
	 */
	public static String Base64Gzip(String data) {
		/***利用Base64 来将字节数据转换为字符****/
		byte[] Gzip = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String outBase64 = null;
		try {
			GZIPOutputStream gos = new GZIPOutputStream(baos);
			int count;
			byte buffer[] = new byte[1024];
			while ((count = bais.read(buffer, 0, 1024)) != -1) {
				gos.write(buffer, 0, count);
			}
			// finish writes the gzip trailer; reading baos before it would give a truncated
			// stream.
			gos.finish();
			gos.close();
			Gzip = baos.toByteArray();
			baos.flush();
			baos.close();
			bais.close();
			outBase64 = android.util.Base64.encodeToString(Gzip, Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			NqskLog.e("NetworkHelper", "Base64Gzip == >>", e);
		}
		return outBase64;
	}

	/**
	 * Only the file part is set, so getParams carries just any udfParams. An exception anywhere,
	 * including in the log line, makes this return null.
	 */
	public static AnalysticsResponse post(String url, Context context, File file) {
		AnalysticsResponse response = null;
		try {
			ClientBuilder builder = ClientBuilder.newBuilder(context)
					.setConnectTimeout(15 * 1000)
					.setReadTimeout(15 * 1000);
			IClient client = builder.build(url,
					"YOUR_APP_KEY",
					AlriTroStaticAgent.appSercet);
			AnalysticsRequest request = new AnalysticsRequest();
			FileItem fileItem = new FileItem(file);
			request.setFileItem(fileItem);
			response = client.execute(request);
			Log.e("httpUtils", response.getMsg() + "-------上传是否成功"
					+ response.getBody() + "----" + response.getErrorCode());
		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}

	public static AnalysticsResponse post(String url, Context context, String data) {
		AnalysticsResponse response = null;
		try {
			ClientBuilder builder = ClientBuilder.newBuilder(context)
					.setConnectTimeout(15 * 1000)
					.setReadTimeout(15 * 1000);
			IClient client = builder.build(url,
					"YOUR_APP_KEY",
					AlriTroStaticAgent.appSercet);
			AnalysticsRequest request = new AnalysticsRequest();
			// The string travels as the "action" text parameter, with no file part.
			request.setAction(data);
			response = client.execute(request);

		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}

}
