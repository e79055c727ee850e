/*
 * Uploads and downloads files over HTTP and reports progress through FileStatusListener callbacks.
 * uploadFile hashes the file with MD5 and builds a query string, then hands off to requestByHTTP,
 * which URL-encodes the query values through baseGeturlEncode and streams the file as a POST body.
 * downloadFile streams a GET response into a local file. Cancellation uses two static flags that
 * every caller shares; each transfer resets its own flag when it starts and checks it once per
 * buffer.
 */
package com.alritro.util;

import android.annotation.SuppressLint;
import android.util.Log;

import com.alritro.meap.core.common.utils.Bytes;
import com.alritro.meap.core.util.secert.MD5;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * 上传文件工具类
 */
@SuppressLint("NewApi")
public class HttpPostUtil {

	public static final String url = "http://upload-service.example/platform-bus/service.jws";
	/**
	 * Set by callers to stop an upload that is running; requestByHTTP resets it to false on entry,
	 * so setting it before a call starts has no effect.
	 */
	public static boolean upLoadCancelled = false;
	public static boolean downloadCancelled = false;

	/**
	 * In uploads the first argument of onLoading and onFailure is the local file path; in
	 * downloadFile it is the URL, except that a non-200 response reports the save path.
	 */
	public interface FileStatusListener {
		void onSuccess(String url, String fileOrUrltag, String result);
		void onFailure(String fileOrUrl, String errInfo);
		void onLoading(String fileOrUrl, int downloadLength);
		void onStop(String fileOrUrl);
	}
	public static final String DEFAULT_ENCODING = "UTF-8";
	
