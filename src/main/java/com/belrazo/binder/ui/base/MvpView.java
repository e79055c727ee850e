package com.belrazo.binder.ui.base;

/**
 * A view driven by a presenter: progress and error feedback that every screen shows.
 */
public interface MvpView {
    /**
     * Pairs with hideProgress, which ends the feedback on success or failure.
     */
    void showProgress();

    void hideProgress();

    void showError(String errorMsg);
}
