/*
 * Base screen for the document module. On creation it prepares the download helper and a per-user
 * local folder. Its static builders turn AndroidManifest meta-data values into file-centre,
 * preview, download and upload URLs. Subclasses call handleFailure to turn a failed request's
 * Message into a toast chosen by server error code.
 */
package com.alritro.nest.document.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.alritro.UcManager;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.view.listview.PullToRefreshListView;
import com.alritro.park.R;

import java.io.File;

public class DocumentBaseActivity extends BasicActivity implements
        PullToRefreshListView.IXListViewListener {

    // 从AndroidManifest.xml读取文件服务器地址
    private static final String META_DATA_HTTP_FILE_CENTRE = "HTTP_FILE_CENTRE";
    // 从AndroidManifest.xml读取文件预览地址
    private static final String META_DATA_HTTP_FILE_PREVIEW = "HTTP_FILE_PREVIEW";
    /**
     * 
     * META_DATA_HTTP_OTHER_FILE_PREVIEW:(其他格式文件预览接口地址).
     */
    public static final String META_DATA_HTTP_OTHER_FILE_PREVIEW = "HTTP_FILE_OTHER_PREVIEW";
    // 从AndroidManifest.xml读取MEAP服务器地址
    private static final String META_DATA_MEAP_SERVER_HOST = "MEAP_SERVER_HOST";
    /** MeaP文件下载类 */
    protected NSMeapDownloadHelper mDownloadHelper;
    /** Meap token **/
    private String ssoTicket = "";
    // 文件存储路径
    protected String savePath = "";
    /** 数据库路径 **/
    protected String databasePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化SSOToken
        ssoTicket = NSIMService.getInstance(context).getSSoTicket();
        // 获取数据库路径 根据实际项目填写
        databasePath = UcManager.getInstance(context).getDatabasePath();
        // The download helper is built with the database path, so that path must be read from
        // UcManager before this call.
        mDownloadHelper = NSMeapDownloadHelper.getInstance(context,
                databasePath);
        // Files are kept apart per signed-in user: with app path P and user id u, the folder is
        // P/document/u/.
        String userId = NSIMService.getInstance(context).getNid();
        // 保存文件的路径，建议使用如下格式：
        savePath = FilePathUtil.getAppPath(context) + "/document/"
                + userId + "/";

        File file = new File(savePath);
        // mkdirs also creates any missing parent folders; its boolean result is ignored.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * 获得资源服务器地址
     * 
     * @param context
     * @return
     */
    protected static String getDocumentUrl(Context context) {

        // Reads the MEAP server host entry, not the file-centre entry.
        String documentUrl = (String) AppUtil.getAppMetaData(context,
                META_DATA_MEAP_SERVER_HOST);
        return documentUrl;
    }

    /**
     * 获取PDF文件预览路径
     * 
     * @param context
     * @return
     */
    public static String getFilePREVIEWUrl(Context context, String activeId) {

        // new StringBuffer(url) throws NullPointerException when the value is null, so the
        // meta-data key must be set. Example: activeId "a1" gives "<preview>?file=a1.pdf".
        String url = (String) AppUtil.getAppMetaData(context,
                META_DATA_HTTP_FILE_PREVIEW);
        StringBuffer urls = new StringBuffer(url);
        urls.append("?").append("file=").append(activeId).append(".pdf");
        return urls.toString();
    }

    /**
     * 获取文件预览路径
     * 
     * @param context
     *            上下文
     * @param activeId
     *            文件token
     * @param fileName
     *            文件名称
     * @return
     */
    protected static String getFilePREVIEWUrl(Context context,
            String activeId, String fileName) {

        String url = (String) AppUtil.getAppMetaData(context,
                META_DATA_HTTP_OTHER_FILE_PREVIEW);
        StringBuffer urls = new StringBuffer(url);
        // Unlike the PDF variant, no "?" is added: the token and extension go straight after the
        // configured value. For example, token "a1" with extension "docx" gives
        // "<other-preview>a1.docx", so that value must end with its own separator.
        urls.append(activeId).append("." + NSMeapFileUtil.getExtension(fileName));
        return urls.toString();
    }

    /**
     * 获取文件下载路径
     * 
     * @param context
     * @return
     */
    public static String getFileDownloadUrl(Context context, String activeId,
            String fileType) {

        String url = (String) AppUtil.getAppMetaData(context,
                META_DATA_HTTP_FILE_CENTRE);
        StringBuffer urls = new StringBuffer(url);
        // Example: token "a1" gives "<centre>?handler=download&token=a1".
        urls.append("?").append("handler=download").append("&token=")
                .append(activeId);
        // 公共文件夹需要
        if (fileType.equals("3")) {
            String ref = NSIMService.getInstance(context)
                    .getSSoTicket();
            urls.append("&downloadRefer=").append(ref).append(",public");
        }
        return urls.toString();
    }

    /**
     * 获取文件上传路径
     * 
     * @param context
     * @return
     */
    public static String getFileUploadUrl(Context context) {

        // Uploads go to the bare file-centre address with no query parameters.
        String url = (String) AppUtil.getAppMetaData(context,
                META_DATA_HTTP_FILE_CENTRE);
        StringBuffer urls = new StringBuffer(url);
        return urls.toString();
    }

    /**
     * 是否显示empty
     * 
     * @param emptyView
     * @param show
     */
    protected void showEmptyView(View emptyView, boolean show) {

        // A null view is ignored, and hiding uses GONE so the view takes no layout space.
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * 处理失败返回
     * 
     * @param context
     * @param msg
     */
    protected void handleFailure(Context context, Message msg) {

        // A Message without obj is only logged, so the user sees nothing in that case.
        if (msg.obj != null) {
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapHttpServerErrorException exception = (NSMeapHttpServerErrorException) msg.obj;
                int serverCode = exception.serverCode;
                String message = exception.message;
                String detail = exception.detail;
                NSMeapLogger.i("\n" + "NSMeapHttpServerErrorException" + "\n"
                        + "serverCode :: " + serverCode + "\n" + "message :: "
                        + message + "\n" + "detail ::" + detail);
                // 获取异常的处理
                switch (serverCode) {
                // Codes 1201, 1202 and 1205 show the server's message, while 1203, 1204 and 1206
                // show fixed local strings instead.
                case DocumentRequest.ERROR_CODE_1201:
                    NSMeapToast.showToast(context, message);
                    break;
                case DocumentRequest.ERROR_CODE_1202:
                    NSMeapToast.showToast(context, message);
                    break;
                case DocumentRequest.ERROR_CODE_1203:
                    NSMeapToast.showToast(context, R.string.toast_same_name_1203);
                    break;
                case DocumentRequest.ERROR_CODE_1204:
                    NSMeapToast.showToast(context, R.string.toast_same_name_1204);
                    break;
                case DocumentRequest.ERROR_CODE_1205:
                    NSMeapToast.showToast(context, message);
                    break;
                case DocumentRequest.ERROR_CODE_1206:
                    NSMeapToast.showToast(context, R.string.toast_same_name_1206);
                    break;
                default:
                    // Unknown codes show code, message and detail joined without separators, so
                    // 500, "Error" and "x" become "500Errorx".
                    NSMeapToast.showToast(context,
                            serverCode + message + detail);
                    break;
                }
            } else {
                // Any obj that is not a server error exception goes to the inherited
                // handleException.
                handleException(context, msg);
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }

}
