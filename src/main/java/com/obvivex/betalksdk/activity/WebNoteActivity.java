/*
 * Subclasses the SDK's web note activity unchanged and exposes it under this package.
 */
package com.obvivex.betalksdk.activity;

public class WebNoteActivity extends com.belrazo.binder.ui.webnote.WebNoteActivity {
}
