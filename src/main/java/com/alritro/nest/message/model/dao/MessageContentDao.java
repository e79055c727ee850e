/*
 * Gives one shared access point to the local message database for MessageContentBean rows.
 * getInstance builds a single DbUtils for message.db in the directory UcManager supplies, and
 * every query, delete and save then goes through that dbUtils field. Reads sort by createTime with
 * the descending flag set, so the newest messages come first, and the paged reads work in pages of
 * ten. Errors are printed and swallowed: reads give null or an empty list, deletes give false, and
 * saves give no sign. After close, a fresh DAO must be fetched through getInstance.
 */
package com.alritro.nest.message.model.dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.nest.message.model.MessageContentBean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * <pre>
 * 此类用于访问本地数据库中的消息内容
 * </pre>
 *
 */
public class MessageContentDao {

    private static MessageContentDao instance = null;
    private DbUtils dbUtils;
    /**
     * MessageItemDao opens the database through these two constants, so both DAOs use the same
     * file name and schema version.
     */
    public static final String DBNAME = "message.db";
    /**
     * Raising this above the version stored in the file makes the upgrade listener run on the next
     * open.
     */
    public static final int VERSION = 2;

    //私有化构造方法
    private MessageContentDao(Context context) {
        if (dbUtils == null) {
            String databasePath = UcManager.getInstance(context).getMessageDatabasePath();
            dbUtils = DbUtils.create(
                    context,
                    databasePath,
                    DBNAME,
                    VERSION,
                    new DbUtils.DbUpgradeListener() {

                        @Override
                        public void onUpgrade(DbUtils db,
                                int oldVersion, int newVersion) {
                            // SingleDB receives the open DbUtils and MessageContentBean's class
                            // each time the stored version is lower than VERSION.
                            SingleDB.updateDb(db, MessageContentBean.class);
                        }
                    });
            dbUtils.configDebug(true);
            dbUtils.configAllowTransaction(true);
        }
    }

    /**
     * 单例模式
     *
     * @return MessageContentDao
     */
    public static MessageContentDao getInstance(Context context) {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building a DAO. The context is used only by the
        // call that creates the instance; later calls ignore it.
        if (instance == null) {
            synchronized (MessageContentDao.class) {
                if (instance == null) {
                    instance = new MessageContentDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * 关闭单例
     */
    public void close() {
        // This object's dbUtils becomes null, and instance is reset so that the next getInstance
        // reopens the database.
        if (instance != null) {
            if (dbUtils != null) {
                dbUtils.close(DBNAME);
                dbUtils = null;
            }
            instance = null;
        }
    }

    /**
     * 获取dbUtils
     *
     * @return DbUtils
     */
    public DbUtils getDbUtils() {
        return dbUtils;
    }

    /**
     * 获取指定id的MessageContentBean
     *
     * @param id
     * @return MessageContentBean
     */
    public MessageContentBean findMessageById(String id) {
        // Stays null when no row has this messageId or the query throws.
        MessageContentBean message = null;
        try {
            message = dbUtils.findFirst(Selector.from(MessageContentBean.class)
                    .where("messageId", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 获取所有的MessageContentBean
     *
     * @return List<MessageContentBean>
     */
    public List<MessageContentBean> findAllMessage() {
        List<MessageContentBean> messages = null;
        try {
            // Returns null if the query throws.
            messages = dbUtils.findAll(Selector.from(
                    MessageContentBean.class).orderBy("createTime", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 获取所有的MessageContentBean
     *
     * @param limit页数
     * @return
     */
    public List<MessageContentBean> findAllMessage(int limit) {
        List<MessageContentBean> messages = null;
        try {
            // Pages here are cumulative from the top. For example, limit 3 asks for 30 rows at
            // offset 0, so each call reads all the earlier pages again.
            messages = dbUtils.findAll(Selector.from(
                    MessageContentBean.class)
                    .orderBy("createTime", true).limit(10 * limit)
                    .offset(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 根据Topic和module获取所有的MessageContentBean
     *
     * @param topic，如:N/A
     * @param module，如:sysNotice
     * @return List<MessageContentBean>
     */
    public List<MessageContentBean> findAllMessageByTopicAndModule(
            String topic, String module, int limit) {
        // This empty list is kept only when the query throws; otherwise the findAll result
        // replaces it.
        List<MessageContentBean> messages = new ArrayList<MessageContentBean>();
        try {
            // The filter requires topic and module to match. Page size is 10, and limit is a 1-based
            // page number, so limit 2 gives offset 10, rows 11 to 20.
            messages = dbUtils.findAll(Selector
                    .from(MessageContentBean.class)
                    .where("topic", "=", topic).and("module", "=", module)
                    .orderBy("createTime", true).limit(10)
                    .offset((limit - 1) * 10));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 根据module获取所有的MessageContentBean
     *
     * @param module，如:sysNotice
     * @param limit
     * @return List<MessageContentBean>
     */
    public List<MessageContentBean> findAllMessageByModule(String module,
            int limit) {
        // Uses the same paging as the topic-and-module query but filters on module alone, so limit
        // 1 gives offset 0 and rows 1 to 10.
        List<MessageContentBean> messages = new ArrayList<MessageContentBean>();
        try {
            messages = dbUtils
                    .findAll(Selector.from(MessageContentBean.class)
                            .where("module", "=", module)
                            .orderBy("createTime", true).limit(10)
                            .offset((limit - 1) * 10));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 根据关键词查询相关项
     *
     * @param keyword
     * @return List<MessageContentBean>
     */
    public List<MessageContentBean> findAllMessageSearchByKeyword(String keyword) {
        List<MessageContentBean> messages = new ArrayList<MessageContentBean>();
        List<MessageContentBean> beanList = null;
        try {
            // The keyword is used as the whole LIKE pattern; no % is added here: the search wraps
            // it in %, so a part of the title or summary matches.
            beanList = dbUtils
                    .findAll(Selector.from(MessageContentBean.class)
                            .where("title", "like", keyword)
                            .or("summary", "like", keyword)
                            .orderBy("createTime", true));
            // A null result keeps the empty list, so this method never returns null.
            if (beanList != null) {
                messages = beanList;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 删除指定id的MessageContentBean
     *
     * @param message
     * @return true-成功 false-失败
     */
    public boolean delete(MessageContentBean message) {
        // The result stays true even when no row matched; only a DbException makes it false.
        // message must not be null, because its getId value is matched against messageId.
        boolean result = true;
        try {
            dbUtils.delete(MessageContentBean.class, WhereBuilder.b(
                    "messageId", "=", message.getId()));
        } catch (DbException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据topic和module删除数据
     *
     * @param topic
     * @param module
     * @return true-成功 false-失败
     */
    public boolean delete(String topic, String module) {
        boolean result = true;
        try {
            // Rows must match both values, so a row with this module under another topic is kept.
            dbUtils.delete(MessageContentBean.class, WhereBuilder.b("topic",
                    "=", topic).and("module", "=", module));
        } catch (DbException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 插入或更新一条MessageContentBean
     *
     * @param messageContent
     */
    public void saveOrUpdate(MessageContentBean messageContent) {
        try {
            // Failures are only printed, so the caller cannot tell whether the row was written.
            dbUtils.saveOrUpdate(messageContent);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
