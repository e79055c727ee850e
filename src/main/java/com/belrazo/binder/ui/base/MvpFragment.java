package com.belrazo.binder.ui.base;

/**
 * A fragment driven by a presenter, which the subclass creates and initializes.
 */
public abstract class MvpFragment<P extends MvpPresenter> extends MXFragment {
    protected P mPresenter;

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
    }
}
