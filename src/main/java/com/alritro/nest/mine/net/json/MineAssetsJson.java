/*
 * Converts a parsed response DataBean into a list of AssetsBean objects, one for each element of
 * the filerList.Filer list, copying a name, a time and an amount of money from each element.
 */
package com.alritro.nest.mine.net.json;

import android.content.Context;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.mine.bean.AssetsBean;

import java.util.ArrayList;
import java.util.List;

public class MineAssetsJson {
	
	public static List<AssetsBean> getList(Context context,
            DataBean rootDataBean) {
        List<AssetsBean> list = new ArrayList<AssetsBean>();
        DataBean dataBean = rootDataBean;
        // The size of this list sets the size of the result, so an empty source list yields an
        // empty, non-null result.
        List<DataBean> dataBeanList = dataBean
                .getListDataBean("filerList.Filer");
        NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());
        for (int i = 0; i < dataBeanList.size(); i++) {
            dataBean = dataBeanList.get(i);
            AssetsBean bean = new AssetsBean();

            String name = "";
            String time = "";
            String money = "";
     
            // Each field keeps its default when the lookup returns null. A non-null value must be
            // a String, or the cast throws ClassCastException out of getList.
            if (dataBean.getEndpointValue("") != null) {
                name = (String) dataBean.getEndpointValue("");
            }
            if (dataBean.getEndpointValue("") != null) {
                time = (String) dataBean.getEndpointValue("");
            }
            if (dataBean.getEndpointValue("") != null) {
                money = (String) dataBean.getEndpointValue("");
            }
            bean.setName(name);
            bean.setTime(time);
            bean.setMoney(money);
            list.add(bean);
        }
        return list;

    }
}
