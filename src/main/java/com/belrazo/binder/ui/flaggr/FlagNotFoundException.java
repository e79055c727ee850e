package com.belrazo.binder.ui.flaggr;

/**
 * Thrown when no flag has the given name.
 */
public class FlagNotFoundException extends RuntimeException {
    public FlagNotFoundException(String name) {
        // The message names the flag asked for.
        super("Flag not found: " + name);
    }
}
