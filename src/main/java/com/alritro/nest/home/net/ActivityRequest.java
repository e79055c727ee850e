package com.alritro.nest.home.net;

import android.content.Context;
import android.os.Handler;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.nest.home.net.json.ActivityJson;

/**
 * 园区活动列表 (activityList.activity).
 */
public class ActivityRequest extends HomeRequest {

    public static final int MSG_GET_ACTIVITY_SUCCESS = 503;

    public ActivityRequest(Context context) {
        super(context, PARK_API_SERVICE, "findActivityList");
    }

    /**
     * The parsed list arrives at the handler as message 503; a failure sends nothing.
     */
    public static void getActivityList(Handler handler, Context context, int start, int limit) {
        // sendPage passes no failure code. An empty or unreadable response therefore still arrives
        // as 503, with a null obj.
        new ActivityRequest(context).sendPage(handler, context, start, limit, MSG_GET_ACTIVITY_SUCCESS);
    }

    @Override
    Object read(DataBean dataBean) {
        return ActivityJson.getActivityList(dataBean);
    }
}
