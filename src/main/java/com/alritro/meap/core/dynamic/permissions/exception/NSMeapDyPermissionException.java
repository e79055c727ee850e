package com.alritro.meap.core.dynamic.permissions.exception;

import com.alritro.meap.core.exception.NSMeapException;

/**
 * 动态权限操作失败
 */
public class NSMeapDyPermissionException extends NSMeapException {

	private static final long serialVersionUID = 1L;

	/**
	 * Only takes a message, so no cause can be attached.
	 */
	public NSMeapDyPermissionException(String message) {
		super(message);
	}
}
