package com.ralrelia.qr.handler;

import android.content.Context;

import com.talvelio.api.lling.utils.KeyHelper;
import com.ralrelia.keys.model.KeyRecord;
import com.ralrelia.keys.model.LockInfo;
import com.ralrelia.qr.section.PayloadBuilder;

import java.util.List;

/**门禁二维码生成*/
public class QRUtils {

    private static KeyHelper keyHelper = null;

    /**
     * The helper is created once and keeps the first context for the rest of the process; later
     * contexts are ignored.
     */
    public static void loadConfig(Context context) {
        if (keyHelper == null) {
            keyHelper = new KeyHelper(context);
        }
    }

    /**由钥匙生成门禁二维码内容，无可用钥匙时返回空串*/
    public static String createDoorControlQR(Context context, String headerData, List<String> keys,
                                             int validCount, int deviceLevel, int paramB, String encryptKey) {
        loadConfig(context);
        // Every key string is decoded. An empty result, for example from an empty list, gives an
        // empty string instead of a code.
        List<KeyRecord> records = keyHelper.decodeKeys(keys.toArray(new String[keys.size()]), true);
        if (records.isEmpty()) {
            return "";
        }
        LockInfo lockInfo = new LockInfo(headerData, validCount, deviceLevel, paramB, encryptKey);
        return new PayloadBuilder(lockInfo, records).getEncryptData();
    }
}
