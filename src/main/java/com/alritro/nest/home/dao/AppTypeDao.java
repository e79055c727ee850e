package com.alritro.nest.home.dao;

import android.content.Context;

import com.alritro.nest.market.bean.AppTypeBean;
import com.alritro.nest.market.dao.SingleDB;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 应用分类的本地缓存 (the local app database), shown before the server's list arrives.
 */
public class AppTypeDao {

    public static List<AppTypeBean> getAppTypeBean(Context context) {
        try {
            return SingleDB.getInstance(context).findAll(AppTypeBean.class);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Replaces the stored categories with the given ones. */
    public static void saveAllData(Context context, List<AppTypeBean> list) {
        try {
            // The delete and the save are separate calls. If saveAll throws, the old categories
            // are already gone and the cache stays empty.
            SingleDB.getInstance(context).deleteAll(AppTypeBean.class);
            SingleDB.getInstance(context).saveAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
