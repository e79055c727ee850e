package com.alritro.nest.message.model.dao;

import android.content.Context;

import com.alritro.nest.message.model.CompanyMessage;

/**
 * Opens message.db for the pushed company messages (and their MessageType rows) that MessageCommand saves.
 */
public class CompanyMessageDao extends MessageDbDao {

    private static CompanyMessageDao instance = null;

    private CompanyMessageDao(Context context) {
        super(context, CompanyMessage.class);
    }

    /**
     * Lazy singleton guarded by synchronized. Only the first call's context builds the instance;
     * contexts passed to later calls are ignored.
     */
    public static synchronized CompanyMessageDao getInstance(Context context) {
        if (instance == null) {
            instance = new CompanyMessageDao(context);
        }
        return instance;
    }
}
