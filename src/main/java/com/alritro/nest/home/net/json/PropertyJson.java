/*
 * Reads the "value" endpoint of a DataBean as a JSON array string and lets Gson turn it into
 * ParkOfficeBean items. A null DataBean or an empty value yields an empty list.
 */
package com.alritro.nest.home.net.json;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.nest.home.bean.ParkOfficeBean;
import com.alritro.util.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PropertyJson {
    
    public static ArrayList<ParkOfficeBean> getPropretyList(DataBean dataBean){
        ArrayList<ParkOfficeBean> list = new ArrayList<ParkOfficeBean>();
        if (dataBean != null) {
            // The cast throws ClassCastException if the endpoint holds something other than a
            // String.
            String value = (String) dataBean.getEndpointValue("value");
            if(!TextUtils.isEmpty(value)){
                // The TypeToken subclass keeps the generic element type, so Gson builds
                // ParkOfficeBean items rather than maps.
                Type type = new TypeToken<ArrayList<ParkOfficeBean>>() {
                }.getType();
                list = GsonUtil.create().fromJson(value, type);
            }
        }
        return list;
    }
    
}
