package com.alritro.nest.market.view.convenientbanner;

/**
 * Makes one page holder for the banner.
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
