/*
 * Supplies the fixed server endpoints, user agent, version code and cross-DC setting that
 * ApplicationDelegate copies into the SDK config when no other BizServerFactory is set.
 * getProvider() creates one provider on first use and returns that same one afterwards.
 */
package com.belrazo.binder.ui.app;

/**
 * This is a default biz server factory class
 */
public class DefaultBizServerFactory implements BizServerFactory {

    private DefaultBizServerProvider provider;

    @Override
    public BizServerProvider getProvider() {
        // Double-checked creation locked on the provider class, so concurrent first calls share
        // one provider.
        if (provider == null) {
            synchronized (DefaultBizServerProvider.class) {
                if (provider == null) {
                    provider = new DefaultBizServerProvider();
                }
            }
        }

        return provider;
    }

    /**
     * This is a default biz server provider class
     */
    private class DefaultBizServerProvider implements BizServerProvider {

        @Override
        public String getDomainUrl() {
            return "https://www.service.example";
        }

        @Override
        public String getWssUrl() {
            return "wss://wss.service.example:443";
        }

        @Override
        public String getUserAgent() {
            return "Example Android";
        }

        @Override
        public int getVersionCode() {
            return 160815;
        }

        @Override
        public boolean isCrossDCEnabled() {
            // Copied into config.isCrossDCEnable, while the CN and US resource servers below fill
            // the matching config fields.
            return true;
        }

        @Override
        public String getResourceServerCN() {
            return "https://rscn.service.example";
        }

        @Override
        public String getResourceServerUS() {
            return "https://rsc.service.example";
        }

        @Override
        public String getDomainEmail() {
            return "mail.example";
        }
    }
}
