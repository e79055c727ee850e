package com.alritro.nest.light.jsmethodplugin;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用Profile记录: the last profile text received for an app, one file per app key under the
 * app's files folder (profile/&lt;appKey&gt;.log).
 */
public class ProFileUtil {

    public static void writeLog(Context context, String appKey, String profile) {
        File dir = new File(context.getFilesDir(), "profile");
        // The mkdirs result is ignored. If the folder can't be made, the open below fails and the
        // error is only logged.
        dir.mkdirs();
        try {
            // The file is opened without append, so each write replaces the app's previous
            // profile.
            FileOutputStream out = new FileOutputStream(new File(dir, appKey + ".log"));
            try {
                // A null profile writes an empty file.
                out.write((profile == null ? "" : profile).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
