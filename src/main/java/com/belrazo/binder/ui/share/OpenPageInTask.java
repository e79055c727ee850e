package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderPageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * "Open in": renders a page (with or without its annotations) to a PNG in the cache and offers it
 * to the apps that view images, through the app's FileProvider with leave to read it.
 */
public class OpenPageInTask extends AsyncTask<Boolean, Void, File> {
    private static final Logger logger = LoggerFactory.getLogger(OpenPageInTask.class);
    private final Activity activity;
    private final PageElementsDataProvider dataProvider;
    private final BinderPage page;

    public OpenPageInTask(Activity activity, PageElementsDataProvider dataProvider, BinderPage page) {
        this.activity = activity;
        this.dataProvider = dataProvider;
        this.page = page;
    }

    @Override
    protected File doInBackground(Boolean... params) {
        Bitmap bmp = BinderPageUtil.renderPage(dataProvider, page, params.length > 0 && params[0]);
        if (bmp == null) {
            return null;
        }
        File file = new File(activity.getCacheDir(), "page_" + page.getId() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            logger.error("can't write {}", file, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null && !isCancelled()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), "image/png");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(i, null));
        }
    }
}
