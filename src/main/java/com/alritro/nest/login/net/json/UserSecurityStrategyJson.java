package com.alritro.nest.login.net.json;

import android.content.Context;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.nest.login.model.UserSecurityStrategyBean;

/**
 * UserSecurityStrategy.* of a response to its bean.
 */
public class UserSecurityStrategyJson {

    public static UserSecurityStrategyBean getUserSecurityStrategy(Context context, DataBean dataBean) {
        UserSecurityStrategyBean bean = new UserSecurityStrategyBean();
        // A missing endpoint leaves its field null. A present value of any type is stored as its
        // toString text. dataBean must not be null.
        Object strategy = dataBean.getEndpointValue("UserSecurityStrategy.passwordStrategy");
        Object code = dataBean.getEndpointValue("UserSecurityStrategy.code");
        Object agencyCode = dataBean.getEndpointValue("UserSecurityStrategy.agencyCode");
        bean.setPasswordStrategy(strategy == null ? null : strategy.toString());
        bean.setCode(code == null ? null : code.toString());
        bean.setAgencyCode(agencyCode == null ? null : agencyCode.toString());
        return bean;
    }
}
