package com.alritro.meap.core.net.http.bigio.download;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * 下载的辅助方法
 */
public final class NSMeapDownLoadUtil {

    private NSMeapDownLoadUtil() {
    }

    /** 本地已下载的字节数（文件不存在时为 0） */
    public static int getAlreadyDownLoadSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        // A missing file counts as 0, so the download starts from the beginning.
        return file.exists() ? (int) file.length() : 0;
    }

    public static boolean checkAlreadyDownFile(String path) {
        return path != null && new File(path).exists();
    }

    /** 从 Content-Disposition（如 attachment; filename="a.zip"）取文件名，没有时为 null */
    public static String getFileNameFromHeader(String header) {
        if (header == null) {
            return null;
        }
        // "filename=" is matched case-insensitively. The text after it runs up to the next ';',
        // e.g. attachment; filename="a.zip"; size=3 gives a.zip.
        int index = header.toLowerCase().indexOf("filename=");
        if (index < 0) {
            return null;
        }
        String name = header.substring(index + "filename=".length()).trim();
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end).trim();
        }
        // The length test keeps a lone quote from being cut into an invalid range.
        if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
            name = name.substring(1, name.length() - 1);
        }
        // An empty name is treated the same as no filename.
        return name.length() == 0 ? null : name;
    }

    public static NSMeapDownloadBean getDownloadBean(String url, int allSize, int progress, int state, String savePath, String unZipPath) {
        NSMeapDownloadBean bean = new NSMeapDownloadBean();
        bean.setUrl(url);
        bean.setAllSize(allSize);
        bean.setProgress(progress);
        bean.setState(state);
        bean.setSavePath(savePath);
        bean.setUnZipPath(unZipPath);
        // The file name is the last path segment of savePath, or null without one.
        bean.setFileName(savePath == null ? null : new File(savePath).getName());
        // The record time is when the bean is built, in epoch milliseconds.
        bean.setTime(System.currentTimeMillis());
        return bean;
    }

    /**
     * 广播解压状态
     *
     * @param finished false 为开始解压，true 为解压结束
     * @param success  解压结束时是否成功
     */
    public static void sendZipBroadcast(Context context, boolean finished, boolean success, String url) {
        Intent intent = new Intent(finished ? NSMeapDownLoadCommon.BROADCAST_ACTION_FINISH_UNZIP : NSMeapDownLoadCommon.BROADCAST_ACTION_BEGIN_UNZIP);
        intent.putExtra(NSMeapDownLoadCommon.MESSAGE_URL_NAME, url);
        if (finished) {
            // Only the finish broadcast carries the result tag. The begin broadcast carries just
            // the URL.
            intent.putExtra(NSMeapDownLoadCommon.MESSAGE_UNZIP_TAG_NAME,
                    success ? NSMeapDownLoadCommon.MESSAGE_UNZIP_SUCCESS_TAG : NSMeapDownLoadCommon.MESSAGE_UNZIP_FAIL_TAG);
        }
        context.sendBroadcast(intent);
    }
}
