/*
 * Lists the calls the billing presenter makes on its screen: plan data, plan selection, button
 * mode, the email check result and the outcome of the info request.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.MvpView;

import org.json.JSONObject;

public interface BillingView extends MvpView {
    void hideCreateButton();

    void setPackInfo(JSONObject pack);

    void showPlanDetail(String planType);

    void setCurrentPlan(String planType);

    void setUpgrade();

    void setMoreInfo();

    void isEmailVerified(boolean verified);

    void onSendBusinessProInfoSuccess();

    void onSendBusinessProInfoFailed();
}
