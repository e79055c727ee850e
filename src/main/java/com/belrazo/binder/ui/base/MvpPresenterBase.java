/*
 * Base presenter that holds its view from onViewCreate until onViewDestroy or cleanup. It forwards
 * progress and error calls to the view only while the view is set, so callbacks that arrive after
 * the view is gone do nothing. It also builds interactor callbacks that only hide progress, and on
 * error also show the message.
 */
package com.belrazo.binder.ui.base;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;

import org.slf4j.Logger;

/**
 * A base class for all presenters
 */
public abstract class MvpPresenterBase<T extends MvpView, V> implements MvpPresenter<T, V> {
    protected T mView;
    protected void showProgress() {
        if (mView != null) {
            mView.showProgress();
        }
    }

    protected void hideProgress() {
        if (mView != null) {
            mView.hideProgress();
        }
    }

    protected void showError(String errorMsg) {
        if (mView != null) {
            mView.showError(errorMsg);
        }
    }

    protected void showError(int resId) {
        if (mView != null) {
            // The resource ID is turned into text through ApplicationDelegate before it reaches
            // the view.
            mView.showError(ApplicationDelegate.getString(resId));
        }
    }

    protected <M> Interactor.Callback<M> getCallbackWithHideProgressOnly(final Class<M> type, final Logger logger) {
        return getCallbackWithHideProgressOnly(type, logger, true);
    }

    /**
     * The type parameter only fixes M for the caller. With isOnline false the progress HUD is left
     * alone. With the default of true it is hidden on both success and error. Errors show message
     * either way.
     */
    protected <M> Interactor.Callback<M> getCallbackWithHideProgressOnly(final Class<M> type, final Logger logger, final boolean isOnline) {
        return new Interactor.Callback<M>() {
            @Override
            public void onCompleted(M response) {
                logger.info("onCompleted called with: response = {}", response);
                if (isOnline) {
                    MvpPresenterBase.this.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                if (isOnline) {
                    MvpPresenterBase.this.hideProgress();
                }
                MvpPresenterBase.this.showError(message);
            }
        };
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    @Override
    public void onViewCreate(T view) {
        this.mView = view;
    }

    @Override
    public void cleanup() {
        mView = null;
    }
}
