/*
 * Subclasses MXStackActivity unchanged and makes it available under this package name.
 */
package com.obvivex.betalksdk.activity;

import com.belrazo.binder.ui.common.MXStackActivity;

public class StackActivity extends MXStackActivity {
}
