package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.MvpView;

import org.json.JSONObject;

/**
 * Describes the operations the <code>YourPlanView</code> must support.
 *
 */
public interface YourPlanView extends MvpView {

    /**
     * Receives the plan package. Must be called before the plan-selection methods.
     */
    void setPackInfo(JSONObject pack);

    /**
     * Selects the plan whose caps are shown.
     */
    void showPlanDetail(String orgType);

    void setCurrentPlan(String orgType);
}
