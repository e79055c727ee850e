/*
 * Saves a list of pages to the device gallery, as rendered images for image pages and as the video
 * file for video pages, behind a horizontal progress dialog. onPreExecute counts the saveable
 * pages, shows the dialog and starts downloads for the pages; doInBackground saves what is already
 * on disk and marks the rest pending, and download listeners count pending pages as their
 * downloads finish. The worker thread polls until every pending page has ended, then fills the
 * bar, and onPostExecute dismisses it and shows a saved toast. pendingPages, endedPages and
 * processedCount are shared by the worker thread and the download callbacks.
 */
package com.belrazo.binder.ui.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>Save binder pages to albums.</b>
 *
 * AsyncTask provides a simple way to execute operations outside of the UI Thread
 */
public class SavePagesToAlbumTask extends AsyncTask<Boolean, Integer, Void> {
    private static Logger logger = LoggerFactory.getLogger(SavePagesToAlbumTask.class);

    private final Context context;
    private final List<BinderPage> pages;
    /**
     * Pages whose file was missing when processed; isPending and removePending lock it because
     * callbacks and the worker thread both touch it.
     */
    private final Vector<BinderPage> pendingPages = new Vector<>();
    /**
     * Pages whose download has completed or failed, kept even when that came before the page was
     * pending, so the wait for pending pages ends.
     */
    private final Vector<BinderPage> endedPages = new Vector<>();
    /**
     * Maximum of the progress bar, fixed in onPreExecute by countPages.
     */
    private int totalCount;
    /**
     * Pages saved, finished or failed so far, published as the bar position.
     */
    private int processedCount = 0;
    private ProgressDialog progressDialog;
    private PageElementsDataProvider dataProvider;

    public SavePagesToAlbumTask(Context context, PageElementsDataProvider dataProvider, List<BinderPage> pages) {
        this.context = context;
        this.dataProvider = dataProvider;
        this.pages = pages;
    }

