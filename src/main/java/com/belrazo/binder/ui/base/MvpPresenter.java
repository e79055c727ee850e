package com.belrazo.binder.ui.base;

/**
 * A presenter for a view of type T, initialized with data of type V.
 */
public interface MvpPresenter<T extends MvpView, V> {
    /**
     * Called once, before any view is attached.
     */
    void initialize(V data);

    /**
     * Attaches the view. onViewDestroy is its counterpart.
     */
    void onViewCreate(T view);

    void onViewDestroy();

    /**
     * Releases what initialize acquired; the presenter is not used after this.
     */
    void cleanup();
}
