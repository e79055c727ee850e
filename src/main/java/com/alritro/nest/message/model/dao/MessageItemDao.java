/*
 * Stores MessageItem rows in the same message.db file, reusing MessageContentDao's name and
 * version constants. Like that DAO, it is a lazily built singleton around one DbUtils, and close
 * resets it. An item's id is the topic followed directly by the module, and both the lookup and
 * setReaded build that key by concatenation. The read-state and summary changes skip the bean
 * mapper and run raw UPDATE statements on the RMADMessageModuleModel table. Every failure is
 * printed and swallowed.
 */
package com.alritro.nest.message.model.dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.nest.message.model.MessageItem;

import java.util.List;

/**
 *
 * <pre>
 * 此类用于访问本地数据库中的MessageItem
 * </pre>
 *
 */
public class MessageItemDao {

    private DbUtils dbUtils;
    private static MessageItemDao instance = null;

    // 私有化构造方法
    private MessageItemDao(Context context) {
        if (dbUtils == null) {
            String databasePath = UcManager.getInstance(context).getMessageDatabasePath();
            dbUtils = DbUtils.create(
                    context,
                    databasePath,
                    MessageContentDao.DBNAME,
                    MessageContentDao.VERSION,
                    new DbUtils.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbUtils db, int oldVersion,
                                int newVersion) {
                            // This takes the same upgrade path as MessageContentDao, but for
                            // MessageItem's table.
                            SingleDB.updateDb(db, MessageItem.class);
                        }
                    });
            dbUtils.configDebug(true);
            dbUtils.configAllowTransaction(true);
        }
    }

    /**
     * 单例
     *
     * @param context
     * @return MessageItemDao
     */
    public static MessageItemDao getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageItemDao.class) {
                if (instance == null) {
                    instance = new MessageItemDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * 关闭单例
     */
    public void close() {
        if (instance != null) {
            if (dbUtils != null) {
                // After this call, this object's dbUtils is null; a new DAO must be fetched from
                // getInstance.
                dbUtils.close(MessageContentDao.DBNAME);
                dbUtils = null;
            }
            instance = null;
        }
    }

    /**
     * 获取DbUtils
     *
     * @return DbUtils
     */
    public DbUtils getDbUtils() {
        return dbUtils;
    }

    /**
     * 批量保存
     * @param messagelist
     */
    public void saveAll(List<MessageItem> messagelist) {
        try {
            // All items go in one call, and a failure is only printed, so the caller sees no
            // error.
            dbUtils.saveAll(messagelist);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存或更新单个
     *
     * @param message
     */
    public void saveOrUpdate(MessageItem message) {
        try {
            dbUtils.saveOrUpdate(message);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除
     *
     * @param message
     */
    public void delete(MessageItem message) {
        try {
            // The item's getId value is matched against messageId, so message must not be null.
            dbUtils.delete(MessageItem.class,
                    WhereBuilder.b("messageId", "=", message.getId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有的消息列表
     * @return List<MessageItem>
     */
    public List<MessageItem> getMessageItemList() {
        List<MessageItem> messageList = null;
        try {
            // Rows sort on setTopTime first, and createTime orders only rows whose setTopTime
            // values are equal. Both columns carry the true flag. Returns null if the query
            // throws.
            messageList = dbUtils.findAll(Selector.from(MessageItem.class)
                    .orderBy(new String[] { "setTopTime", "createTime" },
                            new boolean[]{true, true}));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageList;
    }

    /**
     * 根据id获取messageItem
     *
     * @param module
     * @param topic
     * @return MessageItem
     */
    public MessageItem getMessageItemById(String module, String topic) {
        MessageItem MessageItem = null;
        try {
            // The key joins topic and module with no separator, so topic N/A and module sysNotice
            // give N/AsysNotice. The result is null when no row matches or the lookup throws.
            MessageItem = dbUtils.findById(MessageItem.class, topic + module);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return MessageItem;
    }

    /**
     * 消息设置为已读
     *
     * @param topic
     * @param module
     */
    public void setReaded(String topic, String module) {
        // Clears the unread count only on the row whose messageId is the topic-plus-module key,
        // the same key getMessageItemById builds.
        String sql = "update RMADMessageModuleModel set notReadCount = 0 where messageId = ?";

        try {
            dbUtils.execNonQuery(new SqlInfo(sql, topic + module));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 消息设置为已读
     *
     * @param module
     */
    public void setRead(String module) {
        // Unlike setReaded, this clears the unread count on every row of the module, whatever its
        // topic.
        String sql = "update RMADMessageModuleModel set notReadCount = 0 where module = ?";
        try {
            dbUtils.execNonQuery(new SqlInfo(sql, module));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新当前订阅消息列表的消息条目的内容摘要
     *
     * @param summary
     * @param module
     */
    public void updateSummary(String summary, String module) {
        // Writes the same summary into every row of the module, across all topics.
        String sql = "update RMADMessageModuleModel set summary = ? where module = ?";
        try {
            dbUtils.execNonQuery(new SqlInfo(sql, summary, module));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
