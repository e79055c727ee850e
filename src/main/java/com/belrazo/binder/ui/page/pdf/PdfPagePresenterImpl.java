/*
 * Downloads a page's PDF file when the view is created and passes the local path to the view,
 * showing progress while it loads. Nothing is cached, so each onViewCreate downloads again; with
 * no page set it only shows progress. onViewDestroy clears the view so that late callbacks are
 * ignored.
 */
package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;

public class PdfPagePresenterImpl implements PdfPagePresenter {

    private PdfPageView view;
    private BinderPage page;

    @Override
    public void initialize(BinderPage page) {
    	this.page = page;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onViewCreate(PdfPageView view) {
        this.view = view;
        this.view.showProgress();

        if (page != null) {
            page.downloadVectorPath(new EntityBase.OnDownloadListener() {

                @Override
                public void onProgressUpdate(String reqId, long complete, long total) {
                    if (PdfPagePresenterImpl.this.view != null) {
                        // The int cast keeps only the low 32 bits of each byte count.
                        PdfPagePresenterImpl.this.view.setProgress((int) complete, (int) total);
                    }
                }

                @Override
                public void onError(String reqId, int errCode, String errMsg) {
                    if (PdfPagePresenterImpl.this.view != null) {
                        PdfPagePresenterImpl.this.view.hideProgress();
                    }
                }

                // The path goes to showBackground, where the PDF container opens it in its reader
                // and renders it.
                @Override
                public void onComplete(String reqId, String vectorPath) {
                    if (PdfPagePresenterImpl.this.view != null) {
                        PdfPagePresenterImpl.this.view.hideProgress();
                        PdfPagePresenterImpl.this.view.showBackground(vectorPath);
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }
}
