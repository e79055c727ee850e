package com.belrazo.binder.ui.app;

/**
 * Gives the servers the SDK talks to.
 */
public interface BizServerFactory {
    /**
     * Returns the provider of the server addresses and client identity.
     */
    BizServerProvider getProvider();
}
