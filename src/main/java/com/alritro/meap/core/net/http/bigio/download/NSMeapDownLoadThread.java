/*
 * Downloads one URL to a file on a worker thread, resuming from a partly written file when a
 * database record for the same URL exists. run calls init, which reads that record and skips
 * finished downloads. download then opens the connection with a Range header, works out the file
 * name and path, and stores or updates the record. It hands the stream to FileDownloadHandler,
 * which receives this object as its callback. closeDownloadCheck compares progress with total,
 * unzips .zip files or opens the installer for .apk files, and records the final state in fields
 * inherited from DataTransferThread.
 */
package com.alritro.meap.core.net.http.bigio.download;

import android.content.Context;
import android.text.TextUtils;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.ZipUtil;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.common.utils.StringUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.callback.FileDownloadHandler;
import com.alritro.meap.core.net.http.bigio.callback.RequestCallBackHandler;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 文件下载
 * 
 */
public class NSMeapDownLoadThread extends DataTransferThread implements RequestCallBackHandler {

    // 下载连接
    private HttpURLConnection mHttpConnection = null;

    /**
     * Stays empty unless the file name contains .zip or .ZIP. A non-empty value makes
     * closeDownloadCheck unzip into it, and it is saved with the database record.
     */
    private String unZipPath = "";

    /**
     * When true, a completed .apk download opens the install screen through
     * AppUtil.autoInstallApk.
     */
    private boolean isInstall = false;

