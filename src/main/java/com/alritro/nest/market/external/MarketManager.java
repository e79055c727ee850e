package com.alritro.nest.market.external;

/**
 * Lazy holder for the single IMarketCI.
 */
public class MarketManager {
    private static MarketManager manager;
    private IMarketCI ci;

    /**
     * Both accessors create their object on the first call and return the same object afterwards.
     */
    public IMarketCI getMarketCI() {
        if (ci == null) {
            synchronized (IMarketCIImp.class) {
                ci = new IMarketCIImp();
            }
        }
        return ci;
    }

    public static MarketManager getInstance() {
        if (manager == null) {
            synchronized (MarketManager.class) {
                manager = new MarketManager();
            }
        }
        return manager;
    }
}
