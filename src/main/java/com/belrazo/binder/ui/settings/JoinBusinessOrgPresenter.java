/*
 * Presenter contract for accepting or declining an organization invitation identified by org id.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The MVP presenter for JoinBusinessOrgFragment
 */
public interface JoinBusinessOrgPresenter extends MvpPresenter<JoinBusinessOrgView, Void> {

    void joinNow(String orgId);

    void decline(String orgId);
}
