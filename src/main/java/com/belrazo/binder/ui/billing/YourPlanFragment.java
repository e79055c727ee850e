/*
 * Shows the user's billing plan as a radio choice of three plans plus progress rows for each plan
 * limit, loading the plan data through YourPlanPresenter. After the view is created the presenter
 * fetches the plan package and calls back setPackInfo, then showPlanDetail and setCurrentPlan.
 * setPackInfo fills the plans map. Checking a radio makes onCheckedChanged copy that plan's cap
 * values into the private "billing_preferences" store. Each changed key then comes back through
 * onSharedPreferenceChanged, which redraws the matching progress row. The store is wiped in
 * onDestroy.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.isdk.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Your Plan
 */
public class YourPlanFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, SimpleBarConfigurationFactory, YourPlanView {
    /**
     * Created in onCreate and set to null in onDestroy, so every use checks for null first.
     */
    private YourPlanPresenter presenter;
    private SharedPreferences preferences;

    /**
     * Plan JSON objects keyed by their "name" field (such as "individual", "business" or
     * "business-pro"), filled only by setPackInfo.
     */
    private Map<String, JSONObject> plans;
    /**
     * Set alongside the radio choice in onCheckedChanged.
     */
    private String selectedOrgType;

    @Override
    public void onCreate(@Nullable Bundle icicle) {
        // PreferenceFragmentCompat runs onCreatePreferences inside super.onCreate, so the "pack"
        // preference already exists when it is looked up below.
        super.onCreate(icicle);

        //本地也保存一份数据，select plan之后存入新的值。用来和plan进行 compare
        PackPreference prefPack = (PackPreference) super.getPreferenceScreen()
                .findPreference("pack");
        if (prefPack != null) {
            prefPack.setOnCheckedChangeListener(this);
        }

        plans = new HashMap<>();
        // The caps are written and read through this named, private store rather than the default
        // preferences file, and onDestroy clears it.
        super.getPreferenceManager().setSharedPreferencesName("billing_preferences");
        super.getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        preferences = super.getPreferenceManager().getSharedPreferences();
        // Registered before any plan is checked, so every cap written by onCheckedChanged reaches
        // onSharedPreferenceChanged.
        preferences.registerOnSharedPreferenceChangeListener(this);

        presenter = new YourPlanPresenterImpl();
        // The presenter takes a Void parameter, so null is the only argument; the network fetch
        // starts later, in onViewCreated.
        presenter.initialize(null);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.addPreferencesFromResource(R.xml.pref_your_plan);

        PackPreference prefPack = (PackPreference) super.getPreferenceScreen()
                .findPreference("pack");
        // Not null-checked here, so the XML resource must define a PackPreference with key "pack".
        prefPack.setNeedHideView(true);

        PreferenceCategory prefMeetCategory = (PreferenceCategory) super.getPreferenceScreen()
                .findPreference("meet_category");
        if (prefMeetCategory != null) {
            // The category title from the XML is passed through the org branding lookup before it
            // is shown.
            prefMeetCategory.setTitle(OrgBranding.getInstance()
                    .getBrandingString(prefMeetCategory.getTitle().toString()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must contain btn_compare_plan, or the next line throws.
        View linkPlanComparison = view.findViewById(R.id.btn_compare_plan);
        linkPlanComparison.setOnClickListener(this);

        if (presenter != null) {
            // Attaching the view starts the plan fetch, so the plan callbacks can only arrive
            // after this point.
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detached before the view goes away; the presenter drops late fetch responses once
            // its view is null.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Clears every stored cap, so a new instance starts with an empty store. commit writes
            // synchronously before the listener is removed.
            editor.clear();
            editor.commit();

            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        JSONObject objPlanCap = null;
        if (checkedId == R.id.radio_single) {
            JSONObject plan = plans.get(YourPlanPresenter.KEY_PLAN_INDIVIDUAL);
            if (plan != null) {
                objPlanCap = plan.optJSONObject(YourPlanPresenter.KEY_PLAN_CAP);
            }
            selectedOrgType = "belrazo-business-single";
        } else if (checkedId == R.id.radio_standard) {
            JSONObject plan = plans.get(YourPlanPresenter.KEY_PLAN_BUSINESS);
            if (plan != null) {
                objPlanCap = plan.optJSONObject(YourPlanPresenter.KEY_PLAN_CAP);
            }
            selectedOrgType = "belrazo-business-free";
        } else if (checkedId == R.id.radio_premium) {
            JSONObject plan = plans.get(YourPlanPresenter.KEY_PLAN_BUSINESS_PRO);
            if (plan != null) {
                objPlanCap = plan.optJSONObject(YourPlanPresenter.KEY_PLAN_CAP);
            }
            selectedOrgType = "belrazo-business-pro-monthly";
        }

        // A single commit writes all five caps. The platform notifies the listener only for keys
        // whose stored value actually changed, so re-selecting a plan with equal caps redraws
        // nothing.
        SharedPreferences.Editor editor = preferences.edit();
        if (objPlanCap != null) {
            editor.putLong(YourPlanPresenter.KEY_BOARD_HISTORY_MAX,
                    objPlanCap.optLong(YourPlanPresenter.KEY_BOARD_HISTORY_MAX));
            editor.putInt(YourPlanPresenter.KEY_USER_INTEGRATIONS_MAX,
                    objPlanCap.optInt(YourPlanPresenter.KEY_USER_INTEGRATIONS_MAX));
            editor.putLong(YourPlanPresenter.KEY_CLIENT_MAX_BODY_SIZE,
                    objPlanCap.optLong(YourPlanPresenter.KEY_CLIENT_MAX_BODY_SIZE));
            editor.putInt(YourPlanPresenter.KEY_SESSION_USERS_MAX,
                    objPlanCap.optInt(YourPlanPresenter.KEY_SESSION_USERS_MAX));
            editor.putLong(YourPlanPresenter.KEY_MEET_DURATION_MAX,
                    objPlanCap.optLong(YourPlanPresenter.KEY_MEET_DURATION_MAX));
        }
        editor.commit();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (YourPlanPresenter.KEY_BOARD_HISTORY_MAX.equals(key)) {
            // stored in milliseconds, shown in days
            int days = (int) (sharedPreferences.getLong(key, 0) / 86400000L);
            ProgressPreference preference = (ProgressPreference) super.findPreference(key);
            if (preference != null) {
                if (days == 0) {
                    preference.setProgress(0, 0);
                    preference.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    preference.setProgress(days, 900);
                    preference.setSummary(String.valueOf(days));
                }

                preference.setUnitText(R.string.Days);
            }
        } else if (YourPlanPresenter.KEY_USER_INTEGRATIONS_MAX.equals(key)) {
            int integrations = sharedPreferences.getInt(key, 0);
            ProgressPreference preference = (ProgressPreference) super.findPreference(key);
            if (preference != null) {
                if (integrations == 0) {
                    preference.setProgress(0, 0);
                    preference.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    // Integrations are drawn against a fixed scale of 10, for example 5 gives a
                    // half-full bar.
                    preference.setProgress(integrations, 10);
                    preference.setSummary(String.valueOf(integrations));
                }

                // Passes 0 instead of a string resource id, unlike the other rows.
                preference.setUnitText(0);
            }
        } else if (YourPlanPresenter.KEY_CLIENT_MAX_BODY_SIZE.equals(key)) {
            long bytes = sharedPreferences.getLong(key, 0);
            ProgressPreference preference = (ProgressPreference) super.findPreference(key);
            if (preference != null) {
                if (bytes == 0) {
                    preference.setProgress(0, 0);
                    preference.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    // Integer division, so for example 104857600 bytes gives 100 MB, and anything
                    // under 1 MB shows as 0.
                    long mb = bytes / 1024 / 1024;

                    // The bar is scaled against the business-pro plan's byte cap. Progress and
                    // summary are set only when that plan and its cap are present; the unit text
                    // is set either way.
                    JSONObject plan = plans.get(YourPlanPresenter.KEY_PLAN_BUSINESS_PRO);
                    if (plan != null) {
                        JSONObject planCap = plan.optJSONObject(YourPlanPresenter.KEY_PLAN_CAP);
                        if (planCap != null) {
                            long maxValue =
                                    planCap.optLong(YourPlanPresenter.KEY_CLIENT_MAX_BODY_SIZE);
                            preference.setProgress(bytes, maxValue);
                            preference.setSummary(String.valueOf(mb));
                        }
                    }
                }

                preference.setUnitText(R.string.MB);
            }
        } else if (YourPlanPresenter.KEY_SESSION_USERS_MAX.equals(key)) {
            ProgressPreference preference = (ProgressPreference) super.findPreference(key);
            if (preference != null) {
                int value = sharedPreferences.getInt(key, 0);
                if (value == 0) {
                    preference.setProgress(0, 0);
                    preference.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    // TODO 这里如果取不到数据，则拿不到最大值
                    JSONObject plan = plans.get(YourPlanPresenter.KEY_PLAN_BUSINESS_PRO);
                    if (plan != null) {
                        JSONObject planCap = plan.optJSONObject(YourPlanPresenter.KEY_PLAN_CAP);
                        if (planCap != null) {
                            int maxValue = planCap.optInt(YourPlanPresenter.KEY_SESSION_USERS_MAX);
                            preference.setProgress(value, maxValue);
                            preference.setSummary(String.valueOf(value));
                        }
                    }
                }
            }
        } else if (YourPlanPresenter.KEY_MEET_DURATION_MAX.equals(key)) {
            ProgressPreference preference = (ProgressPreference) super.findPreference(key);
            if (preference != null) {
                long value = sharedPreferences.getLong(key, 0);
                if (value == 0L) {
                    preference.setProgress(0, 0);
                    preference.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    // stored in milliseconds, shown in minutes
                    preference.setProgress(value / 60000L, 90);
                    preference.setSummary(String.valueOf(value / 60000L));
                }
            }
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        // Title bar with no left button and a right text button; its taps are handled by onClick
        // when they reach this listener.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.your_plan);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.get_started);
            }
        };
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        // The right text button only closes the adaptive UI. The compare link first opens the
        // billing screen, then closes it.
        if (resId == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (resId == R.id.btn_compare_plan) {
            Navigator.navigateToBilling(getActivity());
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void setPackInfo(JSONObject pack) {
        // Walks the "plan" array and indexes each entry by its "name". Entries with an empty name
        // are skipped, and a later entry with the same name replaces an earlier one. The map is
        // never cleared, so repeated calls merge.
        JSONArray plan = pack.optJSONArray(YourPlanPresenter.KEY_PLAN);
        if (plan != null) {
            for (int i = 0; i < plan.length(); i++) {
                JSONObject jsonPack = plan.optJSONObject(i);
                String name = jsonPack.optString(YourPlanPresenter.KEY_NAME);
                if (!TextUtils.isEmpty(name)) {
                    plans.put(name, jsonPack);
                }
            }
        }
    }

    @Override
    public void showPlanDetail(String orgType) {
        // Maps the org type onto a radio. Any value other than the single or free types, null
        // included, selects the premium radio.
        PackPreference prefPack = (PackPreference) super.getPreferenceScreen()
                .findPreference("pack");
        if (prefPack != null) {
            if ("belrazo-business-single".equals(orgType)) {
                prefPack.check(R.id.radio_single);
            } else if ("belrazo-business-free".equals(orgType)) {
                prefPack.check(R.id.radio_standard);
            } else {
                prefPack.check(R.id.radio_premium);
            }
        }
    }

    @Override
    public void setCurrentPlan(String orgType) {
        // Fills the same format string with the display name of the current plan. As in
        // showPlanDetail, any unmatched org type falls to the pro name.
        PackPreference prefPack = (PackPreference) super.getPreferenceScreen()
                .findPreference("pack");
        if (prefPack != null) {
            if ("belrazo-business-single".equals(orgType)) {
                prefPack.setPlanType(ApplicationDelegate.getString(R.string.your_plan_c176779308026d61088fc8ecd5038fee, ApplicationDelegate.getString(R.string.individual_free)));
            } else if ("belrazo-business-free".equals(orgType)) {
                prefPack.setPlanType(ApplicationDelegate.getString(R.string.your_plan_c176779308026d61088fc8ecd5038fee, ApplicationDelegate.getString(R.string.business_free)));
            } else {
                prefPack.setPlanType(ApplicationDelegate.getString(R.string.your_plan_c176779308026d61088fc8ecd5038fee, ApplicationDelegate.getString(R.string.business_pro)));
            }
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String s) {

    }
}
