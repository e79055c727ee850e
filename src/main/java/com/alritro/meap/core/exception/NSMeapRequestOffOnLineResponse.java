package com.alritro.meap.core.exception;

import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;

/**
 * 网络不通时请求进入离线队列后返回给调用者的结果
 */
public class NSMeapRequestOffOnLineResponse {

	private NSMeapHttpRequest request;
	private String taskName;

	/**
	 * Both values are fixed here because there are no setters. The caller reads back the queued
	 * request and its task name.
	 */
	public NSMeapRequestOffOnLineResponse(NSMeapHttpRequest request, String taskName) {
		this.request = request;
		this.taskName = taskName;
	}

	public NSMeapHttpRequest getRequest() {
		return request;
	}

	public String getTaskName() {
		return taskName;
	}
}
