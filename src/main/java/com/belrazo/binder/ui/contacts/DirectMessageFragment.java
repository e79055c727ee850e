package com.belrazo.binder.ui.contacts;

import android.os.Bundle;

import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

/**
 * The timeline's "direct message": the contacts list opened with "start_direct_message", where a
 * tap starts a 1:1 chat. An org member gets the Business Directory row, as on the Contacts tab.
 */
public class DirectMessageFragment extends ContactsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyProfileInteractor interactor = MyProfileInteractorImpl.getInstance();
        // Put before super.onCreate so they are already there when it runs. The fragment must have
        // been given arguments, or getArguments is null here.
        getArguments().putBoolean("is_org_member", interactor.isOrgMember());
        getArguments().putString("org_name", interactor.getOrgName());
        super.onCreate(savedInstanceState);
    }
}
