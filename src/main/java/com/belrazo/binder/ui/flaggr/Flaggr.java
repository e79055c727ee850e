/*
 * Resolves boolean feature flags from the app's "bool" resources and lets callers override them at
 * runtime through one shared instance. Each flag is read from resources on its first lookup by ID
 * and then cached, so later reads and overrides go through the same cached Flag object. String
 * identifiers are turned into resource IDs through the app package, and a name with no match
 * raises FlagNotFoundException. initialize must be called with a Context before any flag is read.
 */
package com.belrazo.binder.ui.flaggr;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import com.belrazo.binder.ui.flaggr.internal.Flag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base class of Flaggr Framework
 */
public final class Flaggr {
    private final static Logger logger = LoggerFactory.getLogger(Flaggr.class);
    /**
     * Created on the first call to getInstance and shared by every later caller.
     */
    private static Flaggr instance = null;
    private Context context;

    /**
     * Maps a bool resource ID to its cached Flag. Values set by enable and disable live only here
     * in memory and never change the resources.
     */
    private SparseArray<Flag> flags = new SparseArray<>();

    private Flaggr() {
    }

    /**
     * Initialize flaggr
     *
     * @param context Context used to resolve flag resources
     */
    public void initialize(Context context) {
        // getFlag and getFlagId both read this context, so calling them first fails with a
        // NullPointerException.
        this.context = context;
    }

    /**
     * Get the singleton instance
     *
     * @return Flaggr instance
     */
    public static Flaggr getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building their own instance.
        if (instance == null) {
            synchronized (Flaggr.class) {
                if (instance == null) {
                    instance = new Flaggr();
                }
            }
        }

        return instance;
    }

    private Flag getFlag(int flagId) {
        // A cached entry wins, so an override made by enable or disable is not replaced by the
        // resource value on later reads.
        Flag flag = flags.get(flagId);
        if (flag != null) {
            return flag;
        }

        Resources res = context.getResources();
        // Resources.getBoolean throws Resources.NotFoundException when the ID is not a bool
        // resource.
        boolean value = res.getBoolean(flagId);
        // Every flag created here is marked overridable.
        boolean overridable = true;

        flag = new Flag(value, overridable);
        flags.put(flagId, flag);
        return flag;
    }

    /**
     * Check if a flag is overridable or not
     *
     * @param flagId Resource ID of flag
     * @return TRUE/FALSE
     */
    public boolean isOverridable(int flagId) {
        return getFlag(flagId).isOverridable();
    }

    /**
     * Check if a flag is enabled
     *
     * @param flagId Resource ID of flag
     * @return TRUE/FALSE
     */
    public boolean isEnabled(int flagId) {
        return getFlag(flagId).getValue();
    }

    public void enable(int flagId) {
        // The override is refused before any value is written, so a flag that is not overridable
        // keeps its value.
        if (!getFlag(flagId).isOverridable()) {
            throw new FlagNotOverridableException(flagId);
        }

        getFlag(flagId).setValue(true);
    }

    public void enable(String stringIdentifier) {
        int flagId = getFlagId(stringIdentifier);
        // getIdentifier returns 0 when no bool resource has that name, so 0 here means "not
        // declared".
        if (flagId == 0) {
            throw new FlagNotFoundException(stringIdentifier);
        }

        enable(flagId);
    }

    public void disable(int flagId) {
        if (!getFlag(flagId).isOverridable()) {
            throw new FlagNotOverridableException(flagId);
        }

        getFlag(flagId).setValue(false);
    }

    public void disable(String stringIdentifier) {
        int flagId = getFlagId(stringIdentifier);
        if (flagId == 0) {
            throw new FlagNotFoundException(stringIdentifier);
        }

        disable(flagId);
    }

    protected int getFlagId(String stringIdentifier) {
        // The lookup only searches the "bool" type in the app's own package.
        return context.getResources().getIdentifier(stringIdentifier,
                "bool", context.getPackageName());
    }
}
