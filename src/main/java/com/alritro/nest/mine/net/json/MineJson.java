/*
 * Converts a parsed response DataBean into MineBean objects, one for each element of
 * filerList.Filer, copying an integer type, an icon and a name from each element's endpoint
 * values.
 */
package com.alritro.nest.mine.net.json;

import android.content.Context;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.mine.bean.MineBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析JSON
 */
public class MineJson {

    /**
     * 解析RootJson
     * 
     * @param context
     * @param rootDataBean
     * @return
     */
    public static List<MineBean> getList(Context context,
            DataBean rootDataBean) {
        List<MineBean> list = new ArrayList<MineBean>();
        DataBean dataBean = rootDataBean;
        List<DataBean> dataBeanList = dataBean
                .getListDataBean("filerList.Filer");
        NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());
        for (int i = 0; i < dataBeanList.size(); i++) {
            dataBean = dataBeanList.get(i);
            MineBean bean = new MineBean();
            // The value -1 marks a missing type; for example, an element that has only id and name
            // yields a bean with type -1.
            int type = -1;
            String icon = "";
            String name = "";
            if (dataBean.getEndpointValue("type") != null) {
                // The value must be an Integer object; it is unboxed into type, and a value of any
                // other class throws ClassCastException.
                type = (Integer) dataBean.getEndpointValue("type");
            }
            if (dataBean.getEndpointValue("id") != null) {
                // The icon field is filled from the element's id key, not from a key named icon.
                icon = (String) dataBean.getEndpointValue("id");
            }
            if (dataBean.getEndpointValue("name") != null) {
                name = (String) dataBean.getEndpointValue("name");
            }
            bean.setType(type);
            bean.setIcon(icon);
            bean.setName(name);
            list.add(bean);
        }
        return list;

    }
}
