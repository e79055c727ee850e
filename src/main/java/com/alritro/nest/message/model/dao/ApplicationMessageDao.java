package com.alritro.nest.message.model.dao;

import android.content.Context;

import com.alritro.nest.message.model.ApplicationMessage;

/**
 * Opens message.db for the pushed application messages that MessageCommand saves.
 */
public class ApplicationMessageDao extends MessageDbDao {

    private static ApplicationMessageDao instance = null;

    private ApplicationMessageDao(Context context) {
        super(context, ApplicationMessage.class);
    }

    /**
     * Lazy singleton guarded by synchronized. Only the first call's context builds the instance;
     * contexts passed to later calls are ignored.
     */
    public static synchronized ApplicationMessageDao getInstance(Context context) {
        if (instance == null) {
            instance = new ApplicationMessageDao(context);
        }
        return instance;
    }
}
