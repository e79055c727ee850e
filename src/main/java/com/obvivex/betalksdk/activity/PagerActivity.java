/*
 * Subclasses the SDK's pager activity unchanged and exposes it under this package.
 */
package com.obvivex.betalksdk.activity;

public class PagerActivity extends com.belrazo.binder.ui.pageview.PagerActivity {
}
