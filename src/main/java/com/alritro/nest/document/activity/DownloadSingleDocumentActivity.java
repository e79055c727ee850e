/*
 * Shows one cloud document: it loads the file's details, previews PDFs and images in a WebView,
 * downloads other files through a bound download service, and saves the file into the user's own
 * drive. The file arrives either as a FileBean extra or as an id, in which case the details
 * request answers through `handler` into handleSuccess, which fills the page via setData. Download
 * taps go through onClick and download() to the service binder, and MyStateChangeListener writes
 * progress back into the shared `downloadBean` and the progress bar. Saving runs as two requests,
 * a same-name check and then the save, both answered through `handler`. The page is filled only
 * after isContinue passes the mobile-network preferences, and onRestart runs isContinue again.
 */
package com.alritro.nest.document.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadCommon;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadService;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.document.activity.fragment.QRDialog;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.activity.NetConfigActivity;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 云文档--云文档详情页
 */
public class DownloadSingleDocumentActivity extends DocumentBaseActivity {
    /** 标题 */
    private TitleView mTitleView;

    /* 文件bean */
    private FileBean mFileBean = null;
    /**
     * Document id from the "id" extra; a non-empty value makes onCreate fetch the details by id.
     */
    private String id = "";

    /**
     * Read from the "tenantIdCurrent" extra only when that extra is present, otherwise it stays
     * false.
     */
    private boolean tenantIdCurrent = false;// 是否是企业网盘
    /**
     * Passed as the third argument to getFileDownloadUrl when the download button is tapped; it
     * stays empty when no "DOC_TYPE" extra is given.
     */
    private String doc_type = "";// 文件生成方式

    /**
     * Stays null until onServiceConnected runs, so any binder call made before the bind completes
     * has no binder to use.
     */
    private NSMeapDownLoadService.DownloadBinder downloadBinder = null;
    /**
     * Created with the activity so the same connection object is used for bindService in onCreate
     * and unbindService in onDestroy.
     */
    private DownloadServiceConnection serviceConnection = new DownloadServiceConnection();

    /** webview */
    private WebView webView;
    private ImageView documentImageView;
    private TextView documentName;

    private ProgressBar pb;

    private Button button_document_download_open;// 点击下载
    private Button button_document_save;// 保存到我的网盘
    private LinearLayout layout_document_download_open;// 点击下载按钮所在布局
    private LinearLayout layout_document_download_progress;// 正在下载按钮所在布局

    /** 下载文件类 */
    private NSMeapDownloadBean downloadBean;

    /**
     * Holds this activity; it is used as the Context for requests and toasts and is cast back to
     * Activity when opening the network settings page.
     */
    private Context context;

    /** 下载状态监听 */
    private MyStateChangeListener myStateChangeListener;
    /**
     * Kept so the same explicit intent both starts and binds the download service.
     */
    private Intent serviceIntent;

