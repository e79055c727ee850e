package com.alritro.nest.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏: a coloured view behind the translucent status bar.
 */
public class SystemBarTintManager {

    private final View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        mStatusBarTintView = new View(activity);
        // The height is the platform dimen looked up by name. When it is absent the height is 0
        // and the view takes no space.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height);
        // Gravity TOP pins the view to the top of the decor view, over the status bar area.
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        // The view stays hidden until setStatusBarTintEnabled(true). The colour can only show
        // where the status bar is translucent.
        mStatusBarTintView.setVisibility(View.GONE);
        decorView.addView(mStatusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        mStatusBarTintView.setBackgroundColor(color);
    }
}
