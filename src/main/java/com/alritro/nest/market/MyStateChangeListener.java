package com.alritro.nest.market;

import android.content.Context;
import android.os.Handler;

import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadCommon;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.nest.market.view.RoundProgressBar.ProgressStatus;

/**
 * The app detail page's download listener: shows an app's download on its round button (progress
 * while loading, "continue" once stopped or failed, then install for a package; a light app's
 * button is left to the detail page's receivers, which show open once it is registered).
 */
public class MyStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {
    private final Context context;
    private final Handler handler;
    private final AppBean app;
    private final RoundProgressBar progressBar;
    private final NSMeapDownloadBean downloadBean;

    public MyStateChangeListener(Context context, Handler handler, AppBean app,
            RoundProgressBar progressBar, NSMeapDownloadBean downloadBean) {
        this.context = context;
        this.handler = handler;
        this.app = app;
        this.progressBar = progressBar;
        this.downloadBean = downloadBean;
    }

    @Override
    public void onStart(String url, String savePath) {
        NSMeapLogger.i("开始下载" + url);
        postLoading(0, 1);
    }

    @Override
    public void onWaiting(String url) {
        postLoading(0, 1);
    }

    @Override
    public void onLoading(String url, int total, int progress, int rate) {
        postLoading(progress, total);
    }

    @Override
    public void onStop(String url) {
        NSMeapLogger.i("下载暂停");
        postStatus(ProgressStatus.DOWN_CONTINUE);
    }

    @Override
    public void onFailure(String url, final String error) {
        NSMeapLogger.i("下载出错 :: " + error);
        postStatus(ProgressStatus.DOWN_CONTINUE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                NSMeapToast.showToast(context, error);
            }
        });
    }

    @Override
    public void onSuccess(String url, String savePath, String version) {
        String type = app.getAppTypeCode();
        if (!"3".equals(type) && !"4".equals(type)) {
            if (downloadBean != null) {
                downloadBean.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_OK);
            }
            postStatus(ProgressStatus.INSTALL);
        }
    }

    private void postLoading(final int progress, final int total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setMax(total);
                progressBar.setProgress(progress);
                progressBar.setStatus(ProgressStatus.DOWN_LOADING);
            }
        });
    }

    private void postStatus(final ProgressStatus status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setStatus(status);
            }
        });
    }
}
