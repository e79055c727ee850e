package com.alritro.meap.core.message;

import java.io.Serializable;

/**
 * 交给界面（{@link com.alritro.meap.core.NSMeapActivity#receiveMessage}）的消息
 */
public class PortMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	/**
	 * The object put in data must itself be Serializable, or serializing the message fails.
	 */
	private Object data;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
