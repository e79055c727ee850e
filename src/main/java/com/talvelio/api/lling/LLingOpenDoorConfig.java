/*
 * Holds the parameters for one door-opening request: an open type, the keys to open with and
 * optional accounts. It is Serializable, so a request can be passed between components.
 */
package com.talvelio.api.lling;

import com.talvelio.api.lling.exception.ParamException;

import java.io.Serializable;

public class LLingOpenDoorConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type = 0;
	private String[] accounts = null;
	private String[] openKeys = null;

	/**
	 * Accepts only types 1, 2 and 9 and a non-empty openKeys array, and throws ParamException
	 * otherwise; accounts may be null.
	 */
	public LLingOpenDoorConfig(int type, String[] openKeys, String[] accounts) {
		super();
		// A type below 1 is rejected here with its own message, before the switch is reached.
		if (type < 1) {
			throw new ParamException(
					"  ");
		}
		switch (type) {
		case 1:
		case 2:
		case 9:
			break;
		default:
			throw new ParamException(
					"param open type error!!!");
		}
		if (openKeys == null || openKeys.length < 1) {
			throw new ParamException("param openKeys error!!!");
		}

		this.type = type;
		this.openKeys = openKeys;
		this.accounts = accounts;
	}

	/**
	 * Runs none of the checks above, so any type or a null key array is stored as given.
	 */
	public LLingOpenDoorConfig(int type, String[] openKeys) {
		super();
		this.type = type;
		this.openKeys = openKeys;
		this.accounts = null;
	}

	public String[] getAccounts() {
		return accounts;
	}

	public String[] getOpenKeys() {
		return openKeys;
	}

	public int getType() {
		return type;
	}

	public void setAccounts(String[] accounts) {
		this.accounts = accounts;
	}

	public void setOpenKeys(String[] openKeys) {
		this.openKeys = openKeys;
	}

	public void setType(int type) {
		this.type = type;
	}
}
