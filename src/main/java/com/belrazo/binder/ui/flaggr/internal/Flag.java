package com.belrazo.binder.ui.flaggr.internal;

/**
 * A feature flag's current value, and whether it may be changed at run time.
 */
public class Flag {
    private boolean value;
    private final boolean overridable;

    public Flag(boolean value, boolean overridable) {
        this.value = value;
        this.overridable = overridable;
    }

    public boolean getValue() {
        return value;
    }

    /**
     * Changes the value whatever isOverridable returns.
     */
    public void setValue(boolean value) {
        this.value = value;
    }

    public boolean isOverridable() {
        return overridable;
    }
}
