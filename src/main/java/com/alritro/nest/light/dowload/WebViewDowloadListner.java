/*
 * Handles downloads started by a WebView: the file is fetched through the activity's download
 * binder into a fixed folder and then opened. PDFs go to a bundled viewer apk, and any other file
 * goes to a system chooser. The constructor starts a background task that copies the viewer apk
 * from assets into the config folder once and reads its package info into info. The success path
 * of onDownloadStart checks info before using the viewer. Nothing is downloaded while the activity
 * has no binder, and toasts are posted to the UI thread.
 */
package com.alritro.nest.light.dowload;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.light.NSMeapRMADPluginActivity;
import com.alritro.nest.utils.FileUtil;

import java.io.File;
import java.io.IOException;

public class WebViewDowloadListner implements DownloadListener {

  private NSMeapRMADPluginActivity activity;
  /**
   * Package info of the copied viewer apk, written by the background task; it is null until that
   * task finishes, or if the archive cannot be parsed.
   */
  private PackageInfo info;

  public WebViewDowloadListner(NSMeapRMADPluginActivity activity) {
    this.activity = activity;
    // 释放内置的 pdf 阅读器 apk 并读取其包信息
    AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
      @Override
      protected String doInBackground(String... params) {
        try {
          // The apk is copied only when it is missing, so later instances reuse the file already
          // in the config folder.
          File f = new File(FilePathUtil.getDefaultConfigPath(WebViewDowloadListner.this.activity) + "muPDFViewer.apk");
          if (!f.exists()) {
            FileUtil.copyFile(WebViewDowloadListner.this.activity.getResources().getAssets().open("muPDFViewer.apk"), f);
          }
          PackageManager pm = WebViewDowloadListner.this.activity.getPackageManager();
          // getPackageArchiveInfo parses the apk file without installing it and returns null for
          // an archive it cannot read.
          info = pm.getPackageArchiveInfo(f.getAbsolutePath(), 0);
        } catch (IOException e) {
          e.printStackTrace();

        }
        return null;
      }
    };

    // doInBackground ignores the argument; execute runs the copy off the calling thread.
    asyncTask.execute("");
  }

  @Override
  public void onDownloadStart(final String url, String userAgent, String contentDisposition,
      String mimetype, long contentLength) {
    // 先下载文件，pdf 文件下载后用内置阅读器打开
    if (activity.downloadBinder != null) {
      // The downloaded file is saved under the folder given by FilePathUtil.getDefaultCrashPath,
      // which is passed on as targetPath.
      String targetFile = FilePathUtil.getDefaultCrashPath(activity);
      // isInstall is false; this overload first stops any earlier download of the same url.
      activity.downloadBinder.startDownLoadByUrl(url, targetFile, false,
          new DataTransferThread.NSMeapOnStateChangeListener() {

            @Override
            public void onWaiting(String fileToken) {

            }

            @Override
            public void onStart(String url, String fileToken) {
              // Callbacks can come from the download thread, so the toast is posted with
              // runOnUiThread.
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  Toast.makeText(activity, "\u6b63\u5728\u4e0b\u8f7d", Toast.LENGTH_SHORT).show();
                }
              });

            }

            @Override
            public void onLoading(String fileToken, int total, int progress, int rate) {

            }

            @Override
            public void onStop(String fileToken) {

            }

            @Override
            public void onSuccess(String url, String filePath, String fileToken) {
              NSMeapLogger.e(filePath + "----------------");
              File f = new File(filePath);
              NSMeapLogger.e(f.exists() + "----------------");

              if (f.exists()) {
                // Only the extensions "pdf" and "PDF" match; mixed case such as "Pdf" goes to the
                // chooser below.
                if (FileUtil.getExtension(filePath).equals("pdf")
                    || FileUtil.getExtension(filePath).equals("PDF")) {
                  // 用 muPDF 阅读器打开 pdf
                  PackageManager pm = activity.getPackageManager();

                  if (info != null) {
                    // A launch intent exists only if the viewer package is installed on the
                    // device; reading the archive info alone does not install it.
                    Intent intent = pm.getLaunchIntentForPackage(info.packageName);
                    if (intent != null) {
                      // The launch intent is retargeted to an explicit viewer activity and given
                      // the file uri with the PDF MIME type.
                      ComponentName comp = new ComponentName("com.lm.artifex.mupdfdemo",
                          "com.lm.artifex.mupdfdemo.MuPDFActivity");
                      intent.setComponent(comp);
                      // NEW_TASK starts the viewer in its own task; CLEAR_TOP removes activities
                      // above an existing instance of it.
                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                      intent.setDataAndType(Uri.fromFile(f), "application/pdf");
                      activity.startActivity(intent);
                    } else {
                      // When the viewer is not installed, this falls back to a chooser for VIEW on
                      // the file and shows a fixed toast.
                      Intent in = new Intent();
                      in.setAction("android.intent.action.VIEW");
                      in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                      in.setData(Uri.fromFile(f));
                      // A null title makes the chooser use the platform's default prompt.
                      Intent newIntent = Intent.createChooser(in, null);
                      activity.startActivity(newIntent);
                      activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          Toast.makeText(activity, "\u4e0d\u652f\u6301\u6253\u5f00,\u8bf7\u9009\u62e9\u7b2c\u4e09\u65b9\u5e94\u7528\u6253\u5f00", Toast.LENGTH_SHORT).show();
                        }
                      });
                    }
                  }
                } else {
                  // 非 pdf 文件交由第三方应用打开
                  // Any other file is offered in a chooser for a VIEW intent on its path.
                  Intent in = new Intent();
                  in.setAction("android.intent.action.VIEW");
                  in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  in.setData(Uri.fromFile(f));
                  Intent newIntent = Intent.createChooser(in, null);
                  activity.startActivity(newIntent);
                }
              }

            }

            @Override
            public void onFailure(String fileToken, final String error) {
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // The error text is shown as received, either from the download thread or as the
                  // binder's no-network message.
                  Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                }
              });
            }
          });
    }

  }
}
