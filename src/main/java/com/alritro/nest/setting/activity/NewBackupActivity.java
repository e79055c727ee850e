/*
 * Backs up the user's message database and light-app files by zipping them and uploading each zip
 * through a bound upload service, then reporting the result to the server. onCreate reads which
 * sources to back up from intent extras, marks the backup as interrupted in shared preferences and
 * binds the service; initData runs only once the binder arrives. initData zips on a background
 * thread, shows a row per selected source, sums the zip sizes into length and queues their paths
 * in uploadUrls before uploadFile starts each transfer. Upload callbacks share tokenMap, sizeMap
 * and uploadUrls: progress sums sizeMap against length, and the success that empties uploadUrls
 * sends tokenMap as JSON via noticeServer and clears the interrupted flag.
 */
package com.alritro.nest.setting.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alritro.UcManager;
import com.alritro.meap.core.common.AsyncTask;
import com.alritro.meap.core.dmo.endpoint.LongEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadService;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.ZipUtil;
import com.alritro.nest.market.view.RoundProgressBarForUpload;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;
import com.alritro.util.HttpResponseHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

public class NewBackupActivity extends BasicActivity {
    /**
     * These keys label each source in the zip result map, tokenMap and sizeMap, so they also
     * become the JSON keys sent as fileInfo.
     */
    private static final String MESSAGETOKEN     = "messageToken";
    private static final String APPLICATIONTOKEN = "applicationToken";
    private TitleView           mTitleView;
    private TextView            mDate;
    private TextView            mSize;
    private TextView            mPercent;
    private TextView            mTag;
    private ProgressBar         mProgress;
    private CheckBox            mDocument;
    private CheckBox            mApplication;
    private RoundProgressBarForUpload mDocumentBar;
    private RoundProgressBarForUpload mApplicationBar;
    private Button              mButton;
    /**
     * Set from the "message" and "application" intent extras, both defaulting to false, so a
     * missing extra skips that source.
     */
    private boolean             hasMessage;
    private boolean             hasApplication;
    /**
     * File token per source type, filled only by successful uploads and serialized once the last
     * pending upload succeeds.
     */
    private Map<String, String> tokenMap    = new HashMap<String, String>();
    /**
     * Bytes transferred per source type, summed on each progress callback for the overall bar;
     * success stores the full file length and failure resets the entry to 0.
     */
    private Map<String, Long> sizeMap = new HashMap<String, Long>();
    /**
     * Absolute paths of zips still uploading; it is filled before any upload starts, and removing
     * the last entry is what marks the backup finished.
     */
    private List<String> uploadUrls = new ArrayList<String>();
    /**
     * Total byte size of all zips to upload, used as the denominator of overall progress and sent
     * to the server as fileTotalSize.
     */
    private long length = 0;
    /**
     * Stays null until onServiceConnected assigns it; uploadFile relies on initData having been
     * started from there.
     */
    private NSMeapUploadService.UploadBinder mUploadBinder;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NSMeapLogger.e("意外停止，或者被杀线程时执行");
            NSMeapLogger.e("停止全部上传");
            if (mUploadBinder != null) {
                mUploadBinder.stopAllUpload();
            }
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NSMeapLogger.e("mUploadBinder :: " + mUploadBinder);
            // initData is started here rather than in onCreate, so no upload is requested before
            // the binder exists.
            mUploadBinder = (NSMeapUploadService.UploadBinder) service;
            initData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_new_backup);
        hasMessage = getIntent().getBooleanExtra("message", false);
        hasApplication = getIntent().getBooleanExtra("application", false);
        // The flag stays true unless every upload succeeds or an upload fails, so leaving the
        // screen mid-backup leaves it set.
        SharePreferenceUtil.getInstance(this).setBackupInterupt(true);
        initView();
        Intent bindIntent = new Intent(this, NSMeapUploadService.class);
        // Binding is asynchronous; BIND_AUTO_CREATE creates the service if needed, and the binder
        // is delivered later to onServiceConnected.
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);

    }

    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.title);
        mTitleView.setTitle(R.string.backup);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        mDate = (TextView) findViewById(R.id.backup_info_layout_date);
        mSize = (TextView) findViewById(R.id.backup_info_layout_size);
        mPercent = (TextView) findViewById(R.id.backup_info_layout_percent);
        mTag = (TextView) findViewById(R.id.backup_info_layout_ing);
        mProgress = (ProgressBar) findViewById(R.id.backup_info_layout_progress);
        mDocument = (CheckBox) findViewById(R.id.backup_document_checkbox);
        mApplication = (CheckBox) findViewById(R.id.backup_application_checkbox);

        mDocumentBar = (RoundProgressBarForUpload) findViewById(R.id.backup_document_progress);
        mApplicationBar = (RoundProgressBarForUpload) findViewById(R.id.backup_application_progress);
        mButton = (Button) findViewById(R.id.new_backup_button);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label is compared with the cancel string to tell a running backup apart;
                // after success it reads done and after failure confirm, so in those states the
                // button only closes the screen.
                if (getString(R.string.cancel).equals(mButton.getText().toString())) {
                    // 停止全部上传
                    if (mUploadBinder != null) {
                        mUploadBinder.stopAllUpload();
                    }
                }
                AppManager.getAppManager().finishActivity();
            }
        });

    }

    private void initData() {
        // The shown date is the moment zipping starts, formatted with the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        mDate.setText(formatter.format(curDate));
        // 压缩文件
        new AsyncTask<Void, Void, Map<String, File>>() {

            @Override
            protected Map<String, File> doInBackground(Void... params) {
                // Only selected sources get a key, and a key is stored even when zipping yields
                // null; onPostExecute treats a null value as nothing to upload.
                Map<String, File> map = new HashMap<String, File>();
                if (hasMessage) {
                    map.put(MESSAGETOKEN, ZipUtil.zip(UcManager.getInstance(NewBackupActivity.this).getMessageDatabasePath()));
                }
                if (hasApplication) {
                    map.put(APPLICATIONTOKEN, ZipUtil.zip(AppBeanOperate.getLightAppPath(NewBackupActivity.this)));
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, File> result) {
                super.onPostExecute(result);
                File messageFile = null;
                File applicationFile = null;
                // A selected source always shows its row; a null zip is shown as already checked
                // with its progress ring hidden, and adds nothing to length or uploadUrls.
                if (result.containsKey(MESSAGETOKEN)) {
                    findViewById(R.id.new_backup_document_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.new_backup_application_divider).setVisibility(View.VISIBLE);
                    messageFile = result.get(MESSAGETOKEN);
                    if (messageFile == null) {
                        mDocument.setVisibility(View.VISIBLE);
                        mDocument.setChecked(true);
                        mDocumentBar.setVisibility(View.GONE);
                    } else {
                        length += messageFile.length();
                        uploadUrls.add(messageFile.getAbsolutePath());
                    }
                } else {
                    findViewById(R.id.new_backup_document_layout).setVisibility(View.GONE);
                    findViewById(R.id.new_backup_application_divider).setVisibility(View.GONE);
                }
                // This block runs after the message block, so its divider setting wins; for
                // example, message off and application on first hides the divider, then shows it
                // again here.
                if (result.containsKey(APPLICATIONTOKEN)) {
                    findViewById(R.id.new_backup_application_divider).setVisibility(View.VISIBLE);
                    findViewById(R.id.new_backup_application_layout).setVisibility(View.VISIBLE);
                    applicationFile = result.get(APPLICATIONTOKEN);
                    if (applicationFile == null) {
                        mApplication.setVisibility(View.VISIBLE);
                        mApplication.setChecked(true);
                        mApplicationBar.setVisibility(View.GONE);
                    } else {
                        length += applicationFile.length();
                        uploadUrls.add(applicationFile.getAbsolutePath());
                    }
                } else {
                    findViewById(R.id.new_backup_application_divider).setVisibility(View.GONE);
                    findViewById(R.id.new_backup_application_layout).setVisibility(View.GONE);
                }

                // Shows the combined zip size, for example 3,000,000 plus 1,000,000 bytes gives
                // length 4,000,000.
                mSize.setText(DocumentUtils.convertStorage(length));
                // Uploads start only after both files have been added to length and uploadUrls, so
                // the progress denominator and the pending list are complete before any callback
                // fires.
                if (messageFile != null) {
                    uploadFile(messageFile, MESSAGETOKEN, mDocument, mDocumentBar);
                }
                if (applicationFile != null) {
                    uploadFile(applicationFile, APPLICATIONTOKEN, mApplication, mApplicationBar);
                }

            }

        }.execute();

    }

    /**
     * Starts one zip's transfer; type selects the entries in tokenMap and sizeMap, while box and
     * bar are that source's row widgets, and every view change in the callbacks is posted with
     * runOnUiThread.
     */
    private void uploadFile(final File file, final String type, final CheckBox box,
            final RoundProgressBarForUpload bar) {
        // 开始上传
        mUploadBinder.startUpload(file.getAbsolutePath(), UcManager.DOWNLOAD_URL,
            new DataTransferThread.NSMeapOnStateChangeListener() {

                @Override
                public void onWaiting(String url) {
                }

                @Override
                public void onSuccess(String url, String filePath, String fileToken) {
                    // The maps are written on the callback thread before the UI update is posted.
                    tokenMap.put(type, fileToken);
                    // The full file length replaces the last reported progress so the summed sizes
                    // can reach length.
                    sizeMap.put(type, file.length());
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            box.setVisibility(View.VISIBLE);
                            box.setChecked(true);
                            bar.setVisibility(View.GONE);
                            // The contains check lets a given path count toward completion only
                            // once even if success is reported again.
                            if (uploadUrls.contains(file.getAbsolutePath())) {
                                uploadUrls.remove(file.getAbsolutePath());
                                // With two files, the first success leaves one path pending and
                                // the second empties the list, triggering completion.
                                if (uploadUrls.size() == 0) {
                                    mButton.setText(R.string.done);
                                    mTag.setText(R.string.backup_done);
                                    mProgress.setProgress(100);
                                    mPercent.setText("100%");
                                    // Produces an object keyed by messageToken and/or
                                    // applicationToken holding the tokens returned by successful
                                    // uploads.
                                    String info = new Gson().toJson(tokenMap);
                                    noticeServer(info);
                                    SharePreferenceUtil.getInstance(NewBackupActivity.this).setBackupInterupt(false);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onStop(String url) {
                    // A stopped upload is shown as failed, but unlike onFailure it neither clears
                    // the interrupted flag nor resets sizeMap.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            box.setVisibility(View.VISIBLE);
                            box.setChecked(false);
                            bar.setVisibility(View.GONE);
                            mTag.setText(R.string.backup_failed);
                            mTag.setTextColor(getResources().getColor(R.color.red));
                            mSize.setTextColor(getResources().getColor(R.color.red));
                            mButton.setText(R.string.confirm);
                        }
                    });
                }

                @Override
                public void onStart(String url, String starId) {
                }

                @Override
                public void onLoading(String url, final int total, final int progress, int rate) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is stored as this source's transferred bytes, then all
                            // sources are summed, so both rings feed one overall percentage.
                            sizeMap.put(type, (long)progress);
                            long curSize = 0;
                            Set<String> keys = sizeMap.keySet();
                            for (String key : keys) {
                                curSize += sizeMap.get(key);
                            }
                            // The multiplication happens in long before the integer division; for
                            // example, 2,000 of 4,000 bytes gives 200,000 / 4,000 = 50%.
                            mPercent.setText((int) (curSize * 100 / length) + "%");
                            mProgress.setProgress((int) (curSize * 100 / length));
                            // The per-file ring uses this file's own total, for example 500 of
                            // 2,000 bytes gives 25, truncated by int division.
                            bar.setProgress(progress * 100 / total);
                            Log.e("~~~~p", curSize + "~" + length + "~" + total);
                        }
                    });
                }

                @Override
                public void onFailure(String url, String msg) {
                    // A single failure clears the interrupted flag and stops every upload,
                    // including the other source's transfer.
                    SharePreferenceUtil.getInstance(NewBackupActivity.this).setBackupInterupt(false);
                    // 停止全部上传
                    mUploadBinder.stopAllUpload();
                    // Resets this source's share so later progress sums no longer count its
                    // partial bytes.
                    sizeMap.put(type, (long)0);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            box.setVisibility(View.VISIBLE);
                            box.setChecked(false);
                            bar.setVisibility(View.GONE);
                            mTag.setText(R.string.backup_failed);
                            mTag.setTextColor(getResources().getColor(R.color.red));
                            mSize.setTextColor(getResources().getColor(R.color.red));
                            mButton.setText(R.string.confirm);
                        }
                    });
                }
            });
    }

    /**
     * Reports the completed backup to the server as the userBackupFile method, identifying the
     * device in the head and the company and SSO ticket in the body.
     */
    private void noticeServer(String info) {
        NSMeapHttpRequest request = NSMeapHttpRequest.get();
        request.setUrl(UcManager.getInstance(this).getRequestUrl());
        NSMeapHttpRequest.RequestHead head = request.getHead();
        head.setInteface(StringEndpoint.get(UcManager.INTERFACE));
        head.setMethod(StringEndpoint.get("userBackupFile"));
        head.setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(this)));
        NSMeapHttpRequest.RequestBody body = request.getBody();
        body.putParameter("agencyCode", StringEndpoint.get(NSIMService.getInstance(this).getCompanyId()));
        body.putParameter("ssoTicket", StringEndpoint.get(NSIMService.getInstance(this).getSSoTicket()));
        // info is the tokenMap JSON built when the last upload succeeded.
        body.putParameter("fileInfo", StringEndpoint.get(info));
        // fileTotalSize reuses the summed zip length, and backupTime is the current time in
        // milliseconds at notification rather than the time shown in mDate.
        body.putParameter("fileTotalSize", LongEndpoint.get(length));
        body.putParameter("backupTime", LongEndpoint.get(System.currentTimeMillis()));
        NSMeapHttpClient client = new NSMeapHttpClient(this);
        try {
            client.post(request, new HttpResponseHandler(request, this) {

                @Override
                public void onSuccess(int responseKind, Header[] headers, Object result) {
                    super.onSuccess(responseKind, headers, result);
                    NSMeapHttpResponse mdas = (NSMeapHttpResponse) result;
                    final NSMeapHttpResponse.ResponseHead responseHead = mdas.getHead();
                    int kindOfResult = responseHead.getCode().getValue();
                    // Only a response code of 0 shows the success toast; any other code produces
                    // no message.
                    if (kindOfResult == 0) {
                        Log.e("backup", "success");
                        NSMeapToast.showToast(NewBackupActivity.this, R.string.backup_success);
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    // A failed request shows a failure toast, but it does not change the on-screen
                    // labels or the shared-preference flag.
                    NSMeapToast.showToast(NewBackupActivity.this, R.string.backup_failed);
                    Log.e("backup", "false");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Releases the binding made in onCreate when the activity is destroyed.
    	unbindService(serviceConnection);
    }
}
