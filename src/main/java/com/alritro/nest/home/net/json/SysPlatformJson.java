/*
 * Maps the entries under "platform.SysPlatform" in a DataBean onto SysPlatform objects. For each
 * entry, every endpoint value named like a field declared on SysPlatform is written into that
 * field by reflection. The result keeps the entries' order, and a null DataBean produces an empty
 * list.
 */
package com.alritro.nest.home.net.json;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.home.bean.SysPlatform;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SysPlatformJson {
    
    public static List<SysPlatform> getSysPlatform(DataBean dataBean) {
        List<SysPlatform> list = new ArrayList<SysPlatform>();
        SysPlatform item = new SysPlatform();
        if (dataBean != null) {
            List<DataBean> dataBeanList = dataBean.getListDataBean("platform.SysPlatform");
            NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());
            for (int i = 0; i < dataBeanList.size(); i++) {
                DataBean db = dataBeanList.get(i);
                SysPlatform appType = new SysPlatform();
                Class clzz = appType.getClass();
                // getDeclaredFields covers SysPlatform's own fields only, private ones included,
                // which is why setAccessible is called next.
                Field[] fields = clzz.getDeclaredFields();
                for (Field field : fields) {
                    Type fieldType = field.getGenericType();
                    String fieldTypeName = fieldType.toString();
                    field.setAccessible(true);
                    String key = field.getName();
                    if(db.getEndpointValue(key) != null){
                        try {
                            // Field.set throws IllegalArgumentException, which this catch does not
                            // handle, when the endpoint value's type does not match the field
                            // type.
                            field.set(appType, db.getEndpointValue(key));
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                list.add(appType);
            }
        }
        return list;
    }

}
