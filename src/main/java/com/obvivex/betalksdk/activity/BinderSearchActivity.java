/*
 * Subclasses the SDK's binder search activity unchanged and exposes it under this package.
 */
package com.obvivex.betalksdk.activity;

public class BinderSearchActivity extends com.belrazo.binder.ui.search.binder.BinderSearchActivity {
}
