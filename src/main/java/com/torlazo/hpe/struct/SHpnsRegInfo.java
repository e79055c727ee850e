package com.torlazo.hpe.struct;

import java.io.Serializable;

/**
 * One result or message from the push engine: msgId 1 registration, 3 unregistration,
 * 4 regId changed; a pushed message carries its payload.
 */
public class SHpnsRegInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int appId;
	private int msgId;
	private int code;
	private String regId;
	private String payLoad;

	/**
	 * payLoad carries the pushed message's content. Registration results carry their code and
	 * regId.
	 */
	public SHpnsRegInfo(int appId, int msgId, int code, String regId, String payLoad) {
		this.appId = appId;
		this.msgId = msgId;
		this.code = code;
		this.regId = regId;
		this.payLoad = payLoad;
	}

	public int getAppId() {
		return appId;
	}

	public int getMsgId() {
		return msgId;
	}

	public int getCode() {
		return code;
	}

	public String getRegId() {
		return regId;
	}

	public String getPayLoad() {
		return payLoad;
	}
}
