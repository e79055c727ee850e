package com.ov.opendoor.meilin.utils;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 门禁接口的公共参数与提交令牌
 */
public class Encrypt {
    private static final String DOOR_API = "http://api.door.example/";

    /** 接口、模块、动作 */
    public static void setMap(Map<String, String> map, String api, String module, String action) {
        map.put("api", api);
        map.put("module", module);
        map.put("action", action);
    }

    /** 一次提交的随机串 */
    public static String getSaveString() {
        // A UUID without hyphens is 32 lowercase hex characters, and each call gives a new one.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 申请提交令牌，结果为 {state, return_data:{save_token}} */
    public static void GetSaveToken(String saveString, Handler handler, int what) {
        // The call returns at once. The reply reaches handler as message what, and no message
        // comes if the request fails.
        HashMap<String, String> map = new HashMap<String, String>();
        setMap(map, "ml_api", "sde", "get_save_token");
        map.put("save_string", saveString);
        Futil.xutils(DOOR_API, map, handler, what);
    }
}
