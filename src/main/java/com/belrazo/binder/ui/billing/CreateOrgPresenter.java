/*
 * Contract for the presenter that drives a CreateOrgView and takes no initialization argument.
 */
package com.belrazo.binder.ui.billing;

import android.support.annotation.NonNull;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface CreateOrgPresenter extends MvpPresenter<CreateOrgView, Void> {

    void createOrg(@NonNull String orgName, List<ContactInfo<?>> members);

}
