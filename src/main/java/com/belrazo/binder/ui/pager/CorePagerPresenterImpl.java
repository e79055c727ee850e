/*
 * Drives the pager screen. initialize copies the binder, folder and opened entity from the VO and
 * starts a page-view interactor and a binder interactor, with this presenter as their listener.
 * onViewCreate shows progress and loads the binder when it has an object id. A successful load
 * triggers reload, whose callback fills the view and jumps to the opened entity, and file and page
 * change events are passed on to the view as item notifications. initialize must run before
 * onViewCreate or reload, and cleanup releases both interactors.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageViewInteractor;
import com.belrazo.binder.model.interactor.PageViewInteractorImpl;
import com.belrazo.isdk.util.TextUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CorePagerPresenterImpl implements BinderFileFolderInteractor.OnBinderFilePageCallback, BinderInteractor.OnBinderCallback, CorePagerPresenter {

    private static final Logger logger = LoggerFactory.getLogger(CorePagerPresenterImpl.class);

    /**
     * Null until onViewCreate and again after onViewDestroy, so every callback checks it before
     * touching the view.
     */
    protected CorePagerView mView;
    protected PageViewInteractor mInteractor;
    protected BinderInteractor mBinderInteractor;
    protected BinderObject mBinder;
    protected BinderFolder mOpenedFolder;
    /**
     * The entity to scroll to once the list is shown; initialize replaces a file with its first
     * page.
     */
    protected EntityBase mOpenedPage;

    @Override
    public void initialize(CorePagerVO value) {
        logger.warn("initialize value=" + value);

        mBinder = value.getBinder();
        mOpenedFolder = value.getOpenedFolder();
        mOpenedPage = value.getOpenedPage();

        // Opening a file makes its first page the jump target; a file with no first page stays the
        // target itself.
        if (mOpenedPage instanceof BinderFile) {
            BinderPage firstPage = ((BinderFile) mOpenedPage).getFirstPage();
            if (firstPage != null) {
                mOpenedPage = firstPage;
            }
        }

        // Both interactors get this presenter as their listener, so their results come back
        // through the callback methods below.
        mInteractor = new PageViewInteractorImpl();
        mInteractor.init(mBinder, this);

        mBinderInteractor = new BinderInteractorImpl();
        mBinderInteractor.init(this);
    }

    @Override
    public void cleanup() {
        logger.warn("cleanup");
        // The null checks let cleanup run twice, or before initialize, without failing.
        if (mInteractor != null) {
            mInteractor.cleanup();
            mInteractor = null;
        }
        if (mBinderInteractor != null) {
            mBinderInteractor.cleanup();
            mBinderInteractor = null;
        }
    }

    @Override
    public void onViewCreate(CorePagerView view) {
        this.mView = view;
        // Progress is hidden only in the load and retrieval callbacks below.
        this.mView.showProgress();
        // Uses mBinder and mBinderInteractor, so initialize must already have run; the outcome
        // arrives in onBinderLoadSuccess or onBinderLoadFailed.
        if (!TextUtils.isEmpty(mBinder.getObjectId()))
            mBinderInteractor.load(mBinder.getObjectId());
    }

    @Override
    public void onViewDestroy() {
        // Only detaches the view; the interactors stay alive until cleanup, and callbacks that
        // arrive in the meantime skip the view.
        this.mView = null;
    }

    @Override
    public void reload(Interactor.Callback<List<EntityBase>> callback) {
        // Retrieves the entities of the opened folder; the caller decides what to do with them, as
        // onBinderLoadSuccess does.
        mInteractor.retrievePages(mOpenedFolder, callback);
    }

    // BinderInteractor callback
    @Override
    public void onBinderLoadSuccess(boolean cached) {
        // Pages are retrieved only after the binder has loaded, whatever the cached flag says.
        reload(new Interactor.Callback<List<EntityBase>>() {
            @Override
            public void onCompleted(List<EntityBase> response) {
                logger.info("retrievePages - onCompleted called with: response = {}", response);
                if (mView != null) {
                    mView.hideProgress();
                    // The list is set before jumpTo, so the target entity is already among the
                    // view's items when the view scrolls to it.
                    mView.setListItems(response);
                    if (mOpenedPage != null) {
                        // Jump to the page
                        mView.jumpTo(mOpenedPage);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("retrievePages - onError called with: errorCode = {}, message = {}",
                        errorCode, errorMessage);
                // On error the existing list is left unchanged and only the progress indicator is
                // removed.
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        });
    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMsg) {
        logger.error("onBinderLoadFailed called with: errCode = {}, errMsg = {}", errCode, errMsg);
        if (mView != null) {
            mView.hideProgress();
        }
    }

    /**
     * The pager does not react to the remaining binder events.
     */
    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {

    }

    // BinderFileFolderInteractor
    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        // Files and pages use the same view notifications, because the view's notify methods are
        // generic over the item type.
        if (mView != null) {
            mView.notifyItemsCreated(files);
        }
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
        if (mView != null) {
            mView.notifyItemsUpdated(files);
        }
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        if (mView != null) {
            mView.notifyItemsDeleted(files);
        }
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder parent) {
        if (mView != null) {
            mView.notifyItemsOrderUpdated();
        }
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
        if (mView != null) {
            mView.notifyItemsCreated(pages);
        }
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        if (mView != null) {
            mView.notifyItemsUpdated(pages);
        }
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        if (mView != null) {
            mView.notifyItemsDeleted(pages);
        }
    }

    @Override
    public void onBinderPageOrderUpdated() {
        if (mView != null) {
            mView.notifyItemsOrderUpdated();
        }
    }
}
