package com.belrazo.binder.ui.category;

import com.belrazo.binder.ui.common.MXProgressHUD;

/**
 * Picks the category of a binder; the choice goes back on event 130. It is pushed on the screen
 * that asks (Review, binder settings), so Close, a pick or a new category goes back to that
 * screen, with the creating category's progress taken down as a finished screen takes it.
 */
public class SelectCategoryFragment extends SelectCategoryBaseFragment {

    @Override
    protected void onCancel() {
        // Dismissed before going back, so the progress does not stay over the screen that asked.
        MXProgressHUD.dismiss();
        onBack();
    }
}
