package com.alritro.nest.message.model.dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.alritro.UcManager;
import com.alritro.nest.market.dao.SingleDB;

/**
 * Opens message.db (MessageContentDao's name and version) for one bean, whose table an upgrade
 * brings up to date.
 */
public class MessageDbDao {

    private DbUtils dbUtils;

    /**
     * Each subclass builds its own DbUtils on the same path, name and version.
     */
    protected MessageDbDao(Context context, final Class<?> bean) {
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
                        // An upgrade updates only this bean's table. Each DAO therefore brings its
                        // own table up to date when VERSION rises.
                        SingleDB.updateDb(db, bean);
                    }
                });
        // Lets DbUtils run its operations inside transactions.
        dbUtils.configAllowTransaction(true);
    }

    public DbUtils getDbUtils() {
        return dbUtils;
    }
}
