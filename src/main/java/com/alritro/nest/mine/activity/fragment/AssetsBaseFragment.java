package com.alritro.nest.mine.activity.fragment;

import android.content.Context;

/**
 * 资产Fragment基类
 */
public class AssetsBaseFragment extends MineBaseFragment {
    /**
     * 改变方法，由子类实现
     * @param context 应用上下文
     */
    public void onChanged(Context context) {}
}