	@SuppressWarnings("deprecation")
	public static void requestByHTTP(String url, File file, FileStatusListener mListener, String filePath) {
		
		Log.e("HttpPostUtil",url);
		
		HttpURLConnection conn = null;
		DataOutputStream output = null;
		DataInputStream dataInputStream = null;
		InputStream in = null;
		BufferedReader reader = null;
		upLoadCancelled = false;
		try {
			conn = (HttpURLConnection) new URL(baseGeturlEncode(url)).openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(true);
			
			// Chunked mode sends the body in 1 MB chunks, so the file size need not be known and
			// the body is not held in memory.
			conn.setChunkedStreamingMode(1024*1024);
			conn.connect();
			output = new DataOutputStream(conn.getOutputStream());
			// 获取上传的文件流
			dataInputStream = new DataInputStream(new FileInputStream(file));
			int bytesRead = 0;
			int value = 0;
			byte[] bufferOut = new byte[1024 * 100];
			// Each loop reads up to 100 KB; value is the running byte count, so a 250 KB file
			// reports 102400, 204800 and 256000.
			while ((bytesRead = dataInputStream.read(bufferOut)) != -1) {
				value += bytesRead;
				// The cancel check comes after a read and before the write, so the last chunk read
				// is never sent; the return makes no listener callback, and the finally block
				// still disconnects.
				if (upLoadCancelled) {
					output.close();
					dataInputStream.close();
					return;
				}
				// 上传回调
				mListener.onLoading(filePath, value);
				byte[] b = Arrays.copyOf(bufferOut, bytesRead);
				output.write(b); // 上传文件
				output.flush();
			}
			in = conn.getInputStream();
			reader = new BufferedReader(new InputStreamReader(in, DEFAULT_ENCODING));
			StringBuffer responseBuffer = new StringBuffer();
			String result = "";
			// readLine drops line breaks, so a multi-line response reaches onSuccess as one joined
			// string.
			while ((result = reader.readLine()) != null) {
				responseBuffer.append(result);
			}
			//完成上传回调
			mListener.onSuccess(url, filePath, responseBuffer.toString());
		} catch (Exception e1) {
			mListener.onFailure(filePath, "上传失败");
			e1.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (dataInputStream != null) {
					dataInputStream.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		
	}
	// 上传文件
	public static void uploadFile(String filePath, FileStatusListener mListener) {
		FileInputStream fileInputStream = null;
		try {
			File file = new File(filePath);
			fileInputStream = new FileInputStream(file);
			// Reading the stream to compute the MD5 consumes it; requestByHTTP opens its own
			// stream on the same file.
			String md5 = Bytes.bytes2hex(MD5.md5(fileInputStream));
			LogUtils.e("md5:"+md5);
			// The raw name goes in unencoded here; baseGeturlEncode encodes it later, so "a b.txt"
			// is sent as name=a+b.txt.
			String uploadUrl = url + "?handler=upload" + "&name=" + file.getName()
					+ "&size=" + file.length() + "&algorithm=md5&signature="
					+ md5;
			requestByHTTP(uploadUrl, file,mListener, filePath);
		} catch (Exception e) {
			mListener.onFailure(filePath, "上传失败");
			e.printStackTrace();
		}
	}

	public static void downloadFile(String downloadUrl,
			String saveFilePath,FileStatusListener mListener) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection conn = null;
		downloadCancelled = false;
		URL url = null;
		try {
			url = new URL (downloadUrl);
			LogUtils.e(url.toString());
			conn = (HttpURLConnection)url.openConnection();
			conn.connect();
			// A non-200 status ends the call before any file is created.
			if (conn.getResponseCode()!=HttpURLConnection.HTTP_OK) {
				mListener.onFailure(saveFilePath, "服务器连接失败:"+conn.getResponseCode());
				return;
			}
			input = conn.getInputStream();
			File targetFile = new File(saveFilePath);
			if (!targetFile.exists()) {
				File parentFile = targetFile.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				targetFile.createNewFile();
			}
			// false means the file is truncated, so an earlier file at the same path is
			// overwritten; a cancelled download leaves a partial file behind.
			output = new FileOutputStream(saveFilePath,false);
			byte[] data = new byte[1024*4];
			int count = 0;
			long downloadSize = 0l;
			while ((count=input.read(data))!=-1) {
				if (downloadCancelled) {
					input.close();
					output.close();
					return;
				}
				downloadSize+=count;
				// The byte count is cast to int, so the reported progress wraps for downloads past
				// about 2 GB.
				mListener.onLoading(url.toString(), (int)downloadSize);
				output.write(data,0,count);
			}
			mListener.onSuccess(url.toString(), saveFilePath, "");
		} catch (Exception e) {
			e.printStackTrace();
			// url is null only if the URL string failed to parse, and then no failure callback is
			// made.
			if (url!=null) {
				mListener.onFailure(url.toString(), "下载失败");
			}
		} finally{
			try {
				if (output!=null) {
					output.close();
				}
				if (input!=null) {
					input.close();
				}
			} catch (IOException e) {
			}
			if (conn!=null) {
				conn.disconnect();
			}
		}
	}
	

	// URL-encodes the value of every query parameter; a URL without a query is returned unchanged
	private static String baseGeturlEncode(String geturl) {
		StringBuffer buffer=new StringBuffer();
		String url=geturl;
		String parameter = "";
		try {
			 String[] arr;
			 int indexUrl;
			 String urlStart;
			 
			indexUrl=geturl.indexOf("?");
			if(indexUrl>=0){
			 // urlStart keeps the '?', and every value after it is encoded on its own, so "h?a=x
			 // y&b=1" becomes "h?a=x+y&b=1".
			 urlStart=geturl.substring(0, indexUrl+1);
			 buffer.append(urlStart);
			 arr=geturl.substring(indexUrl+1, geturl.length()).split("&");
			 for(int i=0;i<arr.length;i++){
				 String urlFront="";
				  String encodeStr;
				  String str;
				  parameter=arr[i];
				  
				  // If a parameter has no '=', indexOf gives -1, so urlFront is empty and the
				  // whole parameter is encoded as a value.
				  urlFront=parameter.substring(0, parameter.indexOf("=")+1);
				  encodeStr=parameter.substring(parameter.indexOf("=")+1, parameter.length());
				  
				  if(i==0){
				     str=String.format(urlFront+"%s",URLEncoder.encode(encodeStr, DEFAULT_ENCODING));
				  }else{
				     str=String.format("&"+urlFront+"%s",URLEncoder.encode(encodeStr, DEFAULT_ENCODING));
				  }
				  buffer.append(str);
			 }
			 url=buffer.toString();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			url="";
		}
		
		return url;
	}

}
