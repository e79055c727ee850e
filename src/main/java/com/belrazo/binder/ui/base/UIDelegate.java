package com.belrazo.binder.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The UIDelegate interface handles the UI lifecycle of a fragment.
 *
 * The mappings are :
 *<ul>
 *     <li>{@link #onCreate(Fragment, Bundle)} -> {@link Fragment#onCreate(Bundle)}</li>
 *     <li>{@link #onActivityResult(Fragment, int, int, Intent)} -> {@link Fragment#onActivityResult(int, int, Intent)}</li>
 *     <li>{@link #onViewCreated(Fragment, View, Bundle)} -> {@link Fragment#onViewCreated}</li>
 *     <li>{@link #onResume(Fragment)} -> {@link Fragment#onResume()}</li>
 *     <li>{@link #onDestroy(Fragment)} -> {@link Fragment#onDestroy()}</li>
 *</ul>
 */
public interface UIDelegate<T extends MvpPresenter, V extends Fragment> {
    /**
     * Each method is called from the fragment lifecycle method of the same name, with the fragment
     * passed as view.
     */
    void onCreate(final V view, final Bundle savedInstanceState);
    void onActivityResult(final V view, int requestCode, int resultCode, final Intent data);
    void onResume(final V view);
    void onDestroy(final V view);
    void onViewCreated(final V view, final View contentView, final Bundle savedInstanceState);

    /**
     * Gives the delegate the presenter it works with.
     */
    void initialize(T presenter);
}