    /**
     * Starts and binds the download service, reads the extras, sets up the title bar, WebView and
     * buttons, then fills the page from the FileBean or asks the server for it by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_download_single);
        context = this;

        // 启动下载服务
        serviceIntent = new Intent(context, NSMeapDownLoadService.class);
        // Started as well as bound, so by the platform's rules the service keeps running after
        // onDestroy unbinds it.
        startService(serviceIntent);
        // 绑定下载服务
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // 接受传入参数
        if (this.getIntent().getExtras().getSerializable("tenantIdCurrent") != null) {
            // The presence test goes through getSerializable because a boolean extra is stored
            // boxed; getBoolean then reads the same key.
            tenantIdCurrent = this.getIntent().getExtras().getBoolean("tenantIdCurrent");
        }
        if (this.getIntent().getExtras().getSerializable("FileBean") != null) {
            mFileBean = (FileBean) this.getIntent().getExtras().getSerializable("FileBean");
        }
        // When an id is given, the details request is sent here, and the answer reaches
        // handleSuccess through `handler`.
        if (!TextUtils.isEmpty(this.getIntent().getExtras().getString("id"))) {
            id = this.getIntent().getExtras().getString("id");
            NSMeapLogger.e("id :: " + id);
            sendRequest(id);
        }
        // Only a non-null DOC_TYPE replaces the empty default.
        if (this.getIntent().getExtras().getString("DOC_TYPE") != null) {
            doc_type = this.getIntent().getExtras().getString("DOC_TYPE");
        }
        mTitleView = (TitleView) findViewById(R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity(DownloadSingleDocumentActivity.this);
            }
        });
        mTitleView.setRightIcon(R.mipmap.icon_document_title_right_qr);
        mTitleView.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击二维码按钮的回应事件
                QRDialog dialog = new QRDialog();
                // The dialog gets the current mFileBean, which may still be null if the details by
                // id have not arrived yet.
                Bundle bundle = new Bundle();
                bundle.putSerializable("FileBean", mFileBean);
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), "QRDialog");
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        // 设置能否执行javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置webview渲染速度
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 优先使用缓存，没有缓存时从网络加载
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 设置能否使用localStorage
        webView.getSettings().setDomStorageEnabled(true);
        // 启用数据库
        webView.getSettings().setDatabaseEnabled(true);
        // 获取数据库路径
        String cacheDirPath = UcManager.getInstance(this).getTargetFilePath();
        // 设置数据库路径
        webView.getSettings().setDatabasePath(cacheDirPath);
        // 设置缓存路径
        webView.getSettings().setAppCachePath(cacheDirPath);
        // 启用缓存
        webView.getSettings().setAppCacheEnabled(true);
        // 设置是否能访问文件
        webView.getSettings().setAllowFileAccess(true);
        // 允许加载网络资源
        webView.getSettings().setBlockNetworkLoads(false);

        // Any SSL certificate error cancels the page load instead of proceeding, so previews
        // served with an invalid certificate stay blank.
        webView.setWebViewClient(new WebViewClient() {
            // 证书校验失败时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                NSMeapLogger.i("https加载");
                handler.cancel();
            }
        });

        documentImageView = (ImageView) findViewById(R.id.document_image);
        documentName = (TextView) findViewById(R.id.text_document_name);
        layout_document_download_open = (LinearLayout) findViewById(R.id.layout_document_download_open);
        button_document_download_open = (Button) findViewById(R.id.button_document_download_open);
        button_document_download_open.setOnClickListener(this);

        layout_document_download_progress = (LinearLayout) findViewById(R.id.layout_document_download_progress);
        pb = (ProgressBar) findViewById(R.id.text_download_progress);
        findViewById(R.id.button_document_cancel).setOnClickListener(this);

        button_document_save = (Button) findViewById(R.id.button_document_save);
        button_document_save.setOnClickListener(this);
        // A passed-in FileBean is shown through the network check in isContinue; with only an id,
        // the page is filled later by handleSuccess.
        if (mFileBean != null) {
            isContinue(mFileBean);
        } else if (!TextUtils.isEmpty(id)) {
            // 获取文件详情
            DocumentRequest.getFilerRelationById(context, handler, id);
        }
    }

    /**
     * Coming back to this page, for example from NetConfigActivity opened by showDialogUnWifi,
     * checks the network preferences again and reloads the page if they now allow it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mFileBean != null) {
            isContinue(mFileBean);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only unbinds; the service was also started, so it is not stopped here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解除绑定下载服务
        unbindService(serviceConnection);
    }

    /**
     * The activity is finished first, then every running download in the service is stopped if the
     * binder is connected.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (downloadBinder != null) {
            downloadBinder.stopAllDownLoad();
        }
    }

    /**
     * Handles the three buttons: download or open, cancel download, and save to my drive.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_document_download_open:
            // The URL is the lookup key: mDownloadHelper finds an earlier download record by it,
            // and the service is started with it.
            String url = getFileDownloadUrl(context, mFileBean.getFileToken(), doc_type);

            // A record marked DOWNLOAD_STATE_OK means the file is already on disk, so it is opened
            // from its save path instead of being downloaded again.
            downloadBean = mDownloadHelper.getDownLoadBeanByUrl(url);
            if (downloadBean != null && downloadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_OK) {
                openFile(context, downloadBean.getSavePath());
                return;
            }
            // The progress layout is shown before anything else, because every remaining path may
            // start a download.
            layout_document_download_progress.setVisibility(View.VISIBLE);

            // With no earlier record for this URL, a new empty bean is used.
            if (downloadBean == null)
                downloadBean = new NSMeapDownloadBean();
            if (mFileBean != null) {
                downloadBean.setFileName(mFileBean.getName());
                downloadBean.setUrl(url);
                myStateChangeListener = new MyStateChangeListener(downloadBean, null);
                // The state is reset from the saved byte counts: progress 0 gives state 1, which
                // the next check turns into PAUSEING so download() starts it; progress equal to
                // allSize marks it finished, so download() only logs. For example, a new bean with
                // progress 0 goes 1, then PAUSEING, then startDownLoadByUrl.
                if (downloadBean.getProgress() == 0) {
                    downloadBean.setState(1);
                } else if (downloadBean.getProgress() == downloadBean.getAllSize()) {
                    downloadBean.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_OK);
                }
                // Both "not started" (1) and "downloading" are turned into PAUSEING, which is the
                // only state in download() that starts a transfer, so a tap on an unfinished
                // record always starts it again.
                if (downloadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING || downloadBean.getState() == 1) {
                    downloadBean.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING);
                }
                NSMeapLogger.i("state :: " + downloadBean.getState());
                // The switch in download() lists 1 beside the named constants, so none of those
                // constants can equal 1.
                download(context, downloadBean);
            }

            break;
        case R.id.button_document_cancel:
            // 取消下载
            if (downloadBean != null) {
                // After cancel the record is marked DOWNLOADING, so the next download tap turns it
                // into PAUSEING and starts it again unless its progress equals its total size.
                downloadBean.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING);
                if (downloadBinder != null) {
                    downloadBinder.cancel(context, downloadBean.getSavePath(), downloadBean.getUrl());
                }
            }
            break;
        case R.id.button_document_save:
            // 保存到我的网盘
            if (mFileBean != null) {
                // 保存前检测同名文件
                showDialogLoading();
                // Only the name check is sent first, with an empty second argument; the actual
                // save is sent from handleCheckFile, or from showCoverFileDialog once the user
                // agrees.
                DocumentRequest.checkFilerRelationByName(context, handler, "", mFileBean.getName());
            }
            break;
        default:
            break;
        }
    }

    /**
     * Created during construction on the main thread, so runnables posted by the download listener
     * run on the UI thread.
     */
    private Handler mHandler = new Handler();

