package com.alritro.nest.message.model.dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.alritro.UcManager;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.nest.message.model.CompanyMessage;

/**
 * Opens message.db for the pushed company messages (and their MessageType rows) that MessageCommand saves.
 */
public class CompanyMessageDao {

    private DbUtils dbUtils;
    private static CompanyMessageDao instance = null;

    private CompanyMessageDao(Context context) {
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
                        SingleDB.updateDb(db, CompanyMessage.class);
                    }
                });
        dbUtils.configAllowTransaction(true);
    }

    public static CompanyMessageDao getInstance(Context context) {
        if (instance == null) {
            synchronized (CompanyMessageDao.class) {
                if (instance == null) {
                    instance = new CompanyMessageDao(context);
                }
            }
        }
        return instance;
    }

    public DbUtils getDbUtils() {
        return dbUtils;
    }
}
