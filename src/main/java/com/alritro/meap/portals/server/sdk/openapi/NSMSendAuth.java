package com.alritro.meap.portals.server.sdk.openapi;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * 第三方应用向门户请求登录授权（Req）和门户的答复（Resp），经 Bundle 传递
 */
public final class NSMSendAuth {

	public static final String KEY_TRANSACTION = "_nsmsendauth_transaction";
	public static final String KEY_ERR_CODE = "_nsmsendauth_errcode";
	public static final String KEY_TOKEN = "_nsmsendauth_accesstoken";
	public static final String KEY_EXPIRE = "_nsmsendauth_expiredate";
	public static final String KEY_USER_NAME = "_nsmsendauth_username";

	private NSMSendAuth() {
	}

	/** 授权请求：transaction 标识这次请求 */
	public static class Req {
		public String transaction;

		public void fromBundle(Bundle bundle) {
			transaction = bundle.getString(KEY_TRANSACTION);
		}

		public void toBundle(Bundle bundle) {
			bundle.putString(KEY_TRANSACTION, transaction);
		}

		/**
		 * Only a non-null, non-empty transaction passes, so a Req read from a bundle without
		 * KEY_TRANSACTION fails.
		 */
		public boolean checkArgs() {
			return !TextUtils.isEmpty(transaction);
		}
	}

	/** 授权答复：errCode 为 0 时带登录令牌、过期时间和用户名 */
	public static class Resp {
		public String transaction;
		public int errCode;
		public String accsscetoken;
		public long expireDate;
		public String userName;

		public void toBundle(Bundle bundle) {
			// Uses the same key as Req, so the reply carries the request's transaction back.
			bundle.putString(KEY_TRANSACTION, transaction);
			bundle.putInt(KEY_ERR_CODE, errCode);
			bundle.putString(KEY_TOKEN, accsscetoken);
			bundle.putLong(KEY_EXPIRE, expireDate);
			bundle.putString(KEY_USER_NAME, userName);
		}

		public void fromBundle(Bundle bundle) {
			transaction = bundle.getString(KEY_TRANSACTION);
			// Missing keys read as null or 0, so a bundle without KEY_ERR_CODE reads as errCode 0.
			errCode = bundle.getInt(KEY_ERR_CODE);
			accsscetoken = bundle.getString(KEY_TOKEN);
			expireDate = bundle.getLong(KEY_EXPIRE);
			userName = bundle.getString(KEY_USER_NAME);
		}
	}
}
