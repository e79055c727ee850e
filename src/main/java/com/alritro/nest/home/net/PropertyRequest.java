package com.alritro.nest.home.net;

import android.content.Context;
import android.os.Handler;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.nest.home.net.json.PropertyJson;

/**
 * 园区办公列表: "value" holds a JSON array of ParkOfficeBean.
 */
public class PropertyRequest extends HomeRequest {

    public static final int MSG_GET_PROPERTY_SUCCESS = 5050;

    public PropertyRequest(Context context) {
        super(context, PARK_API_SERVICE, "findPropertyList");
    }

    /**
     * The parsed list arrives at the handler as message 5050; a failure sends nothing.
     */
    public static void getPropertyList(Handler handler, Context context, int start, int limit) {
        new PropertyRequest(context).sendPage(handler, context, start, limit, MSG_GET_PROPERTY_SUCCESS);
    }

    @Override
    Object read(DataBean dataBean) {
        // A null list still arrives as 5050 with a null obj, because sendPage passes no failure
        // code.
        return PropertyJson.getPropretyList(dataBean);
    }
}
