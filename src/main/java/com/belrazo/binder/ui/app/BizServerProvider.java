package com.belrazo.binder.ui.app;

/**
 * The server addresses and client identity the SDK's core is set up with.
 */
public interface BizServerProvider {
    /**
     * Base domain address. getWssUrl gives the secure WebSocket one.
     */
    String getDomainUrl();

    String getWssUrl();

    String getUserAgent();

    int getVersionCode();

    boolean isCrossDCEnabled();

    String getResourceServerCN();

    String getResourceServerUS();

    String getDomainEmail();
}
