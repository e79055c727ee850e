package com.alritro.nest.qrcode;

import android.app.Activity;
import android.content.Context;

/**
 * 二维码模块对外接口
 */
public interface IERCodeCI {

    /** 打开扫一扫; from is the caller's title. */
    void startERcodeScanActivity(Activity activity, String from);

    /** 扫描结果不属于当前组织的提示页 */
    void startErrorActivity(Context context);
}
