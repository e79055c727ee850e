package com.alritro.nest.home.dao;

import android.content.Context;

import com.alritro.nest.home.bean.HomeIndexBean;
import com.alritro.nest.market.dao.SingleDB;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 首页应用排序的存取 (the local app database).
 */
public class HomeIndexDao {

    public static List<HomeIndexBean> getAllHomeIndexBean(Context context) {
        try {
            return SingleDB.getInstance(context).findAll(HomeIndexBean.class);
        } catch (DbException e) {
            // A database error returns null, so callers must check for null before using the list.
            e.printStackTrace();
            return null;
        }
    }

    /** Replaces the stored order with the given one. */
    public static void saveAllData(Context context, List<HomeIndexBean> beans) {
        try {
            // The delete and the save are separate calls. If saveAll throws, the old order is
            // already gone and no order is stored.
            SingleDB.getInstance(context).deleteAll(HomeIndexBean.class);
            SingleDB.getInstance(context).saveAll(beans);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
