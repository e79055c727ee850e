/*
 * Screen side of organization creation: it receives picked invitees and closes when the work is
 * done.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface CreateOrgView extends MvpView {

    void setListItems(List<ContactInfo<?>> list);

    void onClose();
}
