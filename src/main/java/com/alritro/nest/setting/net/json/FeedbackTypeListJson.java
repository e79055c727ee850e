package com.alritro.nest.setting.net.json;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.nest.setting.bean.FeedbackTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈类型列表 (feedbackTypeList.FeedbackType[] {typeCode, typeName}).
 */
public class FeedbackTypeListJson {

    public static List<FeedbackTypeBean> getFeedbackTypeList(DataBean dataBean) {
        List<FeedbackTypeBean> list = new ArrayList<FeedbackTypeBean>();
        // dataBean must not be null. A missing list gives an empty result, never null.
        List<DataBean> types = dataBean.getListDataBean("feedbackTypeList.FeedbackType");
        if (types != null) {
            for (DataBean type : types) {
                FeedbackTypeBean bean = new FeedbackTypeBean();
                // A missing code or name stays null in the bean.
                bean.setTypeCode((String) type.getEndpointValue("typeCode"));
                bean.setTypeName((String) type.getEndpointValue("typeName"));
                list.add(bean);
            }
        }
        return list;
    }
}
