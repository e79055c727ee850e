/*
 * Loads the content of a web or URL page into a WebPageView. initialize stores the page and
 * subscribes an interactor to it, and onViewCreate attaches the view and loads the content. A
 * vector update from the interactor reloads the content, and onViewDestroy cleans up the
 * interactor and drops the view. The page type picks the path. Web pages whose original document
 * name ends in .eml or .html load their vector URL directly. Other web pages download the vector
 * file with progress and show it as a document. URL pages load their remote URL. Other page-change
 * callbacks are empty.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WebPagePresenterImpl implements PageProfileInteractor.OnBinderPageCallback, WebPagePresenter {

    /**
     * Null before onViewCreate and after onViewDestroy; every use checks it, because download
     * callbacks can arrive after the view is gone.
     */
    private WebPageView view;
    private BinderPage page;
    private PageProfileInteractor interactor;

    @Override
    public void initialize(BinderPage page) {
        this.page = page;
        // A fresh interactor on each call; init must come before subscribe.
        interactor = new PageProfileInteractorImpl();
        interactor.init(this.page, this);
        interactor.subscribe();
    }

    @Override
    public void onViewCreate(WebPageView view) {
        this.view = view;
        loadContent();
    }

    /**
     * Runs on view creation and on every vector update, so each call on the download branch starts
     * a new download.
     */
    private void loadContent() {
        if (page != null) {
            int type = page.getType();
            switch (type) {
                case Constants.BinderPageType.PAGE_TYPE_WEB:
                    String documentName = page.getOriginalDocumentName();
                    // The suffix test is case-sensitive, so "MAIL.EML" takes the download branch.
                    if (StringUtils.isNotEmpty(documentName) && (documentName.endsWith(".eml") || documentName.endsWith(".html"))) {
                        // Like the other branches this call checks view for null.
                        if (view != null) {
                            view.showWebEmail(page.getVectorUrl());
                        }
                    } else {
                        if (view != null) {
                            view.showProgress();
                        }
                        // Progress is shown before the download and hidden on both completion and
                        // error.
                        page.downloadVectorPath(new EntityBase.OnDownloadListener() {
                            @Override
                            public void onComplete(String s, String vectorPath) {
                                if (view != null) {
                                    view.hideProgress();
                                    view.showWebDoc(vectorPath);
                                }
                            }

                            @Override
                            public void onError(String s, int code, String message) {
                                if (view != null) {
                                    view.hideProgress();
                                }
                            }

                            @Override
                            public void onProgressUpdate(String s, long current, long total) {
                                if (view != null) {
                                    // Byte counts are narrowed to int, so values above 2147483647
                                    // wrap.
                                    view.setProgress((int) current, (int) total);
                                }
                            }
                        });
                    }
                    break;
                case Constants.BinderPageType.PAGE_TYPE_URL:
                    if (view != null) {
                        view.showWebContent(page.getUrl(), true);
                    }
                    break;
            }
        }
    }

    @Override
    public void onViewDestroy() {
        if (interactor != null) {
            // Nulling after cleanup makes a second onViewDestroy skip the interactor.
            interactor.cleanup();
            interactor = null;
        }
        view = null;
    }

    @Override
    public void onPageElementsCreated(List<BinderPageElement> list) {
    }

    @Override
    public void onPageElementsUpdated(List<BinderPageElement> list) {
    }

    @Override
    public void onPageElementsDeleted(List<BinderPageElement> list) {
    }

    @Override
    public void onPageUpdated() {
    }

    @Override
    public void onPageVectorUpdated() {
        // If no view is attached, the download branch still runs, but its callbacks show nothing.
        loadContent();
    }

    @Override
    public void onPageDeleted() {
    }

    @Override
    public void onPageCommentsCreated(List<BinderComment> list) {
    }

    @Override
    public void onPageCommentsUpdated(List<BinderComment> list) {
    }

    @Override
    public void onPageCommentsDeleted(List<BinderComment> list) {
    }
}
