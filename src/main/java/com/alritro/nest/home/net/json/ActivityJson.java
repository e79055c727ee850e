/*
 * Turns a DataBean response into ActivityBean objects by reflection. For each entry under the
 * "activityList.activity" path it creates a bean and copies every endpoint value whose key equals
 * one of the bean's declared field names. Fields with no matching value keep their defaults, and a
 * null DataBean gives an empty list rather than null.
 */
package com.alritro.nest.home.net.json;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.home.bean.ActivityBean;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActivityJson {

    public static List<ActivityBean> getActivityList(DataBean dataBean){
        List<ActivityBean> list = new ArrayList<ActivityBean>();
        if (dataBean != null) {
            List<DataBean> dataBeanList = dataBean.getListDataBean("activityList.activity");
            NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());
            for (int i = 0; i < dataBeanList.size(); i++) {
                DataBean db = dataBeanList.get(i);
                ActivityBean appType = new ActivityBean();
                Class clzz = appType.getClass();
                // getDeclaredFields returns only fields declared on ActivityBean itself, so
                // inherited fields are never filled.
                Field[] fields = clzz.getDeclaredFields();
                for (Field field : fields) {
                    Type fieldType = field.getGenericType();
                    String fieldTypeName = fieldType.toString();
                    field.setAccessible(true);
                    String key = field.getName();
                    if(db.getEndpointValue(key) != null){
                        try {
                            // If the value's type does not fit the field, for example a String
                            // into an int field, Field.set throws IllegalArgumentException, which
                            // this catch does not handle.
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
