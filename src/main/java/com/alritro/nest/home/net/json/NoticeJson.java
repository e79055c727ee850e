/*
 * Builds NoticeBean objects from the entries under "cmsList.cms" in a DataBean. Each endpoint
 * value whose key equals a field name declared on NoticeBean is set into that field by reflection,
 * and unmatched fields keep their defaults. Without a DataBean the result is an empty ArrayList.
 */
package com.alritro.nest.home.net.json;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.home.bean.NoticeBean;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NoticeJson {
    
    public static ArrayList<NoticeBean> getNoticeList(DataBean dataBean){
        ArrayList<NoticeBean> list = new ArrayList<NoticeBean>();
        if (dataBean != null) {
            List<DataBean> dataBeanList = dataBean.getListDataBean("cmsList.cms");
            NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());
            for (int i = 0; i < dataBeanList.size(); i++) {
                DataBean db = dataBeanList.get(i);
                NoticeBean appType = new NoticeBean();
                Class clzz = appType.getClass();
                // Only NoticeBean's own declared fields are matched; superclass fields are
                // skipped.
                Field[] fields = clzz.getDeclaredFields();
                for (Field field : fields) {
                    Type fieldType = field.getGenericType();
                    String fieldTypeName = fieldType.toString();
                    field.setAccessible(true);
                    String key = field.getName();
                    if(db.getEndpointValue(key) != null){
                        try {
                            // A value whose type does not fit the field makes Field.set throw
                            // IllegalArgumentException, which is not caught here.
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
