/*
 * Reuses the binder chooser to pick a forwarding target. Rows show no accessory, and a selection
 * closes the adaptive UI, then passes the binder and this fragment's arguments to the presenter
 * instead of opening another chooser screen.
 */
package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.UIDevice;

/**
 * Fragment for user to select a binder to forward to.
 *
 */
public class ForwardBinderFragment extends SelectBinderFragment {

    public final static String TAG = "forward_binder_fragment";

    @Override
    protected boolean isCellAccessoryVisible() {
        return false;
    }

    @Override
    protected void onBoardSelected(UserBinder board) {
        UIDevice.destroyAdaptiveUI(getActivity());

        if (mPresenter != null) {
            mPresenter.onBoardSelected(board, getArguments());
        }
    }

}