    /**
     * Starts downloads for each non-null page. Types 0 and 10 have no break, so they fetch the
     * background and then also fall into the vector download; types 20, 30, 50 and 70 fetch only
     * the vector, and other types start nothing. Progress is forwarded only while a page is
     * pending, so pages already saved are not counted again.
     */
    private void downloadPages() {
        for (BinderPage page : pages) {
            if (page != null) {
                int type = page.getType();
                switch (type) {
                    case 0:
                    case 10:
                        final BinderPage bgPage = page;
                        page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                            @Override
                            public void onProgressUpdate(String tag, long currentSize, long totalSize) {
                                if (isPending(bgPage)) {
                                    onDownloadProgress(bgPage, currentSize, totalSize);
                                }

                            }

                            @Override
                            public void onError(String tag, int errorCode, String reason) {
                                // Recording the end on error as well as on completion lets the
                                // background wait finish even for failed downloads.
                                endedPages.add(bgPage);
                            }

                            @Override
                            public void onComplete(String tag, String filePath) {
                                endedPages.add(bgPage);
                            }
                        });
                    case 20:
                    case 30:
                    case 50:
                    case 70:
                        final BinderPage vectorPage = page;
                        page.downloadVectorPath(new EntityBase.OnDownloadListener() {
                            @Override
                            public void onProgressUpdate(String tag, long currentSize, long totalSize) {
                                if (isPending(vectorPage)) {
                                    onDownloadProgress(vectorPage, currentSize, totalSize);
                                }
                            }

                            @Override
                            public void onError(String tag, int errorCode, String reason) {
                                endedPages.add(vectorPage);
                            }

                            @Override
                            public void onComplete(String tag, String filePath) {
                                endedPages.add(vectorPage);
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Matches by equals, holding the vector's lock while iterating so a concurrent removePending
     * cannot change it mid-loop.
     */
    private boolean isPending(BinderPage page) {
        if (pendingPages != null && !pendingPages.isEmpty()) {
            synchronized (pendingPages) {
                for (BinderPage item : pendingPages) {
                    if (item != null && item.equals(page)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onPreExecute() {
        logger.info("onPreExecute()");

        // Registered on the event bus for the task's lifetime and unregistered in onPostExecute.
        BusProvider.getInstance().register(this);

        totalCount = countPages();
        logger.debug("onPreExecute(), total processing: " + totalCount);
        // With no countable pages neither the dialog nor the downloads start, though the
        // background step still runs.
        if (totalCount > 0) {
            showProgressDialog(totalCount);
            downloadPages();
        }
    }

    @Override
    protected Void doInBackground(Boolean... params) {
        // Without a flag nothing is saved, yet onPostExecute still shows the success toast.
        if (params == null || params.length == 0) {
            return null;
        }

        Boolean bFlag = params[0];
        boolean withAnnotation = bFlag.booleanValue();
        processPages(withAnnotation);

        //for pending pages
        try {
            // A copy of pendingPages is taken each round, so callbacks removing entries do not
            // disturb the check. Example: a type 10 page without a background path is pending, and
            // once its listener adds it to endedPages the loop ends within one 500 ms sleep.
            while(!endedPages.containsAll(new Vector<>(pendingPages))) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        logger.debug("doInBackground(), exit");
        // Sets the bar to its maximum before the dialog is dismissed.
        super.publishProgress(new Integer[]{totalCount});

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        logger.info("onPostExecute()");

        BusProvider.getInstance().unregister(this);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        UIDevice.showLongToast(context, R.string.Saved_successfully);
    }

    /**
     * Runs on the UI thread for each publishProgress call and moves the bar to the given count.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (progress != null && progress.length > 0) {
            int currentItem = progress[0];
            if (progressDialog != null) {
                progressDialog.setProgress(currentItem);
            }
        }
    }

    /**
     * Runs on the worker thread. Example with three pages: type 0 is rendered at once (count 1),
     * type 10 with an empty background path becomes pending, and type 30 with a vector path is
     * saved as a video (count 2); the type 10 page adds the third count when its download progress
     * reaches its full size.
     */
    private void processPages(boolean withAnnotation) {
        if (pages == null || pages.isEmpty()) {
            logger.error("process(), no pages");
            return;
        }

        for (BinderPage page : pages) {
            // Types not listed below, including 20, are skipped and never counted.
            int type = page.getType();
            switch (type) {
                case 0:
                    renderAndSavePage(page, withAnnotation);
                    ++processedCount;
                    super.publishProgress(new Integer[]{processedCount});
                    break;
                case 10:
                case 50:
                    String backgroundImg = page.getBackgroundPath();
                    if (!TextUtils.isEmpty(backgroundImg)) {
                        renderAndSavePage(page, withAnnotation);
                        ++processedCount;
                        super.publishProgress(new Integer[]{processedCount});
                    } else {
                        logger.info("process(), type = " + type + ", downloading...");
                        pendingPages.add(page);
                    }
                    break;
                case 30:
                case 70:
                    String videoPath = page.getVectorPath();
                    if (!TextUtils.isEmpty(videoPath)) {
                        GalleryUtil.saveVideoToAlbum(ApplicationDelegate.getContext(), videoPath);
                        ++processedCount;
                        super.publishProgress(new Integer[]{processedCount});
                    } else {
                        logger.info("process(), type = " + type + ", downloading...");
                        pendingPages.add(page);
                    }
                    break;
            }
        }
    }

    /**
     * Counts pages of types 0, 10, 30, 50 and 70, the same set processPages handles, so the bar
     * can reach its maximum.
     */
    private int countPages() {
        int pagesCount = 0;
        if (pages != null) {
            for (BinderPage page : pages) {
                int type = page.getType();
                if (type == 10
                        || type == 70
                        || type == 30
                        || type == 50
                        || type == 0) {
                    ++pagesCount;
                }
            }
        }
        return pagesCount;
    }

    private boolean renderAndSavePage(BinderPage page, boolean withAnnotation) {
        boolean rendered = false;

        // The name is IMG_ followed by buildFileName and the page's updated time, joined by
        // underscores.
        String filename = String.format("IMG_%s_%s", buildFileName(page), page.getUpdatedTime());
        Bitmap bmp = BinderPageUtil.renderPage(dataProvider, page, withAnnotation);
        if (bmp != null) {
            saveBitmap(bmp, filename);
            rendered = true;
        }
        return rendered;
    }

    private String buildFileName(BinderPage page) {
        if (page == null) {
            return "";
        }

        return String.format("%s_%s", page.getBinderId(), "FIXME");
    }

    /**
     * The bitmap is recycled after saving, so callers must not use it afterwards.
     */
    private void saveBitmap(Bitmap bmp, String filename) {
        if (bmp == null || bmp.isRecycled() || TextUtils.isEmpty(filename)) {
            return;
        }
        GalleryUtil.saveToAlbum(ApplicationDelegate.getContext(), bmp, filename);
        ImageRecycler.recycle(bmp);
    }

    /**
     * A total of zero is ignored. Reaching the total counts the page as completed, and a size of
     * -1 on either side counts it as failed; either way the page leaves pendingPages.
     */
    private void onDownloadProgress(BinderPage page, long currentSize, long totalSize) {
        if (totalSize != 0) {
            if (currentSize == totalSize) {
                onPageCompleted(page);
            }

            if (currentSize == -1 || totalSize == -1) {
                onPageFailed(page);
            }
        }
    }

    private void onPageCompleted(BinderPage page) {
        ++processedCount;
        super.publishProgress(new Integer[]{processedCount});
        removePending(page);
    }

    private void onPageFailed(BinderPage page) {
        ++processedCount;
        super.publishProgress(new Integer[]{processedCount});
        removePending(page);
    }

    private void showProgressDialog(int totalCount) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(ApplicationDelegate.getString(R.string.Saving));
        progressDialog.setMax(totalCount);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    private void removePending(BinderPage page) {
        if (pendingPages != null) {
            synchronized (pendingPages) {
                Iterator<BinderPage> itor = pendingPages.iterator();
                while (itor.hasNext()) {
                    BinderPage item = itor.next();
                    if (item != null && item.equals(page)) {
                        itor.remove();
                        break;
                    }
                }
            }
        }
    }
}
