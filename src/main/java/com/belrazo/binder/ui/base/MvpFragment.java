package com.belrazo.binder.ui.base;

/**
 * A fragment driven by a presenter, which the subclass creates and initializes.
 */
public abstract class MvpFragment<P extends MvpPresenter> extends MXFragment {
    protected P mPresenter;

    @Override
    public void onDestroyView() {
        // The presenter lets go of the view before the fragment's view is torn down.
        viewDestroyed(mPresenter);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup comes after super.onDestroy. A presenter that was never created is skipped.
        destroyed(mPresenter);
    }

    /** The fragment's view is gone: the presenter lets go of it (MvpListFragment's too). */
    static void viewDestroyed(MvpPresenter presenter) {
        // A subclass may not have created its presenter, so null is allowed.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
    }

    /** The fragment is gone: the presenter ends its work. */
    static void destroyed(MvpPresenter presenter) {
        if (presenter != null) {
            presenter.cleanup();
        }
    }
}
