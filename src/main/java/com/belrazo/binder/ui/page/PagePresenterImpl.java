/*
 * Presenter for a single BinderPage that listens to page profile changes through a
 * PageProfileInteractorImpl and keeps a reference to the attached PageView. initialize must come
 * first: it stores the page, creates the interactor, initializes it with this presenter as
 * callback receiver and subscribes. cleanup releases the interactor, and onViewCreate and
 * onViewDestroy attach and detach the view independently of the interactor.
 */
package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PagePresenterImpl implements PageProfileInteractor.OnBinderPageCallback, PagePresenter<PageView> {
    private static final Logger logger = LoggerFactory.getLogger(PagePresenterImpl.class);

    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    private PageProfileInteractor interactor;
    private PageView view;
    /**
     * Kept from initialize for the presenter's lifetime; cleanup does not clear it.
     */
    private BinderPage page;

    /**
     * PagePresenter
     */

    @Override
    public void initialize(BinderPage page) {
        this.page = page;
        // A new interactor on each call, so initialize is meant to be paired with cleanup.
        interactor = new PageProfileInteractorImpl();
        // init is called before subscribe so the interactor knows the page and where to deliver
        // callbacks.
        interactor.init(page, this);
        interactor.subscribe();
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            // Clearing the field makes a repeated cleanup a no-op.
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(PageView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        // Drops the view reference so no detached view is held.
        view = null;
    }

    /**
     * OnBinderPageCallback
     */

    @Override
    public void onPageElementsCreated(List<BinderPageElement> pageElements) {

    }

    @Override
    public void onPageElementsUpdated(List<BinderPageElement> pageElements) {

    }

    @Override
    public void onPageElementsDeleted(List<BinderPageElement> pageElements) {

    }

    @Override
    public void onPageUpdated() {

    }

    @Override
    public void onPageVectorUpdated() {

    }

    @Override
    public void onPageDeleted() {

    }

    @Override
    public void onPageCommentsCreated(List<BinderComment> commentEntities) {

    }

    @Override
    public void onPageCommentsUpdated(List<BinderComment> commentEntities) {

    }

    @Override
    public void onPageCommentsDeleted(List<BinderComment> commentEntities) {

    }
}
