package com.belrazo.binder.ui.flaggr;

/**
 * Thrown when a flag that may not change at run time is asked to.
 */
public class FlagNotOverridableException extends RuntimeException {
    public FlagNotOverridableException(int flagId) {
        // The message carries the flag's id.
        super("Flag not overridable: " + flagId);
    }
}
