package com.alritro.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的文件名和键
 */
public final class SPKey {

    /** 登录用户信息（nid、ssoticket 等）所在的文件 */
    public static final String FILENAME = "imusername";

    private SPKey() {
    }

    /**
     * 用户设置的服务器地址（host:port），没有设置时为空
     */
    public static final class UserSP {
        private static final String FILE = "user_server_config";
        private static UserSP instance;
        private final SharedPreferences sp;

        private UserSP(Context context) {
            sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        }

        /**
         * The first context passed fixes the instance, and later contexts are ignored. Keeping the
         * application context means the singleton holds no Activity.
         */
        public static synchronized UserSP getInstance(Context context) {
            if (instance == null) {
                instance = new UserSP(context.getApplicationContext() == null ? context : context.getApplicationContext());
            }
            return instance;
        }

        public String getUserIP() {
            // Returns "" rather than null when never set.
            return sp.getString("userIP", "");
        }

        public void setUserIP(String ip) {
            // commit writes synchronously, so the value is on disk when this method returns.
            sp.edit().putString("userIP", ip).commit();
        }

        public String getFileIP() {
            return sp.getString("fileIP", "");
        }

        public void setFileIP(String ip) {
            sp.edit().putString("fileIP", ip).commit();
        }
    }
}
