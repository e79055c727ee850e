package com.alritro.meap.core.net.http.request;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.IEndpoint;
import com.alritro.meap.core.dmo.endpoint.BooleanEndpoint;
import com.alritro.meap.core.dmo.endpoint.IntegerEndpoint;
import com.alritro.meap.core.dmo.endpoint.LongEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;

import java.io.Serializable;

/**
 * 对 MEAP 服务的一次调用：报文头（接口、方法、设备、注册方式等）和报文体（参数）。
 * 报文形式：{"req":[{"h":[{...}],"b":[{...}]}]}（见 {@link DataBean#toJson()}）。
 * 发送方式由 sign、zip、cipherType、https、type 决定，见 NSMeapHttpClient。
 */
public class NSMeapHttpRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ROOT = "req";

	/** 注册方式 */
	public enum Reg {
		mobile, sms, email, inner
	}

	/** 请求方式：NORMAL 普通服务调用；URL 内网注册等，收发标志放在 X-URL 头中 */
	public enum Type {
		NORMAL, URL
	}

	/** 报文格式 */
	public enum Format {
		json, xml
	}

	/**
	 * Both are final and are reused by every toDataBean call. Parameters set earlier stay until
	 * they are replaced or removed.
	 */
	private final RequestHead head = new RequestHead();
	private final RequestBody body = new RequestBody();
	private String url;
	private Type type = Type.NORMAL;
	private Format format = Format.json;
	private boolean force;
	private boolean zip;
	/**
	 * Defaults: signed, cipherType "no", json, NORMAL. zip, https, force and offline are false.
	 */
	private boolean sign = true;
	private boolean https;
	private String cipherType = "no";
	private boolean offline;
	private int weight;

	public NSMeapHttpRequest() {
	}

	public static NSMeapHttpRequest get() {
		return new NSMeapHttpRequest();
	}

	public RequestHead getHead() {
		return head;
	}

	/** 设置调用的方法名 */
	public NSMeapHttpRequest setHead(String method) {
		head.setMethod(method);
		return this;
	}

	public RequestBody getBody() {
		return body;
	}

	public String getUrl() {
		return url;
	}

	public NSMeapHttpRequest setUrl(String url) {
		this.url = url;
		return this;
	}

	public Type getType() {
		return type;
	}

	public NSMeapHttpRequest setType(Type type) {
		this.type = type;
		return this;
	}

	public Format getFormat() {
		return format;
	}

	public NSMeapHttpRequest setFormat(Format format) {
		this.format = format;
		return this;
	}

	public boolean isForce() {
		return force;
	}

	public NSMeapHttpRequest setForce(boolean force) {
		this.force = force;
		return this;
	}

	public boolean isZip() {
		return zip;
	}

	public NSMeapHttpRequest setZip(boolean zip) {
		this.zip = zip;
		return this;
	}

	public boolean isSign() {
		return sign;
	}

	public NSMeapHttpRequest setSign(boolean sign) {
		this.sign = sign;
		return this;
	}

	public boolean isHttps() {
		return https;
	}

	public NSMeapHttpRequest setHttps(boolean https) {
		this.https = https;
		return this;
	}

	public String getCipherType() {
		return cipherType;
	}

	/** "no"、"desede" 或 "rsa" */
	public NSMeapHttpRequest setCipherType(String cipherType) {
		this.cipherType = cipherType;
		return this;
	}

	public boolean isOffline() {
		return offline;
	}

	public NSMeapHttpRequest setResponseOffLine(boolean offline) {
		this.offline = offline;
		return this;
	}

	public int getWeight() {
		return weight;
	}

	public NSMeapHttpRequest setWeight(int weight) {
		this.weight = weight;
		return this;
	}

	public DataBean toDataBean() {
		// A new root is made on every call, with the head added before the body.
		DataBean root = DataBean.get(ROOT);
		root.addChildElementBean(head.bean);
		root.addChildElementBean(body.bean);
		return root;
	}

	public String toJson() {
		return toDataBean().toJson();
	}

	@Override
	public String toString() {
		// Returns the full JSON, so logging a request logs all of its parameters.
		return toJson();
	}

	/** 换掉 bean 中名为 name 的节点；value 为 null 时只删除 */
	private static void replaceEndpoint(DataBean bean, String name, IEndpoint value) {
		// Removing first keeps at most one node per name. A null value leaves the name absent.
		bean.getEndpoints().remove(name);
		if (value != null) {
			bean.putEndpoint(name, value);
		}
	}

	/** 报文头 */
	public static class RequestHead implements Serializable {

		private static final long serialVersionUID = 1L;
		private final DataBean bean = DataBean.get("h");

		private RequestHead set(String name, IEndpoint value) {
			replaceEndpoint(bean, name, value);
			return this;
		}

		public RequestHead setInteface(StringEndpoint inteface) {
			return set("interface", inteface);
		}

		public RequestHead setInteface(String inteface) {
			return set("interface", StringEndpoint.get(inteface));
		}

		public RequestHead setMethod(StringEndpoint method) {
			return set("method", method);
		}

		public RequestHead setMethod(String method) {
			return set("method", StringEndpoint.get(method));
		}

		public RequestHead setDeviceId(StringEndpoint deviceId) {
			return set("deviceId", deviceId);
		}

		public RequestHead setDeviceId(String deviceId) {
			return set("deviceId", StringEndpoint.get(deviceId));
		}

		public RequestHead setReg(Reg reg) {
			// Uses the enum constant's name, e.g. Reg.sms is sent as "sms".
			return set("reg", StringEndpoint.get(reg.name()));
		}

		public RequestHead setGroup(StringEndpoint group) {
			return set("group", group);
		}

		public RequestHead setGroup(String group) {
			return set("group", StringEndpoint.get(group));
		}

		public RequestHead setAppToken(StringEndpoint appToken) {
			return set("appToken", appToken);
		}

		public String getDeviceIdValue() {
			Object value = bean.getEndpointValue("deviceId");
			// An empty deviceId reads as null, the same as an absent one.
			return value == null || value.toString().length() == 0 ? null : value.toString();
		}

		public StringEndpoint getMethod() {
			// Every method setter here stores a StringEndpoint, so the cast holds for values set
			// through this class.
			return (StringEndpoint) bean.getEndpoint("method");
		}
	}

	/** 报文体：参数 */
	public static class RequestBody implements Serializable {

		private static final long serialVersionUID = 1L;
		private final DataBean bean = DataBean.get("b");

		public RequestBody putParameter(String name, IEndpoint value) {
			replaceEndpoint(bean, name, value);
			return this;
		}

		/** 子节点参数，节点名取参数名 */
		public RequestBody putParameter(String name, DataBean value) {
			// The endpoints and children of value are copied into a new node named name. It is
			// added as a child, not through replaceEndpoint, so calling this twice with one name
			// adds two child nodes.
			DataBean child = DataBean.get(name);
			child.getEndpoints().putAll(value.getEndpoints());
			child.getChildElementBeans().addAll(value.getChildElementBeans());
			bean.addChildElementBean(child);
			return this;
		}

		public RequestBody putParameter(String name, String value) {
			// A null string removes the parameter instead of storing a null value.
			return putParameter(name, value == null ? null : StringEndpoint.get(value));
		}

		public RequestBody putParameter(String name, long value) {
			return putParameter(name, LongEndpoint.get(value));
		}

		public RequestBody putParameter(String name, int value) {
			return putParameter(name, IntegerEndpoint.get(value));
		}

		public RequestBody putParameter(String name, boolean value) {
			return putParameter(name, BooleanEndpoint.get(value));
		}

		public DataBean getDataBean() {
			return bean;
		}

		@Override
		public String toString() {
			return bean.toJson();
		}
	}
}
