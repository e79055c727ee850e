/*
 * Uploads a local file to an HTTP(S) endpoint on a worker thread, in pieces of about cutSize
 * bytes, and can resume an earlier upload. Each file gets an ID built from its content hash, size,
 * name and app token. That ID finds a saved NSMeapUploadBean record through NSMeapUploadHelper.
 * breakPointUpload picks one of three paths: a full upload from offset 0, a resume from the offset
 * the server reports, or an immediate success for a record already stored as finished. After each
 * piece, the finally block of the sending method calls breakPointUpload again, so a large file is
 * sent as a chain of nested requests. State changes reach the listener through numeric codes
 * passed to onStateUpdate.
 */
package com.alritro.meap.core.net.http.bigio.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.Bytes;
import com.alritro.meap.core.common.utils.CharsetUtil;
import com.alritro.meap.core.exception.NSMeapException;
import com.alritro.meap.core.exception.NSMeapFileAlreadyExistException;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.secert.MD5;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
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
 * 上传线程
 */
public class NSMeapUploadThread extends DataTransferThread {
    
    /**
     * Local upload record for fileID; null until it is loaded from the database or created by
     * getFirstUploadRequest, and set back to null when the server rejects a resume.
     */
    public NSMeapUploadBean mUploadBean;
    
    /**
     * Byte offset where the current piece began; a piece ends once progress passes this offset by
     * more than cutSize.
     */
    private int        spitPoint;
    
    /** API 服务器返回的 token */
    private String     token          = "";
    /** 连接超时时间 */
    private int        timeout        = 30 * 1000;
    /** 缓冲区大小 */
    private int        buffersize     = 1024 * 5;
    /** 分片大小 */
    private int        cutSize        = 2 * 1024 * 1024;
    
    /**
     * 额外参数
     */
    private String     extensionMap   = "";
    /**
     * 文件分片标识
     */
    private boolean    autoCut        = false;
    
    /** 上传帮助类，进行数据库操作 */
    private final NSMeapUploadHelper mUploadHelper;
    
    /**
     * Key for the database record and the server session. In the constructors it is the MD5 of the
     * content hex digest, the MD5 of the size string, the file name and the app token (plus the
     * extra map when one is given), so the same file and parameters map to the same record.
     */
    private String fileID;
    
