package com.alritro.meap.core.net.http.cache;

import com.alritro.meap.core.util.db.annotation.NSMeapTableName;

/**
 * 响应缓存：id 为请求报文的 MD5，expiredTime 秒内有效
 */
@NSMeapTableName(name = "meap_http_cache")
public class CacheBean {

	private String id;
	private int expiredTime;
	private String form;
	private long nowTime;
	private String response;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(int expiredTime) {
		this.expiredTime = expiredTime;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public long getNowTime() {
		return nowTime;
	}

	public void setNowTime(long nowTime) {
		this.nowTime = nowTime;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
