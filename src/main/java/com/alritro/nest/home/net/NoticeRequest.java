package com.alritro.nest.home.net;

import android.content.Context;
import android.os.Handler;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.nest.home.net.json.NoticeJson;
import com.alritro.nest.home.util.AppKeyConfig;

/**
 * 公告/广告列表 of one CMS app (cmsList.cms): the notice app answers as 505, the banner (AD) app as 5005.
 */
public class NoticeRequest extends HomeRequest {

    public static final int MSG_GET_NOTICE_SUCCESS = 505;
    /**
     * The banner list has its own code, so one handler can tell banners from notices.
     */
    public static final int MSG_GET_AD_SUCCESS = 5005;

    public NoticeRequest(Context context) {
        super(context, PARK_API_SERVICE, "findNoticeList");
    }

    /**
     * The parsed list arrives at the handler as message 505 (5005 for the banner app); a failure sends nothing.
     */
    public static void getNoticeList(Handler handler, Context context, String appKey, int start, int limit) {
        NoticeRequest request = new NoticeRequest(context);
        request.getBody().putParameter("appKey", appKey);
        // Only AppKeyConfig.AD maps to 5005. Every other app key, null included, answers as 505.
        request.sendPage(handler, context, start, limit,
                AppKeyConfig.AD.equals(appKey) ? MSG_GET_AD_SUCCESS : MSG_GET_NOTICE_SUCCESS);
    }

    @Override
    Object read(DataBean dataBean) {
        return NoticeJson.getNoticeList(dataBean);
    }
}
