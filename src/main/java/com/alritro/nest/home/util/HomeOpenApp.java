/*
 * Opens an app by its key, passing along an optional record id. With a null or empty id it falls
 * back to a plain open with an empty third argument. Otherwise it wraps the id in a
 * MessageContentBean with an empty redirect and opens through the push-id path together with
 * noteStatus.
 */
package com.alritro.nest.home.util;

import android.app.Activity;
import android.text.TextUtils;

import com.alritro.nest.market.utils.QROpenAppUtil;
import com.alritro.nest.message.model.MessageContentBean;

public class HomeOpenApp {
    public static void openAppWithId(Activity baseActivity, String appKey, String noteStatus, String id) {
        if (TextUtils.isEmpty(id)) {
            QROpenAppUtil.openApp(baseActivity, appKey, "");
        } else {
            MessageContentBean appBean = new MessageContentBean();
            appBean.setArgs(id);
            appBean.setRedirect("");
            QROpenAppUtil.openAppWithPushID(baseActivity, appKey, noteStatus, appBean);
        }
    }
    
    public static void openAppWithIdAndSource(Activity baseActivity, String appKey, String noteStatus, String id, String source) {
        if (TextUtils.isEmpty(id)) {
            QROpenAppUtil.openApp(baseActivity, appKey, "");
        } else {
            MessageContentBean appBean = new MessageContentBean();
            // Args joins id and source with "&"; for example, id "42" and source "home" give
            // "42&home", and a null source gives "42&null".
            appBean.setArgs(id + "&" + source);
            appBean.setRedirect("");
            QROpenAppUtil.openAppWithPushID(baseActivity, appKey, noteStatus, appBean);
        }
    }
    
}
