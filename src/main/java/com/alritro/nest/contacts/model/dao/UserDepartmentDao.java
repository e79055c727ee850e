/*
 * Reads from the shared UcLibrayDBUtils database all department links stored for one user,
 * filtered by the "userid" column.
 */
package com.alritro.nest.contacts.model.dao;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.UserDeparment;

import java.util.List;

/**
 * UserDepartmentDao:部门人员关系操作
 * 
 */
public class UserDepartmentDao {

    /**
     * 根据用户ID获取用户关联的部门信息
     * 
     * @param context
     *            Context上下文环境
     * @param userId
     *            搜索的条件，用户ID;
     */
    public static List<UserDeparment> getDepartmentListByUserId (
            Context context, String userId) {

        List<UserDeparment> deparmentsList = null;
        try {
            // Rows are sorted by id with the descending flag set to false, so in ascending order.
            // A DbException is printed and null is returned, so callers must handle null as well
            // as an empty result.
            deparmentsList = UcLibrayDBUtils
                    .getInstance(context)
                    .getDbUtils()
                    .findAll(
                            Selector.from(UserDeparment.class)
                                    .where(WhereBuilder.b("userid", "=", userId))
                                    .orderBy("id", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return deparmentsList;
    }

}
