package com.alritro.meap.core;

import android.support.v4.app.FragmentActivity;

/**
 * 使用 MEAP SDK 的界面的基类
 */
public class NSMeapActivity extends FragmentActivity {
}
