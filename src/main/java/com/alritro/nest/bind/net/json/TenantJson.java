package com.alritro.nest.bind.net.json;

import android.content.Context;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.nest.bind.TenantBean;

/**
 * 租户查询结果 (SysTenant.*) to a TenantBean.
 */
public class TenantJson {

    /**
     * Each SysTenant endpoint value is cast to String. A value of another type throws
     * ClassCastException, and a null value leaves the field null.
     */
    public static TenantBean getTenantBean(Context context, DataBean dataBean) {
        TenantBean bean = new TenantBean();
        bean.setTenantId((String) dataBean.getEndpointValue("SysTenant.tenantId"));
        bean.setTenantName((String) dataBean.getEndpointValue("SysTenant.tenantName"));
        bean.setTenantContact((String) dataBean.getEndpointValue("SysTenant.tenantContact"));
        bean.setStatus((String) dataBean.getEndpointValue("SysTenant.status"));
        return bean;
    }
}
