package com.alritro.nest.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * 图片下载器: Universal Image Loader's downloader for the portal's avatar and image URLs (file
 * centre downloads).
 */
public class AuthImageDownloader extends BaseImageDownloader {

    /**
     * Adds nothing to the base downloader; all behaviour is BaseImageDownloader's.
     */
    public AuthImageDownloader(Context context) {
        super(context);
    }
}
