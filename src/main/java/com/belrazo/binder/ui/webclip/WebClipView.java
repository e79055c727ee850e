package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The web clip screen, as its presenter sees it: progress and errors only.
 */
public interface WebClipView extends MvpView {
}
