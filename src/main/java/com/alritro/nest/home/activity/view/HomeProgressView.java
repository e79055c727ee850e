package com.alritro.nest.home.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import com.alritro.nest.market.view.RoundProgressBar;

/**
 * 首页应用下载进度: the market's round progress bar, on the home grid's app tiles.
 */
public class HomeProgressView extends RoundProgressBar {

    public HomeProgressView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor. Both constructors only pass through to
     * RoundProgressBar.
     */
    public HomeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
