package com.alritro.meap.core.net.http.response;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.IntegerEndpoint;

import java.io.Serializable;

/**
 * 服务返回的报文：{"res":[{"h":[{"code.i":0,...}],"b":[{"r":[{...}]}]}]}，
 * 出错时报文体为 "e":[{"case.s","message.s","details.s"}]。
 */
public class NSMeapHttpResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private ResponseHead head;
	private ResponseBody body;

	public static NSMeapHttpResponse build(DataBean root) {
		NSMeapHttpResponse response = new NSMeapHttpResponse();
		// A null root or a missing "h" leaves the head null. Callers must check getHead() before
		// reading the code.
		DataBean head = root == null ? null : root.getDataBean("h");
		DataBean body = root == null ? null : root.getDataBean("b");
		response.head = head == null ? null : new ResponseHead(head);
		// A missing body becomes an empty "b" node, so after build getBody() is never null and the
		// "r" and "e" lookups can run.
		response.body = new ResponseBody(body == null ? new DataBean("b") : body);
		return response;
	}

	public ResponseHead getHead() {
		return head;
	}

	public ResponseBody getBody() {
		return body;
	}

	/** 报文头 */
	public static class ResponseHead implements Serializable {

		private static final long serialVersionUID = 1L;
		private final DataBean bean;

		ResponseHead(DataBean bean) {
			this.bean = bean;
		}

		public IntegerEndpoint getCode() {
			return (IntegerEndpoint) bean.getEndpoint("code");
		}

		/** 缓存有效时间（秒），没有时为 null */
		public IntegerEndpoint getExpiredTime() {
			return (IntegerEndpoint) bean.getEndpoint("expiredTime");
		}
	}

	/** 报文体 */
	public static class ResponseBody implements Serializable {

		private static final long serialVersionUID = 1L;
		private final DataBean bean;

		ResponseBody(DataBean bean) {
			this.bean = bean;
		}

		public DataBean getResponseBean() {
			return bean.getDataBean("r");
		}

		public DataBean getErrorBean() {
			return bean.getDataBean("e");
		}

		@Override
		public String toString() {
			return bean.toJson();
		}
	}
}