    /**
     * Shared by every instance and set on every HTTPS connection this class opens; each hostname
     * check is handed to the platform's default verifier.
     */
    private static HostnameVerifier hostnameVerifier = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {

            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);

        }

    };
    
    // 数据库DAO
    private final NSMeapDownloadHelper mDatabaseHelper;
    //jdk下载类
    private FileDownloadHandler mFileDownloadHandler = new FileDownloadHandler();
    
    /**
     * Target directory. When it is empty or null, handleFileName falls back to the default
     * download path.
     */
    private  String filePath;
    
    private String logPath;

    /**
     * 构造方法
     * 
     * @param context context
     * @param url url
     * @param callback callback
     */
    public NSMeapDownLoadThread(Context context, String url,
            NSMeapOnStateChangeListener callback,boolean isInstall,String logPath) {
        // No directory is given here, so handleFileName saves new downloads under
        // FilePathUtil.getDefaultDownLoadPath.
        this.url = url;
        this.mContext = context;
        this.callback = callback;
        this.mDatabaseHelper = NSMeapDownloadHelper.getInstance(mContext,logPath);
        this.isDownload = true;
        this.isInstall = isInstall;
        this.logPath = logPath;
    }
    
    public NSMeapDownLoadThread(Context context, String url, String filePath, NSMeapOnStateChangeListener callback,boolean isInstall,String logPath) {
        this.url = url;
        this.mContext = context;
        this.callback = callback;
        this.mDatabaseHelper = NSMeapDownloadHelper.getInstance(mContext,logPath);
        this.isDownload = true;
        this.isInstall = isInstall;
        this.filePath = filePath;
        this.logPath = logPath;
        //创建目录
        File pageElementFileDir = new File(filePath);
        // Creates the target directory up front, including any missing parent directories.
        if (!pageElementFileDir.exists()) {
            pageElementFileDir.mkdirs();
        }
    }
    
    public NSMeapDownLoadThread(Context context, String fileToke, String ip, String filePath, NSMeapOnStateChangeListener callback,boolean isInstall,String logPath) {
        StringBuffer urls;
        if(TextUtils.isEmpty(ip)){
            urls = new StringBuffer(NSMeapSdk.getHttpUrl());
        }else{
            urls = new StringBuffer(ip);
        }
        urls.append("?").append("handler=download")
        .append("&token=")
        .append(fileToke);
        this.url = urls.toString();
        this.mContext = context;
        this.callback = callback;
        this.isDownload = true;
        this.filePath = filePath;
        this.isInstall = isInstall;
        this.logPath = logPath;
        this.mDatabaseHelper = NSMeapDownloadHelper.getInstance(mContext,logPath);
    }

    /**
     * getDowloadUrl
     * 
     * @return downLoadUrl
     */
    public String getDowloadUrl() {
        return url;
    }

    @Override
    public void run() {
        // 对于外层进行初始化
        NSMeapLogger.d("NSmeap down thread  run!");
        // init returns false when the record already shows a finished download, so no request is
        // sent.
        boolean initialized = init();
        NSMeapLogger.d("init()---->" + initialized);
        if (initialized) {
            download();
        }
    }

    /**
     * 数据初始化
     * 
     * @return boolean
     */
    private boolean init() {
        boolean flag = true;
        // Records are keyed by the exact URL string, so the same file reached through a different
        // URL starts from zero.
        NSMeapDownloadBean loadBean =
                NSMeapDownloadHelper.getInstance(mContext, logPath).getDownLoadBeanByUrl(url);
        // 如果已下载过该文件，执行断点续传
        if (loadBean != null) {
            NSMeapLogger.d(url + " : NSmeap down thread bean 已经存在!");
            // 保存路径
            targetFilePath = loadBean.getSavePath();
            // 文件名
            fileName = NSMeapFileUtil.getFileName(targetFilePath);
            if (fileName.contains(".zip") || fileName.contains(".ZIP")) {
                int indexTmp = fileName.lastIndexOf(".");
                if (indexTmp != -1) {
                    //暂时默认取最低目录为安装目录
                    unZipPath = FilePathUtil.getDefaultUnzipPath(mContext) + "/";
                } else {
                    unZipPath = FilePathUtil.getDefaultUnzipPath(mContext) + "/";
                }
            }
            // 已下载长度
            progress = breakPoint = NSMeapDownLoadUtil.getAlreadyDownLoadSize(targetFilePath);
            // 下载总长度
            total = loadBean.getAllSize();
            // 如果状态为下载中则先记为暂停
            if (loadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING) {
                // A record left in the downloading state is marked paused before the transfer
                // resumes.
                updataDownloadBean(breakPoint, NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING);
            } else if (loadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_OK) {
                // 如果状态为完成则不执行下载操作
                NSMeapLogger.d("NSmeap down thread bean  is  exits  down complete!");
                // A finished record still passes through closeDownloadCheck. That method measures
                // the file again, reports completion and may unzip or install it again.
                closeDownloadCheck();
                flag = false;
            }
        } else {
            // With no record, breakPoint 0 requests the whole file, and a null fileName makes
            // handleFileName derive the name and path from the response.
            NSMeapLogger.d(url + "NSmeap down thread bean不存在!");
            // 已下载长度
            breakPoint = 0;
            // 文件名
            fileName = null;
        }
        return flag;
    }
    
    /**
     * 下载文件
     */
    private void download() {
        try {
            mHttpConnection = breakPointDownload(url, breakPoint);
            // If the server ignores Range and answers with anything but 206, the download restarts
            // from zero. handleInput is then told not to append.
            if (breakPoint > 0 && mHttpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                isResume = false;
                progress = breakPoint = 0;
            }
            // 服务器未给出长度（分块传输）时总长未知，记为 -1，读完整个响应流后取文件长度
            total = mHttpConnection.getContentLength() < 0 ? -1 : mHttpConnection.getContentLength() + breakPoint;
            InputStream mDownLoadInputStream = mHttpConnection.getInputStream();
            onStateUpdate(0, null);
            // JDK类需要先处理文件名，不能放到外面
            handleFileName();
            // Must come after handleFileName, because the inserted or updated record stores
            // targetFilePath and unZipPath.
            prepareDatabase();
            //写文件
            NSMeapLogger.i("STARTED === " + url);
            onStateUpdate(1, null);

            // Streams the body into targetFilePath, appending only when breakPoint is still above
            // zero. This object is passed in as the callback.
            File file = mFileDownloadHandler.handleInput(mDownLoadInputStream, this, this, targetFilePath, breakPoint > 0);
            NSMeapLogger.e("---------------------------------------------end");
            NSMeapLogger.i("WAITING === " + url);

            // A returned file supplies the final byte count. When the length is unknown (total
            // -1), that count becomes the total, so closeDownloadCheck can see the download as
            // finished.
            if(file!=null && file.exists()){
                progress = (int) file.length();
                if (total < 0) {
                    total = progress;
                }
                closeDownloadCheck();
            }else{
                // Without a returned file, any file already at targetFilePath is still measured,
                // so a partial write is recorded as paused rather than reported as a failure.
                File f = new File(targetFilePath);
                if(f !=null && f.exists()){
                    progress = (int) f.length();
                    closeDownloadCheck();
                }else{
                    // 记录下载失败
                    NSMeapLogger.e("FAILURE === " + url + ", error = " + error);
                    onStateUpdate(3, null);
                    NSMeapLogger.e("STOPPED === " + url);
                    onStateUpdate(5, null);
                }
            }
        } catch (Exception e) {
            // On any exception a partial file is still measured and checked, so its length is kept
            // for the next resume. State codes 3 and 5 are reported afterwards in either case.
            e.printStackTrace();
            File f = null;
            if(targetFilePath!=null){
                f = new File(targetFilePath);
            }
            //修复下载了一半就停止的情况
            if(f!=null && f.exists()){
                progress = (int) f.length();
                closeDownloadCheck();
            }else{
                // error is set only when nothing was written to disk.
                error = "下载错误";
            }
            // 记录下载失败
            NSMeapLogger.e("FAILURE === " + url + ", error = " + error);
            onStateUpdate(3, null);
            NSMeapLogger.e("STOPPED === " + url);
            onStateUpdate(5, null);
        }
    }
    
    /**
     * 断点下载
     * 
     * @param strUrl strUrl
     * @param beginIndex beginIndex
     * @return HttpURLConnection
     * @throws IOException
     *             IOException
     */
    public HttpURLConnection breakPointDownload(String strUrl, int beginIndex) throws IOException {

        // The protocol of the trimmed URL decides between an HTTPS and a plain HTTP connection.
        URL url = new URL(strUrl.trim());
        HttpURLConnection urlConnection;
        // 判断是否为https
        if (url.getProtocol().toLowerCase().equals("https")) {
            // trustAllHosts replaces the process-wide default SSL socket factory, which affects
            // every later HttpsURLConnection in the app, not only this one.
            trustAllHosts();
            HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
            https.setHostnameVerifier(hostnameVerifier);
            urlConnection = https;
        } else {
            urlConnection = (HttpURLConnection) url.openConnection();
        }

        urlConnection.disconnect();

        // 再重新请求一次
        if (url.getProtocol().toLowerCase().equals("https")) {
            trustAllHosts();
            HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
            https.setHostnameVerifier(hostnameVerifier);
            urlConnection = https;
        } else {
            urlConnection = (HttpURLConnection) url.openConnection();
        }
        urlConnection.setRequestProperty("Charset", "UTF-8");
        NSMeapLogger.i("Charsetname::::+" + "utf-8");
        // 分段请求
        if (beginIndex > 0) {
            // isResume is set here and cleared again in download when the response is not partial
            // content.
            isResume = true;
            // Requests everything from the first missing byte to the end; for example, breakPoint
            // 1000 sends bytes=1000-.
            urlConnection.setRequestProperty("RANGE", "bytes=" + beginIndex + "-");
            urlConnection.setRequestProperty("Accept", "image/gif,image/x-xbitmap,application/msword,*/*");
        }

        return urlConnection;
    }
    

    private void handleFileName() {
      //处理文件名
        String fileNameHeader = mHttpConnection.getHeaderField("Content-Disposition");
        NSMeapLogger.i("fileNameHeader : " + fileNameHeader);
        // Only new downloads are named here. Resumed ones keep the name and path read from the
        // record in init.
        if(fileName == null){
            fileName = NSMeapDownLoadUtil.getFileNameFromHeader(fileNameHeader);
            
            //url中获取文件名
            if(TextUtils.isEmpty(fileName)){
                fileName = url.substring(url.lastIndexOf("/") + 1);
                fileName = StringUtil.removeIllegalFileChars(fileName);
                NSMeapLogger.i("fileName : " + fileName);
            }else{
                //处理请求头返回的文件名
                try {
                    //解码
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                    NSMeapLogger.i("fileName : " + fileName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            
            // A filePath given to the constructor wins; otherwise the default download directory
            // is used.
            if(!TextUtils.isEmpty(filePath)){
                targetFilePath = filePath + File.separator + fileName;
            }else{
                targetFilePath = FilePathUtil.getDefaultDownLoadPath(mContext) + File.separator + fileName;
            }
            
            NSMeapLogger.d("--->"+targetFilePath);
            
            // 解压路径
            if (fileName.contains(".zip") || fileName.contains(".ZIP")) {
                int indexTmp = fileName.lastIndexOf(".");
                if (indexTmp != -1) {
                    //暂时默认取最低目录为安装目录
                    unZipPath = FilePathUtil.getDefaultUnzipPath(mContext) + "/";
                } else {
                    unZipPath = FilePathUtil.getDefaultUnzipPath(mContext) + "/";
                }
            }
        }
    }

    /**
     * 预存
     */
    private void prepareDatabase() {

        // Both branches insert a record when none exists for the URL, and otherwise mark it
        // downloading at breakPoint. Afterwards total is split into UPDATA_PROGRESSBAR_TIMES
        // report steps. For example, 5000 bytes over 50 steps gives 100 bytes per step, and a
        // breakPoint of 1000 then starts mUpdateTime at 10. With total -1 the step is negative, so
        // every updateProgress call reports.
        if (breakPoint == 0) {
            // 根据URL地址查询下载信息
            NSMeapDownloadBean dbBean = mDatabaseHelper.getDownLoadBeanByUrl(url);
            // 如果没有下载过
            if (dbBean == null) {
                NSMeapLogger.d("download thread dbbean insert :" + url);
                insertDownloadBean();
            } else {
                NSMeapLogger.d("download thread dbbean update :" + url);
                updataDownloadBean(breakPoint, NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING);
            }
        } else if (breakPoint > 0) {
            // 根据URL地址查询下载信息
            NSMeapDownloadBean dbBean = mDatabaseHelper.getDownLoadBeanByUrl(url);
            // 如果没有下载过
            if (dbBean == null) {
                // 插入1条新的下载信息
                NSMeapLogger.d("download thread dbbean insert");
                insertDownloadBean();
            } else {
                NSMeapLogger.d("download thread dbbean update");
                updataDownloadBean(breakPoint, NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING);
            }

        }

        // 每次刷新进度所需下载的字节数
        mUpdateSize = total * 1.0 / NSMeapDownLoadCommon.UPDATA_PROGRESSBAR_TIMES;
        // 已下载部分对应的刷新次数，未下载的包断点为零
        mUpdateTime = (int) (breakPoint / mUpdateSize);

    }

    /**
     * 下载文件完成后的校验
     */
    private void closeDownloadCheck() {
        // A download counts as finished only when progress reaches total and total is positive, so
        // an unknown or zero length never completes here. Finished zip files are unzipped.
        // Finished .apk files open the installer only when isInstall is set and no unzip path
        // exists. Anything unfinished is marked paused and reports state 5.
        NSMeapLogger.i("当前已经下载的file长度 = " + progress + ", 下载完成后file大小 = " + total);
        NSMeapLogger.w("closeDownloadCheck >>>　LOADING === progress = " + progress + " ,total = " + total + ", rate = " + rate);
        
        // A progress report goes out first in every case, so listeners see the final byte count
        // before the end state.
        onStateUpdate(NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING, null);
        // 下载完成
        if (progress >= total && total > 0) {
            // zip文件解压
            if (!TextUtils.isEmpty(unZipPath)) {
                if (unZip()) {
                    // 解压成功
                    NSMeapDownLoadUtil.sendZipBroadcast(mContext, true, true, url);
                } else {
                    // 解压失败
                    NSMeapDownLoadUtil.sendZipBroadcast(mContext, true, false, url);
                }
                // apk启动安装界面
            } else if (fileName != null
                    && (fileName.contains(".apk") || fileName.contains(".APK"))) {
                if(isInstall)
                    installApk();
            }
            // The record is marked OK even when unzipping fails; that failure reaches listeners
            // only through the zip broadcast.
            updataDownloadBean(progress, NSMeapDownLoadCommon.DOWNLOAD_STATE_OK);
            onStateUpdate(NSMeapDownLoadCommon.DOWNLOAD_STATE_OK, null);
            NSMeapLogger.d("download thread down  complete");
        } else {
            // 没有下载完成
            NSMeapLogger.d("before STOPPED bean update, progress = " + progress + ", state = DOWNLOAD_STATE_PAUSEING");
            updataDownloadBean(progress, NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING);
            NSMeapLogger.w("STOPPED === " + url);
            onStateUpdate(5, null);
        }
    }

    /**
     * 判断线程是否已经停止
     * 
     * @return boolean
     */
    public boolean isStop() {
        return mState == State.STOPPED;
    }

    /**
     * 停止下载
     */
    public void stopDownLoad() {
        // Only sets the flag. From then on updateProgress returns false to the download handler.
        mState = DataTransferThread.State.STOPPED;
    }

    /**
     * 插入1个下载信息
     */
    private void insertDownloadBean() {
        // Stores the current total and progress with the downloading state, so both must already
        // be set when this is called.
        mDatabaseHelper.insertDownLoadInfo(NSMeapDownLoadUtil.getDownloadBean(url, total, progress,
                NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING, targetFilePath, unZipPath));
    }

    /**
     * 更新下载信息
     * 
     * @param progress progress
     * @param state state
     */
    private void updataDownloadBean(int progress, int state) {
        // Builds the record from this thread's url, total, path and unzip directory, together with
        // the given progress and state.
        mDatabaseHelper.updataDownloadBean(NSMeapDownLoadUtil.getDownloadBean(url, total, progress,
                state, targetFilePath, unZipPath));
    }

    /**
     * 解压文件
     * 
     * @return boolean
     */
    private boolean unZip() {
        // The record moves to the unzip state, and a broadcast flagged as not finished goes out
        // before ZipUtil extracts targetFilePath into unZipPath.
        updataDownloadBean(progress, NSMeapDownLoadCommon.DOWNLOAD_STATE_UNZIP);
        NSMeapDownLoadUtil.sendZipBroadcast(mContext, false, false, url);
        NSMeapLogger.d("download thread zip  unzip  unZipPath" + unZipPath);
        NSMeapLogger.i("targetFilePath ： " + unZipPath);
        return ZipUtil.unZipResourcePackage(targetFilePath, unZipPath);
    }

    /**
     * 安装apk
     * 
     * @return boolean
     */
    private boolean installApk() {
        NSMeapLogger.d("download thread install apk  savePath:" + targetFilePath);
        return AppUtil.autoInstallApk(mContext, targetFilePath);
    }

    /**
     * 静默安装
     */
    private void silentInstall() {
        AppUtil.slientInstall(targetFilePath);
    }

    /**
     * 更新进度
     * 
     * @param totalSize totalSize
     * @param current current
     * @param force force
     * @return boolean
     */
    @Override
    public boolean updateProgress(int totalSize, int current, boolean force) {

        // With no callback, or after a stop, nothing is reported. The method then only tells the
        // caller whether to continue.
        if (callback == null || mState == State.STOPPED) {
            return (mState != State.STOPPED);
        }
        progress = current;
        // A forced call always reports. Otherwise a report is sent once current passes the next
        // step boundary; for example, with 100-byte steps and mUpdateTime 3, the next report comes
        // at 300 bytes. Each report moves the boundary on by one step.
        if (force == true) {
            onStateUpdate(NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING, null);
            mUpdateTime += 1;
        } else {
            // 只有当前文件大小大于需要刷新的文件大小，才会去进行更新
            if (current >= mUpdateSize * mUpdateTime) {
                onStateUpdate(NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING, null);
                mUpdateTime += 1;
            }
        }

        return (mState != State.STOPPED);
    }
    
    //https请求证书问题
    private static void trustAllHosts() {

        // Create a trust manager that validates certificate chains against the system trust store
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {

                return new X509Certificate[0];

            }
            
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
                NSMeapLogger.i("trustAllHosts", "checkClientTrusted");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
                // Server chains are checked by the first X509TrustManager from a factory
                // initialised with a null KeyStore, meaning the system's default trust store. Any
                // rejection propagates as a CertificateException and aborts the handshake.
                NSMeapLogger.i("trustAllHosts", "checkServerTrusted");
                try {
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init((KeyStore) null);
                    for (TrustManager tm : tmf.getTrustManagers()) {
                        if (tm instanceof X509TrustManager) {
                            ((X509TrustManager) tm).checkServerTrusted(chain, authType);
                            return;
                        }
                    }
                } catch (NoSuchAlgorithmException e) {
                    throw new CertificateException(e);
                } catch (KeyStoreException e) {
                    throw new CertificateException(e);
                }
                // Reached only when the factory offers no X509TrustManager, so the connection is
                // refused.
                throw new CertificateException("No X509TrustManager available");
            }
        } };

        // Install the trust manager
        try {
            // If the context cannot be built, the error is only printed and the previous default
            // socket factory stays in place.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
