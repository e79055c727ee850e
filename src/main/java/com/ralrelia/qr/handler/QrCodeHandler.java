package com.ralrelia.qr.handler;

import android.content.Context;

import com.talvelio.api.lling.LLingOpenDoorConfig;

import java.util.Arrays;

/**用户二维码生成*/
public class QrCodeHandler {
    private static final String HEADER = "040800355f";
    private static final String ENCRYPT_KEY = "12341234";
    private Context context;

    public QrCodeHandler(Context context) {
        this.context = context;
    }

    /**有效次数取时长*/
    public String createQrCode(LLingOpenDoorConfig config, int durationtime) {
        // Device level is fixed at 10 and paramB at 0. getOpenKeys must not return null, or asList
        // throws.
        return QRUtils.createDoorControlQR(context, HEADER, Arrays.asList(config.getOpenKeys()),
                durationtime, 10, 0, ENCRYPT_KEY);
    }
}
