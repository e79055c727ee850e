/*
 * Implements IMarketCI by passing each call unchanged to the matching static method of
 * QROpenAppUtil. It keeps no state of its own.
 */
package com.alritro.nest.market.external;

import android.app.Activity;

import com.alritro.nest.market.utils.QROpenAppUtil;

public class IMarketCIImp implements IMarketCI {

    @Override
    public void openApp(Activity activity, String appKey, String appVote) {
        QROpenAppUtil.openApp(activity, appKey, appVote);

    }

    @Override
    public void openAppFromQR(Activity activity, String appKey, String appVote) {
        QROpenAppUtil.openAppFromQR(activity, appKey, appVote);

    }

}
