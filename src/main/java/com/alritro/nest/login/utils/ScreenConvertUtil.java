/*
 * Scales pixel sizes from a 720x1280 design to the real screen, with one ratio per axis that init
 * fills in and the convert methods read.
 */
package com.alritro.nest.login.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 类描述：  在不同分辨率的屏幕上，需要围绕设计出来的图片尺寸去等比缩放
 * 设计稿本身就大分辨率的，转换比率无限接近1
 * 设计稿本身就小分辨率的，转换比率需要较大值
 *
 */
public class ScreenConvertUtil {
    //假设设计稿比例 720*1280；只用作比例缩放
    private static final int defWidth = 720;
    private static final int defHeight = 1280;
    private static float wDensity = 1.0f;
    private static float hDensity = 1.0f;

    public static void init(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth  = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        //计算转换比率
        wDensity = defWidth/(float)screenWidth;
        hDensity = defHeight/(float)screenHeight;
    }

    /**
     * Dividing by the ratio multiplies by screenWidth/720 and truncates: on a 1440-wide screen
     * convertW(300) is 600, and before init sizes pass through unchanged.
     */
    public static int convertW(int i){ return (int) (i/wDensity);}

    public static int convertH(int i){ return (int) (i/hDensity);}
}