    /** 发送请求 */
    private void sendRequest(String id) {
        // 获取文件详情
        DocumentRequest.getFilerRelationById(context, handler, id);
    }

    /** 打开文件 */
    private void openFile(Context context, String filePath) {
        // When the file cannot be opened, a toast about the special file type is shown instead.
        if (!NSMeapFileUtil.openFile(context, filePath)) {
            NSMeapToast.showToast(context, R.string.toast_open_special_type_file);
        }
    }

    /**
     * Acts on the bean's state: PAUSEING starts the transfer, DOWNLOADING stops it, and 1 or OK
     * only log.
     */
    private void download(Context context, NSMeapDownloadBean downloadBean) {
        String url = downloadBean.getUrl();
        switch (downloadBean.getState()) {
        case 1:
            NSMeapLogger.i("");
            break;
        case NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING:
            NSMeapLogger.i("");
            downloadBinder.stopDownLoad(url);
            break;
        case NSMeapDownLoadCommon.DOWNLOAD_STATE_OK:
            NSMeapLogger.i("");
            break;
        case NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING:
            // savePath and databasePath come from the base class. The record's save path is then
            // set to savePath plus the file name by plain concatenation, so savePath must end with
            // a path separator for the file to sit inside that folder.
            downloadBinder.startDownLoadByUrl(url, savePath, false, myStateChangeListener, databasePath);

            // 数据的保存位置
            downloadBean.setSavePath(savePath + downloadBean.getFileName());
            break;
        default:
            break;
        }
    }

