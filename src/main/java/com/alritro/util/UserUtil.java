package com.alritro.util;

import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.NSMeapApplication;
import com.alritro.model.User;

/**
 * 用户显示名
 */
public final class UserUtil {

	private UserUtil() {
	}

	/** 是本地通讯录中某用户的 id 时返回其姓名，否则原样返回 */
	public static String getUserName(String userNidOrName) {
		// With no input or no application instance, no lookup is made.
		if (userNidOrName == null || NSMeapApplication.getInstance() == null) {
			return userNidOrName;
		}
		try {
			User user = UcLibrayDBUtils.getInstance(NSMeapApplication.getInstance()).getUser(userNidOrName);
			// A user with a null or empty name falls back to the input.
			if (user != null && user.getName() != null && user.getName().length() > 0) {
				return user.getName();
			}
		} catch (Exception e) {
			// 不是用户 id
		}
		return userNidOrName;
	}
}
