/*
 * Routes download requests for binder feeds, pages and files either to a relative server URL
 * handed to an OnDownloadCallback or, for a plain Uri, to Android's DownloadManager. The feed and
 * page overloads unwrap to the file overload. That overload picks between a comma-joined
 * multi-page PDF URL and the original resource, or shows a dialog to let the user choose when
 * pages carry annotations. The callback receives the URL together with the pages or resource and
 * an original flag, and is left to act on them.
 */
package com.belrazo.binder.ui.util;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.PageElementsDataProvider;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadUtils {
    private static Logger logger = LoggerFactory
            .getLogger(DownloadUtils.class);

    /**
     * Receives the built relative URLs; onDownloadPages gets original true only from
     * downloadOriginal's page fallback, and false for the multi-page PDF.
     */
    public interface OnDownloadCallback {
        void onDownloadPages(String urlPath, List<BinderPage> pages,
                             boolean original);

        void onDownloadResource(String urlPath, BinderResource resource);
    }

    /**
     * Download the uri into the public Downloads folder.
     *
     * @param context
     * @param uri
     * @param fileName
     */
    public static void download(Context context, Uri uri, String fileName) {
        // A null uri reports failure in a toast that includes the file name, while a disabled
        // DownloadManager only logs and returns without telling the user.
        if (uri == null) {
            logger.error("download(), invalid path");
            UIDevice.showToastMessage(context, context
                    .getString(R.string.Download_failed_please_try_again,
                            fileName));
            return;
        }
        if (!UIDevice.isDownloadManagerEnabled(context)) {
            logger.error("download(), sd card is not exist");
            return;
        }

        DownloadManager dm = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The file lands in the public Downloads folder under fileName, which also serves as the
        // notification title; the MIME type is looked up from the lower-cased name, so
        // "Report.PDF" is matched as "report.pdf".
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setTitle(fileName);
        request.setDescription(ApplicationDelegate
                .getString(R.string.belrazo_app_name));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        request.setMimeType(MimeUtil.getMimeType(fileName.toLowerCase()));

        // enqueue hands the transfer to the system service and returns at once, so the toast only
        // says the download has started.
        dm.enqueue(request);
        UIDevice.showLongToast(context, R.string.Downloading);
    }

    public static void download(Context context,
                                PageElementsDataProvider dataProvider, BinderFeed feed,
                                OnDownloadCallback callback) {
        if (feed != null) {
            BinderFile file = feed.getFile();
            download(context, dataProvider, file, callback);
        }
    }

    public static void download(Context context,
                                PageElementsDataProvider dataProvider, BinderPage page,
                                OnDownloadCallback callback) {
        if (page != null) {
            BinderFile file = page.getFile();
            if (file != null) {
                List<BinderPage> pages = file.getPages();
                // More than one page goes straight to the page-list PDF, skipping the annotation
                // check and dialog that the file overload applies.
                if (pages != null && pages.size() > 1) {
                    download(pages, callback);
                }
                // A single page goes through the file download
                else if (pages != null) {
                    // An empty but non-null page list also takes this path and ends in
                    // downloadOriginal.
                    download(context, dataProvider, file, callback);
                }
            }
        }
    }

    public static void download(List<BinderPage> pages,
                                OnDownloadCallback callback) {
        if (pages != null) {
            String pagesStr = "";
            // Sequences are joined with a trailing comma that the next step drops, so the list
            // needs at least one page; for sequences 3, 5 and 8 the URL ends in "pages=3,5,8".
            for (int i = 0; i < pages.size(); i++) {
                pagesStr += pages.get(i).getSequence() + ",";
            }

            pagesStr = pagesStr.substring(0, pagesStr.length() - 1);

            String url = "/download?d=&type=pdf&pages="
                    + pagesStr;

            if (callback != null) {
                callback.onDownloadPages(url, pages, false);
            }
        }
    }

    public static void download(Context context,
                                PageElementsDataProvider dataProvider, BinderFile file,
                                OnDownloadCallback callback) {
        if (file == null)
            return;
        List<BinderPage> pages = file.getPages();
        // Order matters: a file without pages goes to the original, a whiteboard first page always
        // goes to the PDF, and only after that are annotations checked.
        if (pages == null || pages.size() == 0) {
            downloadOriginal(file, callback);
            return;
        }

        if (file.getFirstPage().getType() == Constants.BinderPageType.PAGE_TYPE_WHITEBOARD) {
            download(pages, callback);
            return;
        }

        // If all pages has no annotation, just download original
        if (BinderPageUtil.hasAnnotations(dataProvider, pages)) {
            showDownloadChoiceDialog(context, file, callback);

        } else {
            downloadOriginal(file, callback);
        }
    }

    private static void showDownloadChoiceDialog(Context context,
                                                 final BinderFile file, final OnDownloadCallback callback) {
        final List<BinderPage> pages = file.getPages();
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Item ids 101 and 102 tag the two choices; the click handler maps the adapter's item id
        // back to these keys, so both places must agree.
        SparseIntArray ids = new SparseIntArray();
        ids.put(101, R.string.Image_with_Annotation);
        ids.put(102, R.string.Image_without_Annotation);

        final ArrayAdapter<String> arrayAdapter = AndroidUtils
                .createArrayAdapter(context, ids);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                int id = (int) arrayAdapter.getItemId(which);
                // 101 downloads all pages as a PDF through the page-list URL, while 102 downloads
                // the original.
                if (id == 101) {
                    DownloadUtils.download(pages, callback);
                } else if (id == 102) {
                    DownloadUtils.downloadOriginal(file, callback);
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        builder.show();
    }

    private static void downloadOriginal(BinderFile file,
                                         OnDownloadCallback callback) {
        BinderResource resource = file.getOriginalResource();
        String url = null;

        // A resource with sequence 42 gives "/42?d="; without a resource, the first page supplies
        // the path instead.
        if (resource != null) {
            url = "/" + resource.getSequence() + "?d=";
            if (callback != null) {
                callback.onDownloadResource(url, resource);
            }
        } else {
            BinderPage page = file.getFirstPage();
            // Video and note pages are addressed by their vector sequence, and other pages by
            // their background sequence; page 7 with background 12 gives "/7/12?d=".
            if (page.getType() == Constants.BinderPageType.PAGE_TYPE_VIDEO || page.getType() == Constants.BinderPageType.PAGE_TYPE_NOTE) {
                url = "/" + page.getSequence() + "/" + page.getVectorSequence()
                        + "?d=";
            } else {
                url = "/" + page.getSequence() + "/" + page.getBackgroundSequence()
                        + "?d=";
            }

            if (callback != null) {
                callback.onDownloadPages(url, Arrays.asList(page), true);
            }
        }
    }

    private DownloadUtils() {

    }
}