    /**
     * Handles the details-by-id reply: it keeps the parsed FileBean, fills the page, and shows or
     * hides the progress layout depending on whether this file was already fully downloaded.
     */
    private void handleSuccess(Message msg) {
        try {
            // 接受成功
            NSMeapHttpResponse httpResponse = null;
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    httpResponse = (NSMeapHttpResponse) msg.obj;
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                    return;
                }
                // A response without a body bean is treated as an error and only its error bean is
                // logged.
                DataBean dataBean = httpResponse.getBody().getResponseBean();
                DataBean errorBean;
                if (dataBean != null) {
                    FileBean fileBean = DocumentListJson.getFileBean(context, dataBean);
                    if (fileBean != null) {
                        mFileBean = fileBean;
                        setData(fileBean);
                    }
                    // The download key is rebuilt here from the file's own type, whereas onClick
                    // uses doc_type; the two match only when both hold the same value.
                    String url = getFileDownloadUrl(context, mFileBean.getFileToken(), mFileBean.getFileType());
                    downloadBean = mDownloadHelper.getDownLoadBeanByUrl(url);
                    // A finished record hides the progress layout, while anything else, including
                    // no record, keeps it visible.
                    if (downloadBean != null && downloadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_OK) {
                        layout_document_download_progress.setVisibility(View.GONE);
                    } else {
                        layout_document_download_progress.setVisibility(View.VISIBLE);
                    }
                } else {
                    errorBean = httpResponse.getBody().getErrorBean();
                    NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
                return;
            }
        } catch (Exception e) {
            // Any exception while parsing is only printed, so the page simply stays unfilled.
            e.printStackTrace();
        }
    }

    /**
     * Handles the same-name check reply: result 0 saves right away, result -1 asks whether to
     * overwrite, and any other value is shown raw in a toast.
     */
    private void handleCheckFile(Message msg) {
        try {
            // 接受成功
            NSMeapHttpResponse httpResponse = null;
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    httpResponse = (NSMeapHttpResponse) msg.obj;
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                    return;
                }
                DataBean dataBean = httpResponse.getBody().getResponseBean();
                DataBean errorBean;
                if (dataBean != null) {
                    // The list is read only to log its size.
                    List<DataBean> dataBeanList = dataBean.getListDataBean("fileRelation.result");
                    NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());
                    // A value at this path that is null or not an Integer throws, and the catch
                    // block below prints it; the loading dialog has already been dismissed by
                    // `handler`.
                    int result = (Integer) dataBean.getEndpointValue("fileRelation.result");

                    if (result == 0) {
                        // 直接保存
                        List<FileBean> filerList = new ArrayList<FileBean>();
                        filerList.add(mFileBean);
                        // 保存文件列表
                        DocumentRequest.saveMyFiler(context, handler, filerList, "");
                    } else if (result == -1) {
                        // 弹框询问是否继续保存
                        showCoverFileDialog(mFileBean);
                    } else {
                        NSMeapToast.showToast(context, "result = " + result);
                    }
                } else {
                    errorBean = httpResponse.getBody().getErrorBean();
                    NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /** 弹出是否覆盖文件dialog */
    private void showCoverFileDialog(final FileBean fileBean) {
        // The message is formatted with the file's name, so the user sees which file would be
        // overwritten.
        final ConfirmDialog dialog = new ConfirmDialog(context, getString(R.string.dialog_cover_file_title), getString(R.string.dialog_cover_file_message, fileBean.getName()));
        // Confirming saves the same single-file list that the result 0 path would save.
        dialog.setConfirmText(getString(R.string.dialog_cover_file_button_continue),  new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
                List<FileBean> filerList = new ArrayList<FileBean>();
                filerList.add(fileBean);
                // 保存文件列表
                DocumentRequest.saveMyFiler(context, handler, filerList, "");
            }
        });
        // Cancelling only closes the dialog, and nothing is saved.
        dialog.setCancleText(getString(R.string.dialog_cover_file_button_cancel), new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills the title, icon and name, then chooses a preview and which buttons to show. The
     * parameter shadows the field, so callers decide which bean is shown.
     */
    private void setData(FileBean mFileBean) {
        mTitleView.setTitle(mFileBean.getName());

        // An icon of 0 means none was set, so one is chosen from the file name's extension.
        if (mFileBean.getIcon() != 0) {
            documentImageView.setBackgroundResource(mFileBean.getIcon());
        } else {
            documentImageView.setBackgroundResource(DocumentUtils.getFileIcon(context, mFileBean.getName()));
        }
        documentName.setText(mFileBean.getName());

        // pdf格式文档
        int pdtPreferences = context.getResources().getIdentifier("fileSuffixWithPdf", "array", context.getPackageName());
        // The suffix arrays are looked up by resource name at runtime; if "fileSuffixWithPdf" or
        // "fileSuffixWithImage" is missing, the id is 0 and getStringArray throws
        // Resources.NotFoundException.
        String[] pdf = context.getResources().getStringArray(pdtPreferences);
        int imgPreferences = context.getResources().getIdentifier("fileSuffixWithImage", "array", context.getPackageName());
        String[] imgs = context.getResources().getStringArray(imgPreferences);
        // Preview order: a PDF name uses the token preview URL, then an image name uses the token
        // plus name, then a separate PDF token builds a viewer URL, and otherwise the WebView is
        // hidden.
        if (NSMeapFileUtil.checkEndWithStringArray(mFileBean.getName(), pdf)) {
            String pdfUrl = getFilePREVIEWUrl(context, mFileBean.getFileToken());
            NSMeapLogger.e("pdfUrl :: " + pdfUrl);
            webView.loadUrl(pdfUrl);
        } else if (NSMeapFileUtil.checkEndWithStringArray(mFileBean.getName(), imgs)) {
            String imgUrl = getFilePREVIEWUrl(context, mFileBean.getFileToken(), mFileBean.getName());
            NSMeapLogger.e("imgUrl :: " + imgUrl);
            webView.loadUrl(imgUrl);
        } else if (!TextUtils.isEmpty(mFileBean.getPdfToken())) {
            // For example, a pdfToken of "abc" loads the HTTP_FILE_PREVIEW meta-data value
            // followed by "?file=abc.pdf".
            String pdfPreview = (String) AppUtil.getAppMetaData(context, "HTTP_FILE_PREVIEW");
            String pdfUrl = pdfPreview + "?file=" + mFileBean.getPdfToken() + ".pdf";
            NSMeapLogger.i("pdfUrl :: " + pdfUrl);
            webView.loadUrl(pdfUrl);
        } else {
            // 其他格式不能预览
            webView.setVisibility(View.GONE);
        }

        // File type "1" hides the save button; any other type shows it. In both branches the
        // download row appears only when there is no PDF token and the name is not an image, so a
        // file named as a PDF with no PDF token still offers download.
        if (mFileBean.getFileType().equals("1")) {
            button_document_save.setVisibility(View.GONE);
            // 如果有pdf的toekn以及是图片,则不展示下载。详情相应变高。没有pdf   则展示下载
            if (TextUtils.isEmpty(mFileBean.getPdfToken()) && !NSMeapFileUtil.checkEndWithStringArray(mFileBean.getName(), imgs)) {
                layout_document_download_open.setVisibility(View.VISIBLE);
            } else {
                layout_document_download_open.setVisibility(View.GONE);
            }
        } else {
            button_document_save.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mFileBean.getPdfToken()) && !NSMeapFileUtil.checkEndWithStringArray(mFileBean.getName(), imgs)) {
                layout_document_download_open.setVisibility(View.VISIBLE);
            } else {
                layout_document_download_open.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 判断是否需要继续
     */
    private void isContinue(FileBean mFileBean) {
        // When this preference is true, the page is filled at once; otherwise the mobile-network
        // settings decide.
        boolean is = SharePreferenceUtil.getInstance(context).isAllowUnWifi();
        if (is) {
            // 目前WIFI可用
            setData(mFileBean);

        } else {
            // With mobile use allowed, the dialog is shown only while the "need display dialog"
            // flag is set; confirming it clears the flag, so later calls fill the page directly.
            boolean allowOperationUnWifi = SharePreferenceUtil.getInstance(context).getAllowOperationUnWifi();
            if (allowOperationUnWifi) {
                // 允许使用移动网络操作
                boolean needDisplayDialog = SharePreferenceUtil.getInstance(context).getNeedDisplayDialog();
                if (needDisplayDialog) {
                    // 弹框显示
                    showDialogUnWifi();
                } else {
                    // 不需要弹框显示
                    setData(mFileBean);
                }
            } else {
                // With mobile use disabled, only a toast is shown and the page stays empty until
                // onRestart checks again.
                NSMeapToast.showToast(context, R.string.toast_mobile_network_config_close);
            }
        }
    }

    /**
     * 弹框提示使用移动网络
     */
    private void showDialogUnWifi() {
        // Asks before using mobile data: one button continues and the other opens the network
        // settings page.
        final ConfirmDialog dialog = new ConfirmDialog(context, getString(R.string.dialog_mobile_network_title), getString(R.string.dialog_mobile_network_message));
        // Continuing clears the need-display flag for later visits and fills the page from the
        // field mFileBean.
        dialog.setConfirmText(getString(R.string.dialog_mobile_network_button_1),  new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
                // 移动网络操作
                SharePreferenceUtil.getInstance(context).setNeedDisplayDialog(false);
                setData(mFileBean);
            }
        });
        // After the settings page closes, onRestart runs isContinue again, which picks up any
        // changed preference.
        dialog.setCancleText(getString(R.string.dialog_mobile_network_button_2), new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
                // 进入设置页面
                Intent intent = new Intent();
                intent.setClass(context, NetConfigActivity.class);
                AppManager.getAppManager().startActivity((Activity) context, intent, "");
            }
        });
        dialog.show();
    }

    /**
     * Keeps the service binder for download(), cancel and back handling.
     */
    private class DownloadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NSMeapLogger.d("service ------" + service);
            // The cast requires the service to return its DownloadBinder from onBind.
            downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // On an unexpected disconnect, all downloads are stopped through the binder that was
            // last received.
            NSMeapLogger.e("意外停止，或者被杀线程时执行");
            NSMeapLogger.e("停止全部下载");
            if (downloadBinder != null) {
                downloadBinder.stopAllDownLoad();
            }
        }
    }

    /**
     * Receives download callbacks, possibly off the UI thread: it writes state and counts straight
     * into the bean and posts view changes through mHandler.
     */
    private class MyStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {

        private NSMeapDownloadBean downLoadBean;

        /**
         * The button argument is ignored; only the bean is kept.
         */
        public MyStateChangeListener(NSMeapDownloadBean downloadBean, Button button) {
            downLoadBean = downloadBean;
        }

        @Override
        public void onWaiting(String url) {
            // Posts an empty runnable, so waiting changes nothing on screen.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onSuccess(String url, String filePath, String token) {
            NSMeapLogger.i("\nurl :: " + url + "\nfilePath :: " + filePath + "\ntoken :: " + token);
            // A finished download sets rate 100 and state OK, so a later tap on download opens the
            // file through the check in onClick.
            downLoadBean.setRate(100);
            downLoadBean.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_OK);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    layout_document_download_progress.setVisibility(View.INVISIBLE);
                }
            });
        }

        @Override
        public void onStop(String url) {
            NSMeapLogger.i("\nurl :: " + url);
            downLoadBean.setRate(0);
            // A stopped download goes back to state 1 with rate 0 but keeps its progress; the next
            // tap turns state 1 into PAUSEING and starts it again.
            downLoadBean.setState(1);
        }

        @Override
        public void onStart(String url, String fileToken) {
            NSMeapLogger.i(url + "开始下载w");
            // Marks the record as downloading; onClick turns this state into PAUSEING on the next
            // tap.
            downLoadBean.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING);
        }

        @Override
        public void onLoading(String url, final int total, final int progress, int rate) {
            NSMeapLogger.i("\nurl :: " + url + "\ntotal :: " + total + "\nprogress :: " + progress + "\nrate :: " + rate);
            // The bean keeps progress and allSize so that onClick can later tell a finished record
            // by progress equal to allSize.
            downLoadBean.setProgress(progress);
            downLoadBean.setRate(rate);
            downLoadBean.setAllSize(total);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    pb.setProgress(progress);
                    pb.setMax(total);
                }
            });
        }

        @Override
        public void onFailure(String url, final String error) {
            NSMeapLogger.i("\nurl :: " + url + "\nerror :: " + error);
            // A failure only shows the error text; the bean's state is left as it was.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    NSMeapToast.showToast(context, error);
                }
            });
        }
    }

    /**
     * Receives every DocumentRequest reply on the main thread. Replies to the name check and to
     * the save dismiss the loading dialog shown at the save tap; replies to the details request do
     * not, since no dialog is shown for it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case DocumentRequest.MSG_GET_FILER_RELATION_BY_ID_SUCCESS:
                // 获取文件详情成功
                handleSuccess(msg);
                break;
            case DocumentRequest.MSG_GET_FILER_RELATION_BY_ID_FAILURE:
                // 获取文件详情失败
                handleFailure(context, msg);
                break;
            case DocumentRequest.MSG_CHECK_FILER_RELATION_BY_NAME_SUCCESS:
                // 同名检测成功
                dismissDialogLoading();
                handleCheckFile(msg);
                break;
            case DocumentRequest.MSG_CHECK_FILER_RELATION_BY_NAME_FAILURE:
                // 同名检测失败
                dismissDialogLoading();
                handleFailure(context, msg);
                break;
            case DocumentRequest.MSG_SAVE_FILER_SUCCESS:
                // 保存成功
                dismissDialogLoading();
                NSMeapToast.showToast(context, R.string.toast_document_save_success);
                break;
            case DocumentRequest.MSG_SAVE_FILER_FAILURE:
                // 保存失败
                dismissDialogLoading();
                handleFailure(context, msg);
                break;
            default:
                break;
            }
            // Returning false lets Handler.handleMessage run as well after this callback.
            return false;
        }
    });

}
