package com.belrazo.binder.ui.settings;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.UIDevice;

/**
 * Hosts the invitation to join an organization, which the user accepts or declines.
 */
public class JoinBusinessOrgActivity extends MXStackActivity {
    /**
     * Keys for the organization's id and name in the arguments given to JoinBusinessOrgFragment.
     */
    public static final String ARG_ORG_ID = "org_id";
    public static final String ARG_ORG_NAME = "org_name";

    /**
     * Opens the invitation to join the given organization.
     */
    public static void open(Context context, String orgId, String orgName) {
        Bundle args = new Bundle();
        args.putString(ARG_ORG_ID, orgId);
        args.putString(ARG_ORG_NAME, orgName);
        UIDevice.showAdaptiveUI(context, JoinBusinessOrgActivity.class, JoinBusinessOrgFragment.class, args);
    }
}
