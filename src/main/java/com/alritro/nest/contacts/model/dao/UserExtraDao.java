/*
 * Static helpers that read, insert, delete and insert-or-update UserExtra rows in the shared
 * UcLibrayDBUtils database. Every method catches DbException and only prints it. As a result,
 * failed writes are silent and failed reads return null. The methods keep no state of their own.
 */
package com.alritro.nest.contacts.model.dao;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.UserExtra;

import java.util.List;

/**
 * UserExtraDao:个人拓展对象操作
 * 
 * 
 */
public class UserExtraDao {

    /**
     * 根据用户ID获取联系人相关信息(扩展)
     * 
     * @param context
     *            Context上下文环境
     * @param userId
     *            当前用户ID
     */
    public static List<UserExtra> getUserExpandByUserId(Context context,
            String userId) {
        List<UserExtra> userExtral = null;
        try {
            // Filters on the "userId" column, so every extra row of that user is returned, not
            // just one.
            userExtral = UcLibrayDBUtils
                    .getInstance(context)
                    .getDbUtils()
                    .findAll(
                            Selector.from(UserExtra.class).where(
                                    WhereBuilder.b("userId", "=", userId)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userExtral;
    }

    /**
     * 
     * insert:(单个插入). <br/>
     * 
     * @param context
     *            :Context上下文对象
     * @param userExpand
     *            UserExtra 实体
     */
    public static void insert(Context context,
            UserExtra userExpand) {

        try {
            // Always inserts; save below chooses between insert and update instead.
            UcLibrayDBUtils.getInstance(context).getDbUtils()
                    .save(userExpand);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除该用户的扩展信息
     * 
     * @param context
     *            Context上下文环境
     * @param Id
     *            用户ID
     */
    public static void deleteExtra(Context context, String Id) {
        try {
            // Removes every UserExtra row whose userId matches, whatever the row's own id.
            UcLibrayDBUtils.getInstance(context).getDbUtils()
                    .delete(UserExtra.class, WhereBuilder.b("userId", "=", Id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查看用户拓展信息
     * 
     * @param context
     *            Context上下文环境
     * @param extraId
     *            用户拓展id
     */
    public static UserExtra getUserExtraByExtraId(Context context, String extraId) {

        UserExtra userExtral = null;
        try {
            // Looks up by the entity's primary key, which is an extra id and not a user id; the
            // result is null when the query fails.
            userExtral = UcLibrayDBUtils.getInstance(context).getDbUtils()
                    .findById(UserExtra.class, extraId);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return userExtral;
    }

    /**
     * save:(插入或者修改数据，根据id判断是保存或者更新). <br/>
     * 
     * @param context
     * @param userExpand
     */
    public static void save(Context context,
            UserExtra userExpand) {

        try {
            // saveOrUpdate decides from the entity's id whether to insert a new row or update the
            // existing one.
            UcLibrayDBUtils.getInstance(context).getDbUtils()
                    .saveOrUpdate(userExpand);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
