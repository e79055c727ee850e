package com.alritro.nest.message.model.dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.alritro.UcManager;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.nest.message.model.ApplicationMessage;

/**
 * Opens message.db for the pushed application messages that MessageCommand saves.
 */
public class ApplicationMessageDao {

    private DbUtils dbUtils;
    private static ApplicationMessageDao instance = null;

    private ApplicationMessageDao(Context context) {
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
                        SingleDB.updateDb(db, ApplicationMessage.class);
                    }
                });
        dbUtils.configAllowTransaction(true);
    }

    public static ApplicationMessageDao getInstance(Context context) {
        if (instance == null) {
            synchronized (ApplicationMessageDao.class) {
                if (instance == null) {
                    instance = new ApplicationMessageDao(context);
                }
            }
        }
        return instance;
    }

    public DbUtils getDbUtils() {
        return dbUtils;
    }
}
