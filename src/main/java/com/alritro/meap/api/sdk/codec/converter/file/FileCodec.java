/*
 * Builds a response of the requested type from a map of text fields and a map of files. A "body"
 * entry, when present, is parsed by Gson into the type in place of the blank instance. All fields
 * are then stored as params and re-serialised into a JSON body, and each file is attached under
 * its key. Any exception becomes an ApiException.
 */
package com.alritro.meap.api.sdk.codec.converter.file;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alritro.meap.api.sdk.excpt.ApiException;
import com.alritro.meap.api.sdk.pojo.FileItem;
import com.alritro.meap.api.sdk.support.AbstractResponse;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 文件响应的编码
 * 
 */
public class FileCodec {

	/**
	 * 处理返回
	 * 
	 * @param rsp 返回的报文
	 * @param file 文件的列表
	 * @param clazz  具体的返回
	 * @return 实例化后的具体类
	 * @throws ApiException  抛出的业务异常
	 * 
	 */
	public <T extends AbstractResponse> T toResponse(
			Map<String, String> rsp, Map<String, FileItem> file,
			Class<T> clazz) throws ApiException {
		try {
			// Needs an accessible no-argument constructor even when a JSON body later replaces
			// this instance.
			T cl = clazz.newInstance();
			if (rsp != null) {
				if (rsp.containsKey("body")) {
					// 把json转换成响应对象
					Gson gson = new GsonBuilder().create();
					cl = gson.fromJson(rsp.get("body"), clazz);
				}
				
				cl.setParams(rsp);
				JSONObject object = new JSONObject();
				Iterator<String> iterator = rsp.keySet().iterator();
				while (iterator.hasNext()) {
					String name = iterator.next();
					object.put(name, rsp.get(name));
				}
				
				cl.setBody(object.toString());
			}
			
			if (file != null) {
				Iterator<String> iterator = file.keySet().iterator();
				while (iterator.hasNext()) {
					String name = iterator.next();
					cl.addFileParams(name, file.get(name));
				}
			}
			
			return cl;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ApiException("实例化response 失败");
		}
	}
}
