/*
 * Contract for opening a market app by key and appVote, either directly or from a QR scan.
 */
package com.alritro.nest.market.external;

import android.app.Activity;

public interface IMarketCI {

    public void openApp(Activity activity, final String appKey, final String appVote);

    public void openAppFromQR(Activity activity, final String appKey, final String appVote);

}
