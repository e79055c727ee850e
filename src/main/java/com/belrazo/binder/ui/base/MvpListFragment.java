package com.belrazo.binder.ui.base;

/**
 * A list fragment driven by a presenter, which the subclass creates and initializes.
 */
public abstract class MvpListFragment<P extends MvpPresenter> extends MXListFragment {
    protected P mPresenter;

    @Override
    public void onDestroyView() {
        // Same order as MvpFragment: the presenter drops the view first and is cleaned up after
        // super.onDestroy.
        MvpFragment.viewDestroyed(mPresenter);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MvpFragment.destroyed(mPresenter);
    }
}
