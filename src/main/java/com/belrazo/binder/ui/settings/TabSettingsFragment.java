/*
 * Settings screen variant that inflates its own navigation bar from a stub, sets its title and
 * hides both side buttons, then hands the view to the parent settings setup.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.ActionBarView;

public class TabSettingsFragment extends SettingsFragment {

    /**
     * Get a new {@link TabSettingsFragment} instance
     */

    public static TabSettingsFragment newInstance() {
        return new TabSettingsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewStub stubNavbar = view.findViewById(R.id.stub_navbar);
        ActionBarView navBar = (ActionBarView)stubNavbar.inflate();
        navBar.setTitle(R.string.Settings);
        navBar.hideLeftButton();
        navBar.hideRightButton();
        // The bar is inflated before the parent's onViewCreated runs, so the stub is already
        // replaced when the shared setup sees the view.
        super.onViewCreated(view, savedInstanceState);
    }

}