    /**
     * Reads the whole target file to hash it, so construction does file I/O on the calling thread.
     * The file size is narrowed to int for total.
     */
    public NSMeapUploadThread(Context context, String targetFilePath,
                              String url, NSMeapOnStateChangeListener callback) {
        mContext = context;
        this.targetFilePath = targetFilePath;
        this.callback = callback;
        isDownload = false;
        mUploadHelper = NSMeapUploadHelper.getInstance(mContext);
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        } else {
            this.url = NSMeapSdk.getHttpUrl();
        }
        // total drives the zero-byte check, the URL size parameter and the end-of-file test for
        // chaining pieces, so it must reflect the file as it will be sent.
        total = (int) NSMeapFileUtil.getFileSize(this.targetFilePath);
        fileName = NSMeapFileUtil.getFileName(targetFilePath);
        String md5 = CharsetUtil.convertEncodeHex(MD5.md5(NSMeapFileUtil
                .readFileStream(targetFilePath)));
        fileID = MD5
        .MD5Hashing(md5
                            + MD5.MD5Hashing(String
                                             .valueOf(total))
                                             + fileName + NSMeapSdk.getAppToken());
        // The rate is sampled over 4000 ms windows.
        rateCalculator.setPeroid(4000);// 4 秒计算一次。
    }
    
    /**
     * 带有自定义数据库路径
     */
    public NSMeapUploadThread(Context context, String targetFilePath,
                              String url, NSMeapOnStateChangeListener callback, String dbPath) {
        mContext = context;
        this.targetFilePath = targetFilePath;
        this.callback = callback;
        isDownload = false;
        mUploadHelper = NSMeapUploadHelper.getInstance(mContext, dbPath);
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        } else {
            this.url = NSMeapSdk.getHttpUrl();
        }
        total = (int) NSMeapFileUtil.getFileSize(this.targetFilePath);
        fileName = NSMeapFileUtil.getFileName(targetFilePath);
        String md5 = CharsetUtil.convertEncodeHex(MD5.md5(NSMeapFileUtil
                .readFileStream(targetFilePath)));
        fileID = MD5
        .MD5Hashing(md5
                            + MD5.MD5Hashing(String
                                             .valueOf(total))
                                             + fileName + NSMeapSdk.getAppToken());
        rateCalculator.setPeroid(4000);// 4 秒计算一次。
    }
    
    /**
     * 带有额外参数的上传
     */
    public NSMeapUploadThread(Context context, String targetFilePath,
            String url, String map, NSMeapOnStateChangeListener callback) {
        mContext = context;
        this.targetFilePath = targetFilePath;
        this.callback = callback;
        isDownload = false;
        mUploadHelper = NSMeapUploadHelper.getInstance(mContext);
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        } else {
            this.url = NSMeapSdk.getHttpUrl();
        }
        total = (int) NSMeapFileUtil.getFileSize(this.targetFilePath);
        fileName = NSMeapFileUtil.getFileName(targetFilePath);
        String md5 = CharsetUtil.convertEncodeHex(MD5.md5(NSMeapFileUtil
                .readFileStream(targetFilePath)));
        fileID = MD5
        .MD5Hashing(md5
                            + MD5.MD5Hashing(String
                                             .valueOf(total))
                                             + fileName + NSMeapSdk.getAppToken() + map);
        rateCalculator.setPeroid(4000);// 4 秒计算一次。
        extensionMap = map;
        // Limits the 5 KiB read buffer to the free heap reported by the runtime; with more free
        // memory the value stays 5120.
        buffersize = (int) Math.min(Runtime.getRuntime().freeMemory(), buffersize);
    }
    
    /**
     * 不回调的上传服务
     * @param targetFilePath
     */
    public NSMeapUploadThread(Context context, String targetFilePath) {
        // Passes a null url and callback, so the endpoint falls back to NSMeapSdk.getHttpUrl() and
        // no listener is set.
        this(context, targetFilePath, null, null);
    }
    
    /**
     * Entry point of the thread. Any exception that reaches here is reported as code 3 and then
     * code 5. An NSMeapException keeps its own message; anything else, such as a
     * NumberFormatException from a non-numeric offset reply, is reported with the generic
     * upload-error text.
     */
    public void run() {
        
        NSMeapLogger.i("upload  thread  run");
        
        try {
            breakPointUpload();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof NSMeapException) {
                error = (e).getMessage();
            } else {
                error = "上传错误";
            }
            NSMeapLogger.w("FAILURE === " + targetFilePath + ", error = "
                                   + error);
            onStateUpdate(3, null);
            NSMeapLogger.w("STOP === " + targetFilePath);
            onStateUpdate(5, null);
        }
        
    }
    
    /**
     * 断点上传
     *
     * @throws Exception
     */
    private void breakPointUpload() throws Exception {
        // Cleared on every entry, including re-entry after a piece, so the piece about to be sent
        // decides again whether it ends early.
        autoCut = false;
        // A file of zero or negative size never reaches the network. It is reported as code 0,
        // then 3, then 5.
        if (total <= 0) {
            error = "0字节文件禁止上传";
            onStateUpdate(0, null);
            NSMeapLogger.w("FAILURE === " + targetFilePath + ", error = "
                                   + error);
            onStateUpdate(3, null);
            NSMeapLogger.w("STOP === " + targetFilePath);
            onStateUpdate(5, null);
        } else {
            NSMeapLogger.e("文件 id------------>" + fileID + "---------"
                                   + fileName);
            // This log statement also assigns mUploadBean from the database; the condition below
            // performs the same lookup again.
            NSMeapLogger.e("文件 id------------>"
                                   + (mUploadBean = mUploadHelper
                                   .getUploadBeanByFileID(fileID))
                                   + "---------" + fileName);
            /**
             * 根据 fileID 获取上传记录
             */
            if ((mUploadBean = mUploadHelper.getUploadBeanByFileID(fileID)) != null) {
                
                // A found record overrides the extra parameters with the value stored in it, so a
                // resumed upload sends what the first attempt sent.
                fileID = mUploadBean.getFileID();
                extensionMap = mUploadBean.getRev();
                isResume = true;// 有断点上传记录，支持断点上传
                token = mUploadBean.getToken();
                // A record in state 4 with a token counts as finished. Setting breakPoint to total
                // sends upload() down its no-network success branch, which repeats the stored
                // token.
                if (mUploadBean.getState() == 4
                            && !TextUtils.isEmpty(token)) {
                    breakPoint = total;
                } else {
                    try {
                        // Any other record asks the server how many bytes it holds. A 404 or any
                        // other non-200 reply raises NSMeapFileAlreadyExistException; the record
                        // is then deleted and the upload starts over from byte 0 with a new
                        // record. Other exceptions, such as timeouts, propagate to run.
                        breakPoint = getBreakPointRequest();
                    } catch (NSMeapFileAlreadyExistException e) {
                        mUploadBean = null;
                        mUploadHelper.deleteUploadByfileID(fileID);
                        breakPoint = 0;
                    }
                    
                }
                NSMeapLogger.e("文件 breakPoint------------>" + breakPoint
                                       + "---------" + breakPoint);
                // A server offset of 0 also restarts from the beginning. It reuses the existing
                // record, because mUploadBean is still set.
                if (breakPoint > 0) {// 如果断点大于0则从断点上传
                    upload();
                } else {
                    getFirstUploadRequest();
                }
                
            } else {
                // No local record exists, so getFirstUploadRequest creates and inserts one.
                getFirstUploadRequest();
            }
        }
    }
    
    /**
     * 获取断点续传
     *
     * @return
     * @throws Exception
     */
    private int getBreakPointRequest() throws Exception {
        URL url = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        HttpURLConnection conn = null;
        try {
            NSMeapLogger.i("url :: ------------>" + this.url
                                   + "?handler=apply&fileId=" + fileID);
            // Sends a POST with no body to the apply handler. The reply's first line is read as
            // the number of bytes the server already has for fileID.
            url = new URL(this.url + "?handler=apply&fileId=" + fileID);
            if (url.getProtocol().toLowerCase().equals("https")) {
                // Installs the process-wide default SSL socket factory before openConnection, so
                // the new HTTPS connection picks it up.
                trustAllHosts();
                HttpsURLConnection https = (HttpsURLConnection) url
                        .openConnection();
                https.setHostnameVerifier(DO_NOT_VERIFY);
                conn = https;
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.connect();
            // Both a 404 and any other non-200 code end in the same exception, which
            // breakPointUpload treats as "start over".
            if (conn.getResponseCode() == 404) {
                throw new NSMeapFileAlreadyExistException("404");
            }
            if (conn.getResponseCode() == 200) {
                isr = new InputStreamReader(conn.getInputStream());
                br = new BufferedReader(isr);
                String result = br.readLine();
                NSMeapLogger.e("文件 line------------>" + result + "---------"
                                       + fileID);
                // A missing or non-numeric first line makes Integer.valueOf throw
                // NumberFormatException. That exception is not caught by breakPointUpload.
                return Integer.valueOf(result);
            }
            throw new NSMeapFileAlreadyExistException("404");
        } catch (Exception e) {
            throw e;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    
    /**
     * 第一次上传，不存在断点续传记录
     *
     * @throws IOException
     * @throws MalformedURLException
     */
    private void getFirstUploadRequest() throws MalformedURLException,
            IOException {
        NSMeapLogger.i("第一次上传，不能存在断点记录");
        // A record is inserted only when none is loaded. It starts in state 2 with the current
        // token, which is empty on a first run.
        if (mUploadBean == null) {
            if (TextUtils.isEmpty(extensionMap)) {
                mUploadBean = new NSMeapUploadBean(fileName, targetFilePath,
                                                   token, url, total, 2,
                                                   System.currentTimeMillis());
            } else {
                mUploadBean = new NSMeapUploadBean(fileName, targetFilePath,
                                                   token, url, total, 2, extensionMap,
                                                   System.currentTimeMillis());
            }
            mUploadBean.setFileID(fileID);
            mUploadHelper.insert(mUploadBean);
        }
        
        // The signature is a separate hex MD5 of the content made with Bytes.bytes2hex, and it
        // reads the file again. It is sent alongside fileID.
        String md5 = Bytes.bytes2hex(MD5.md5(NSMeapFileUtil
                .readFileStream(targetFilePath)));
        NSMeapLogger.i("签名----------" + md5);
        try {
            // Overwrites the fileName field with its URL-encoded form for the query string. The
            // extension map is appended to the URL as it stands.
            fileName = URLEncoder.encode(fileName, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String spec = this.url + "?handler=upload&name=" + fileName
                + "&size=" + total + "&signature=" + md5 + "&fileId="
                + fileID + "&extension=" + extensionMap;
        
        NSMeapLogger.i("spec :: " + spec);
        
        URL url = new URL(spec);
        OutputStream os = null;
        RandomAccessFile raf = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        HttpURLConnection conn = null;
        try {
            if (url.getProtocol().toLowerCase().equals("https")) {
                trustAllHosts();
                HttpsURLConnection https = (HttpsURLConnection) url
                        .openConnection();
                https.setHostnameVerifier(DO_NOT_VERIFY);
                conn = https;
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            // This path always streams from the start of the file.
            breakPoint = 0;
            raf = new RandomAccessFile(targetFilePath, "rw");
            raf.seek(breakPoint);
            byte[] buffer = new byte[buffersize];
            int len;
            
            NSMeapLogger.i("分片上传开始");
            
            NSMeapLogger.w("STARTED === " + targetFilePath);
            onStateUpdate(1, fileID);
            conn.connect();
            os = conn.getOutputStream();
            
            // The stop flag is checked only between buffer writes, so stopUpload takes effect
            // after the current write and flush. The response is still read afterwards.
            while ((len = raf.read(buffer)) != -1
                           && mState != State.STOPPED) {
                os.write(buffer, 0, len);
                os.flush();
                progress += len;// 已经上传的进度
                NSMeapLogger.i("UPDATE_LOADING------------------2");
                onStateUpdate(2, fileID);
                NSMeapLogger.i("this.mState != State.STOPPED"
                                       + (mState != State.STOPPED));
                // With the default 5120-byte buffer and 2,097,152-byte cutSize, and spitPoint at
                // 0, 409 reads give 2,094,080 bytes, which is not over the limit. The 410th read
                // gives 2,099,200, so about 2 MiB plus one buffer is sent per request.
                if (progress - spitPoint > cutSize) {// 大于分片大小，就分片上传
                    autoCut = true;
                    break;
                }
            }
            // Marks where the next piece starts; the chaining test in the finally block compares
            // this value with total.
            spitPoint = progress;
            os.flush();
            // getResponseCode ends the request body and waits for the reply, so it must follow the
            // last write.
            Log.e("~~~~~~~ResponseCode()1", "" + conn.getResponseCode());
            // A 200 reply stores its first line as the token and marks the record as state 4. If
            // this happens after an early piece, the next breakPointUpload sees state 4 with a
            // token and reports the whole file as done.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                isr = new InputStreamReader(conn.getInputStream());
                br = new BufferedReader(isr);
                String result = br.readLine();
                token = result;
                
                NSMeapLogger.w("UPDATE_SUCCESS === " + targetFilePath);
                updateUploadBean(progress, 4);
                onStateUpdate(4, token);
            } else {
                NSMeapLogger.w("STOP === " + targetFilePath);
                // A non-200 reply stores the progress as state 5. That keeps the record resumable,
                // so the next pass asks the server for its offset. The failure code 3 is raised
                // only when this request was not cut early.
                updateUploadBean(progress, 5);
                if (!autoCut) {
                    onStateUpdate(3, fileID);
                }
            }
        } catch (Exception e) {
            // Clearing autoCut stops the finally block from starting another piece after an error.
            autoCut = false;
            e.printStackTrace();
            error = e.getMessage();
            NSMeapLogger.w("FAILURE === " + targetFilePath + ", error = "
                                   + error);
            onStateUpdate(3, fileID);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (raf != null) {
                raf.close();
            }
            // Runs after every stream and connection is closed. It starts the next piece by
            // re-entering breakPointUpload, which asks the server for its offset. Each piece adds
            // a stack frame, so a 20 MiB file nests about ten calls. Errors in the chain are
            // reported as code 3 here rather than reaching run.
            if (spitPoint < total && mState != State.STOPPED && autoCut) {// 文件未传完且已分片，继续上传下一片
                try {
                    breakPointUpload();// 分片上传
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e.getMessage();
                    onStateUpdate(3, fileID);
                }
            }
            
        }
    }
    
    /**
     * 根据本地存在的断点记录进行上传
     *
     * @throws Exception
     */
    private void upload() throws Exception {
        // Pieces on the resume path are measured from the server's offset. For example, with
        // breakPoint 4,198,400 this piece ends once progress passes 6,295,552.
        spitPoint = breakPoint;
        NSMeapLogger.e("文件已经上传过，breakPoint=" + breakPoint);
        // Reached when the record is finished, or when the server reports the full size. No
        // request is made: the code reports 2 and then 4 with the stored token, and saves state 4.
        if (breakPoint == total) {
            NSMeapLogger.w("秒传 LOADING === progress = " + progress + " ,total = "
                                   + total + ", rate = " + rate);
            onStateUpdate(2, null);
            updateUploadBean(progress, 4);
            onStateUpdate(4, token);
            NSMeapLogger.w("秒传 SUCCESS === " + targetFilePath);
            NSMeapLogger.i("文件已经上传过，targetFilePath=" + targetFilePath);
        } else {// 断点上传
            // The resume handler receives the offset and the file ID. The body that follows holds
            // the file bytes from that offset onward.
            URL url = new URL(this.url + "?handler=resume" + "&offset="
                                      + breakPoint + "&fileId=" + fileID);
            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            OutputStream os = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                if (url.getProtocol().toLowerCase().equals("https")) {
                    trustAllHosts();
                    HttpsURLConnection https = (HttpsURLConnection) url
                            .openConnection();
                    https.setHostnameVerifier(DO_NOT_VERIFY);
                    conn = https;
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                raf = new RandomAccessFile(targetFilePath, "rw");
                raf.seek(breakPoint);
                // progress restarts at the server's offset, so callbacks during a resume count
                // bytes already held by the server.
                progress = breakPoint;// 已上传的进度，设置为断点位置。
                byte[] buffer = new byte[buffersize];
                int len;
                
                NSMeapLogger.i("分片上传开始");
                
                NSMeapLogger.w("STARTED === " + targetFilePath);
                onStateUpdate(1, fileID);
                conn.connect();
                os = conn.getOutputStream();
                while ((len = raf.read(buffer)) != -1
                               && mState != State.STOPPED) {
                    os.write(buffer, 0, len);
                    os.flush();
                    progress += len;// 已经上传的进度
                    onStateUpdate(2, fileID);
                    NSMeapLogger.i("this.mState != State.STOPPED"
                                           + (mState != State.STOPPED));
                    // Uses the same cut rule as the first upload, but spitPoint here starts at the
                    // resume offset.
                    if (progress - spitPoint > cutSize) {
                        autoCut = true;
                        break;
                    }
                }
                spitPoint = progress;
                Log.e("~~~~~~~ResponseCode()2", "" + conn.getResponseCode());
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    isr = new InputStreamReader(conn.getInputStream());
                    br = new BufferedReader(isr);
                    String result = br.readLine();
                    token = result;
                    
                    NSMeapLogger.w("UPDATE_SUCCESS === " + targetFilePath);
                    updateUploadBean(progress, 4);
                    onStateUpdate(4, token);
                } else {
                    NSMeapLogger.w("STOP === " + targetFilePath);
                    updateUploadBean(progress, 5);
                    // Here the non-200 case without a cut reports code 5 instead of the code 3
                    // used by the first-upload path.
                    if (!autoCut) {
                        onStateUpdate(5, fileID);
                    }
                }
            } catch (Exception e) {
                autoCut = false;
                e.printStackTrace();
                error = e.getMessage();
                NSMeapLogger.w("FAILURE === " + targetFilePath + ", error = "
                                       + error);
                onStateUpdate(3, fileID);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
                if (raf != null) {
                    raf.close();
                }
                if (spitPoint < total && mState != State.STOPPED && autoCut) {// 文件未传完且已分片，继续上传下一片
                    try {
                        breakPointUpload();// 分片上传
                    } catch (Exception e) {
                        e.printStackTrace();
                        error = e.getMessage();
                        onStateUpdate(3, fileID);
                    }
                }
                
            }
        }
    }
    
    /**
     * Forwards every check to the platform default hostname verifier, so HTTPS hosts are verified
     * as usual.
     */
    private final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
    
    /**
     * https连接，使用系统默认的证书校验
     */
    private static void trustAllHosts() {
        // Builds a new SSLContext on every call and replaces the JVM-wide default HTTPS socket
        // factory. This affects every HttpsURLConnection opened afterwards without its own
        // factory.
        final String TAG = "trustAllHosts";
        // Create a trust manager that validates certificate chains with the platform defaults
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
            
            // Only logs. This context is used on the client side, where server checks are what
            // matter.
            public void checkClientTrusted(X509Certificate[] certs,
                                           String authType) throws CertificateException {
                
                NSMeapLogger.i(TAG, "checkClientTrusted");
            }
            
            // Server chains are checked by the platform default trust manager. It is looked up
            // again on each handshake, and its CertificateException reaches the TLS layer.
            public void checkServerTrusted(X509Certificate[] certs,
                                           String authType) throws CertificateException {
                
                NSMeapLogger.i(TAG, "checkServerTrusted");
                defaultTrustManager().checkServerTrusted(certs, authType);
            }
            
        } };
        
        // Install the trust manager
        try {
            // A failure to create or initialise the context is only printed, and the earlier
            // default factory stays in place.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Initialising the factory with a null KeyStore selects the platform default trust store. The
     * first X509TrustManager found is returned.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached only when the factory has no X509 trust manager.
        throw new CertificateException("no default trust manager");
    }
    
    /**
     * 更新上传数据至数据库
     *
     * @param progress
     * @param state
     */
    private void updateUploadBean(int progress, int state) {
        // Does nothing while no record is loaded. Otherwise it saves progress and state together
        // with the token current at the time of the call.
        if (mUploadBean != null) {
            mUploadBean.setProgress(progress);
            mUploadBean.setState(state);
            mUploadBean.setToken(token);
            mUploadHelper.updataUploadBean(mUploadBean);
        }
    }
    
    /**
     * 停止上传
     */
    public void stopUpload() {
        // Only sets the flag; the upload loops and the chaining check in the finally blocks read
        // it, so the thread ends after its current buffer and response.
        this.mState = State.STOPPED;
        NSMeapLogger.i("上传状态暂停");
    }
}
