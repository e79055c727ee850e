/*
 * Shows the billing plans as a preference screen. The presenter fetches the plan package and
 * passes it to setPackInfo, which indexes each plan by name, then asks this fragment to check the
 * radio for the user's current plan. Checking a plan radio copies that plan's feature flags and
 * numeric caps into a private SharedPreferences file, and this fragment's change listener on that
 * file redraws the matching feature icon or cap progress bar. The single create button switches
 * role through its tag, set by setUpgrade or setMoreInfo, and a click routes to the email check or
 * the more-info request. The presenter lives from onCreate to onDestroy, while its view link spans
 * onViewCreated to onDestroyView.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.isdk.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, SimpleBarConfigurationFactory, BillingView {
    /**
     * super.onCreate has already run onCreatePreferences, so the pack row exists here. The method
     * then opens the billing_preferences store, listens to it and creates the presenter; the
     * presenter's link to this view waits for onViewCreated.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackPreference prefPack = (PackPreference) super.getPreferenceScreen().findPreference("pack");
        if (prefPack != null) {
            prefPack.setOnCheckedChangeListener(this);
        }
        // Filled only by setPackInfo, so a radio change before the package arrives finds no plan
        // and writes no values.
        plans = new HashMap<>();
        super.getPreferenceManager().setSharedPreferencesName("billing_preferences");
        super.getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        preferences = super.getPreferenceManager().getSharedPreferences();
        // The listener must be registered before any radio change, because the rows are redrawn
        // only through the store's change callbacks.
        preferences.registerOnSharedPreferenceChangeListener(this);
        presenter = new BillingPresenterImpl();
        presenter.initialize(null);
    }

    /**
     * Loads the rows from pref_pack_info and replaces the meeting category title with the branding
     * string looked up by that title's text.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.addPreferencesFromResource(R.xml.pref_pack_info);
        PreferenceCategory prefMeetOptions = (PreferenceCategory) super.getPreferenceScreen().findPreference("meet_category");
        if (prefMeetOptions != null) {
            prefMeetOptions.setTitle(OrgBranding.getInstance().getBrandingString(prefMeetOptions.getTitle().toString()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The create button belongs to the inflated view, so it is wired here. presenter.onViewCreate
     * then starts the plan fetch, whose results come back to this view.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        upgradeButton = (Button) view.findViewById(R.id.btn_create);
        upgradeButton.setOnClickListener(this);
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * Drops the presenter's view link before the views go away, so later fetch callbacks hit the
     * presenter's null checks instead of dead views.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Setting the presenter to null is what the click and radio handlers check. Clearing and
     * committing the store means a new instance starts without the feature and cap values written
     * here.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onDestroy();
    }

    /**
     * Maps the checked radio to a plan name and a plan code. radio_single reads plan "individual"
     * with code belrazo-business-single, radio_standard reads "business" with
     * belrazo-business-free, and radio_premium reads "business-pro" with
     * belrazo-business-pro-monthly. An unknown id writes nothing and keeps the previous code.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        JSONObject feature = null;
        JSONObject planCap = null;
        if (checkedId == R.id.radio_single) {
            JSONObject plan = plans.get("individual");
            if (plan != null) {
                feature = plan.optJSONObject("feature");
                planCap = plan.optJSONObject("plan_cap");
            }
            this.selectedPlanCode = "belrazo-business-single";
        } else if (checkedId == R.id.radio_standard) {
            JSONObject plan = plans.get("business");
            if (plan != null) {
                feature = plan.optJSONObject("feature");
                planCap = plan.optJSONObject("plan_cap");
            }
            this.selectedPlanCode = "belrazo-business-free";
        } else if (checkedId == R.id.radio_premium) {
            JSONObject plan = plans.get("business-pro");
            if (plan != null) {
                feature = plan.optJSONObject("feature");
                planCap = plan.optJSONObject("plan_cap");
            }
            this.selectedPlanCode = "belrazo-business-pro-monthly";
        }

        // Writing the values triggers onSharedPreferenceChanged, which refreshes the rows
        SharedPreferences.Editor editor = preferences.edit();
        // A flag missing from the feature object is stored as false, which the listener draws as
        // the disabled icon.
        if (feature != null) {
            editor.putBoolean("admin_console", feature.optBoolean("admin_console"));
            editor.putBoolean("kick_user", feature.optBoolean("kick_user"));
            editor.putBoolean("csv_import_user", feature.optBoolean("csv_import_user"));
            editor.putBoolean("transfer_board_ownership", feature.optBoolean("transfer_board_ownership"));
            editor.putBoolean("delete_user", feature.optBoolean("delete_user"));
            editor.putBoolean("branding", feature.optBoolean("branding"));
            editor.putBoolean("usage_statistics", feature.optBoolean("usage_statistics"));
            editor.putBoolean("biz_dir", feature.optBoolean("biz_dir"));
            editor.putBoolean("priority_support", feature.optBoolean("priority_support"));
            editor.putBoolean("domain_sso", feature.optBoolean("domain_sso"));
            editor.putBoolean("ldap_dir", feature.optBoolean("ldap_dir"));
            editor.putBoolean("identity_management", feature.optBoolean("identity_management"));
        }
        // A cap missing from plan_cap is stored as 0, which the listener shows as Unlimited with
        // an empty bar.
        if (planCap != null) {
            editor.putLong("board_history_max", planCap.optLong("board_history_max"));
            editor.putInt("user_integrations_max", planCap.optInt("user_integrations_max"));
            editor.putLong("client_max_body_size", planCap.optLong("client_max_body_size"));
            editor.putInt("session_users_max", planCap.optInt("session_users_max"));
            editor.putLong("meet_duration_max", planCap.optLong("meet_duration_max"));
        }
        editor.commit();

        // The button is hidden on every change and shown again only if the presenter calls
        // setUpgrade or setMoreInfo for the new code.
        if (upgradeButton != null) upgradeButton.setVisibility(View.GONE);
        if (presenter != null) {
            presenter.onPlanChanged(selectedPlanCode);
        }
    }

    /**
     * Redraws only the row named by the changed key. Feature keys swap between an enabled drawable
     * and its _disable counterpart. Cap keys set a progress bar and summary, and a stored 0 means
     * Unlimited.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (BillingPresenter.KEY_ADMIN_CONSOLE.equals(key)) {
            boolean adminConsole = sharedPreferences.getBoolean(key, false);
            this.setPreferenceIcon(key, adminConsole ? R.drawable.billing_admin_console : R.drawable.billing_admin_console_disable);
        } else if (BillingPresenter.KEY_BIZ_DIR.equals(key)) {
            boolean bizDir = sharedPreferences.getBoolean(key, false);
            this.setPreferenceIcon(key, bizDir ? R.drawable.billing_business_directory : R.drawable.billing_business_directory_disable);
        } else if (BillingPresenter.KEY_PRIORITY_SUPPORT.equals(key)) {
            boolean support = sharedPreferences.getBoolean(key, false);
            this.setPreferenceIcon(key, support ? R.drawable.billing_priority_support : R.drawable.billing_priority_support_disable);
        } else if (BillingPresenter.KEY_BRANDING.equals(key)) {
            boolean branding = sharedPreferences.getBoolean(key, false);
            this.setPreferenceIcon(key, branding ? R.drawable.billing_branding : R.drawable.billing_branding_disable);
        } else if (BillingPresenter.KEY_USAGE_STATISTICS.equals(key)) {
            boolean usageStatistics = sharedPreferences.getBoolean(key, false);
            this.setPreferenceIcon(key, usageStatistics ? R.drawable.billing_usage_statistic : R.drawable.billing_usage_statistic_disable);
        } else if (BillingPresenter.KEY_CSV_IMPORT_USER.equals(key)) {
            boolean support = sharedPreferences.getBoolean(key, false);
            this.setPreferenceIcon(key, support ? R.drawable.billing_csv_user_import : R.drawable.billing_csv_user_import_disable);
        } else if (BillingPresenter.KEY_TRANSFER_BOARD_OWNERSHIP.equals(key)) {
            boolean support = sharedPreferences.getBoolean(key, false);
            this.setPreferenceIcon(key, support ? R.drawable.billing_transfer_binder_ownership : R.drawable.billing_transfer_binder_ownership_disable);
        } else if (BillingPresenter.KEY_DELETE_USER.equals(key)) {
            boolean support = sharedPreferences.getBoolean(key, false);
            this.setPreferenceIcon(key, support ? R.drawable.billing_delete_user : R.drawable.billing_delete_user_disable);
        } else if (BillingPresenter.KEY_DOMAIN_SSO.equals(key)) {
            boolean sso = sharedPreferences.getBoolean(key, false);
            this.setPreferenceIcon(key, sso ? R.drawable.billing_sso : R.drawable.billing_sso_disable);
        } else if (BillingPresenter.KEY_IDENTITY_MANAGEMENT.equals(key)) {
            boolean im = sharedPreferences.getBoolean(key, false);
            this.setPreferenceIcon(key, im ? R.drawable.billing_identity_management : R.drawable.billing_identity_management_disable);
        } else if (BillingPresenter.KEY_KICK_USER.equals(key)) {
            boolean kick = sharedPreferences.getBoolean(key, false);
            this.setPreferenceIcon(key, kick ? R.drawable.billing_kick_user_out : R.drawable.billing_kick_user_out_disable);
        } else if (BillingPresenter.KEY_LDAP_DIR.equals(key)) {
            boolean ldap = sharedPreferences.getBoolean(key, false);
            this.setPreferenceIcon(key, ldap ? R.drawable.billing_ldap : R.drawable.billing_ldap_disable);
        } else if (BillingPresenter.KEY_BOARD_HISTORY_MAX.equals(key)) {
            // The value is stored in milliseconds and divided by 86,400,000 per day, with
            // truncation. For example, 7,776,000,000 gives 90 days, shown against a fixed 900.
            // Anything under one day truncates to 0 and shows Unlimited.
            int days = (int) (sharedPreferences.getLong(key, 0) / (1000L * 60 * 60 * 24));
            ProgressPreference prefBoardHistoryMax = (ProgressPreference) super.findPreference(key);
            if (prefBoardHistoryMax != null) {
                if (days == 0) {
                    prefBoardHistoryMax.setProgress(0, 0);
                    prefBoardHistoryMax.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    prefBoardHistoryMax.setProgress(days, 900);
                    prefBoardHistoryMax.setSummary(String.valueOf(days));
                }
                prefBoardHistoryMax.setUnitText(R.string.Days);
            }
        } else if (BillingPresenter.KEY_USER_INTEGRATIONS_MAX.equals(key)) {
            // Shown as a raw count against a fixed 10.
            int userIntegrations = sharedPreferences.getInt(key, 0);
            ProgressPreference prefUserIntegrationsMax = (ProgressPreference) super.findPreference(key);
            if (prefUserIntegrationsMax != null) {
                if (userIntegrations == 0) {
                    prefUserIntegrationsMax.setProgress(0, 0);
                    prefUserIntegrationsMax.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    prefUserIntegrationsMax.setProgress(userIntegrations, 10);
                    prefUserIntegrationsMax.setSummary(String.valueOf(userIntegrations));
                }
                prefUserIntegrationsMax.setUnitText(0);
            }
        } else if (BillingPresenter.KEY_CLIENT_MAX_BODY_SIZE.equals(key)) {
            // The value is stored in bytes, and the summary shows whole megabytes, so 104,857,600
            // gives 100. The bar compares the raw bytes with the business-pro plan's cap for the
            // same key. Without a business-pro plan, the bar and summary keep their previous
            // values.
            long point = sharedPreferences.getLong(key, 0);
            ProgressPreference prefClientMaxBodySize = (ProgressPreference) super.findPreference(key);
            if (prefClientMaxBodySize != null) {
                if (point == 0) {
                    prefClientMaxBodySize.setProgress(0, 0);
                    prefClientMaxBodySize.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    long sizeInMb = point / (1024 * 1024);
                    JSONObject plan = plans.get(BillingPresenter.KEY_PLAN_BUSINESS_PRO);
                    if (plan != null) {
                        long total = plan.optJSONObject(BillingPresenter.KEY_PLAN_CAP).optLong(BillingPresenter.KEY_CLIENT_MAX_BODY_SIZE);
                        prefClientMaxBodySize.setProgress(point, total);
                        prefClientMaxBodySize.setSummary(String.valueOf(sizeInMb));
                    }
                }
                prefClientMaxBodySize.setUnitText(R.string.MB);
            }
        } else if (BillingPresenter.KEY_SESSION_USERS_MAX.equals(key)) {
            // The bar compares the count with the business-pro plan's session_users_max, so
            // picking business-pro fills it completely. With no such plan or plan_cap, the row
            // keeps its previous bar and summary.
            ProgressPreference prefSessionUsersMax = (ProgressPreference) super.findPreference(key);
            if (prefSessionUsersMax != null) {
                int point = sharedPreferences.getInt(key, 0);
                if (point == 0) {
                    prefSessionUsersMax.setProgress(0, 0);
                    prefSessionUsersMax.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    JSONObject plan = plans.get(BillingPresenter.KEY_PLAN_BUSINESS_PRO);
                    if (plan != null) {
                        JSONObject planCap = plan.optJSONObject(BillingPresenter.KEY_PLAN_CAP);
                        if (planCap != null) {
                            int total = planCap.optInt(BillingPresenter.KEY_SESSION_USERS_MAX);
                            prefSessionUsersMax.setProgress(point, total);
                            prefSessionUsersMax.setSummary(String.valueOf(point));
                        }
                    }
                }
            }
        } else if (BillingPresenter.KEY_MEET_DURATION_MAX.equals(key)) {
            ProgressPreference prefMeetDurationMax = (ProgressPreference) super.findPreference(key);
            if (prefMeetDurationMax != null) {
                long point = sharedPreferences.getLong(key, 0);//In ms
                if (point == 0) {
                    prefMeetDurationMax.setProgress(0, 0);
                    prefMeetDurationMax.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    // Whole minutes come from dividing by 60,000, so 3,600,000 gives 60, shown
                    // against a fixed 90.
                    prefMeetDurationMax.setProgress(point / (60 * 1000), 90);
                    prefMeetDurationMax.setSummary(String.valueOf(point / (60 * 1000)));
                }
            }
        }
    }

    /**
     * Titles the bar with your_plan, hides the left button and shows Close on the right.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean contextChanged) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.your_plan);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    /**
     * btn_right_text closes the adaptive UI. btn_create acts on the tag last set by setUpgrade or
     * setMoreInfo, and does nothing when no tag is set or the presenter is gone.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_create) {
            String action = (String) upgradeButton.getTag();
            if (presenter != null) {
                if ("action_upgrade".equals(action)) {
                    verifyEmail();
                } else if ("action_more_info".equals(action)) {
                    presenter.sendMoreInfo();
                }
            }
        }
    }

    /**
     * Indexes each plan object by its name, skipping unnamed plans; a repeated name keeps the
     * later plan. Entries from an earlier package stay in the map unless a plan with the same name
     * replaces them. The local array shadows the field, hence this.plans for the map. A missing
     * plan_limit_start_date is stored as 0.
     */
    @Override
    public void setPackInfo(JSONObject pack) {
        JSONArray plans = pack.optJSONArray("plan");
        if (plans != null) {
            for (int i = 0; i < plans.length(); i++) {
                JSONObject plan = plans.optJSONObject(i);
                String name = plan.optString("name");
                if (!TextUtils.isEmpty(name)) {
                    this.plans.put(name, plan);
                }
            }
        }
        planLimitStartDate = pack.optLong("plan_limit_start_date");
    }

    /**
     * Checks the radio for the given org type; any other type, including null, selects premium.
     */
    @Override
    public void showPlanDetail(String orgType) {
        PackPreference prefPack = (PackPreference) super.getPreferenceScreen().findPreference("pack");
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

    /**
     * Sets the plan label with the same three-way mapping as showPlanDetail. The limit date is
     * formatted by DateUtils as epoch milliseconds, with date and year, and is shown only when
     * setPackInfo stored a nonzero value.
     */
    @Override
    public void setCurrentPlan(String orgType) {
        PackPreference prefPack = (PackPreference) super.getPreferenceScreen().findPreference("pack");
        if (prefPack != null) {
            if ("belrazo-business-single".equals(orgType)) {
                prefPack.setPlanType(ApplicationDelegate.getString(R.string.your_plan_c176779308026d61088fc8ecd5038fee, ApplicationDelegate.getString(R.string.individual_free)));
            } else if ("belrazo-business-free".equals(orgType)) {
                prefPack.setPlanType(ApplicationDelegate.getString(R.string.your_plan_c176779308026d61088fc8ecd5038fee, ApplicationDelegate.getString(R.string.business_free)));
            } else {
                prefPack.setPlanType(ApplicationDelegate.getString(R.string.your_plan_c176779308026d61088fc8ecd5038fee, ApplicationDelegate.getString(R.string.business_pro)));
            }
            if (planLimitStartDate != 0) {
                prefPack.setPlanLimit(ApplicationDelegate.getString(R.string.the_plan_limitations_will_be_enforced_from, DateUtils.formatDateTime(this.getContext(), this.planLimitStartDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)));
            } else {
                prefPack.setPlanLimit(null);
            }
        }
    }

    /**
     * Tags the button so that onClick routes it to the email check.
     */
    @Override
    public void setUpgrade() {
        if (upgradeButton != null) {
            upgradeButton.setText(R.string.Upgrade);
            upgradeButton.setTag("action_upgrade");
            upgradeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tags the button so that onClick sends the business-pro info request.
     */
    @Override
    public void setMoreInfo() {
        if (upgradeButton != null) {
            upgradeButton.setText(R.string.more_info);
            upgradeButton.setTag("action_more_info");
            upgradeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the result of the presenter's email check: a verified user goes on to
     * CreateOrgFragment, and others get an alert.
     */
    @Override
    public void isEmailVerified(boolean verified) {
        if (verified) {
            UIDevice.pushFragment(getActivity(), CreateOrgFragment.class, null, false);
        } else {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), getString(R.string.oops_you_dont_have_privilege_to_create_business_org_since_you_didnt_verify_your_email_please_verify_), null);
        }
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity());
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void showError(String error) {

    }

    /**
     * Does nothing when the screen has no row for the key.
     */
    private void setPreferenceIcon(String key, int resId) {
        Preference pref = super.findPreference(key);
        if (pref != null) {
            pref.setIcon(resId);
        }
    }

    private void verifyEmail() {
        if (presenter != null) {
            presenter.isEmailVerified();
        }
    }

    /**
     * The presenter calls this after each package load.
     */
    @Override
    public void hideCreateButton() {
        if (upgradeButton != null) {
            upgradeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both dialog callbacks are empty, so the dialog only informs the user.
     */
    @Override
    public void onSendBusinessProInfoSuccess() {
        MXAlertDialog.showConfirmDialog(getActivity(), getString(R.string.your_plan), getString(R.string.the_upgrade_information_about_belrazo_business_pro_was_emailed_to_you), R.string.Confirm, new MXAlertDialog.OnConfirmDialogListener() {
            @Override
            public void onConfirmed() {
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    @Override
    public void onSendBusinessProInfoFailed() {

    }

    /**
     * Plan objects by plan name, read when a radio is checked and when the size and session caps
     * are scaled.
     */
    private Map<String, JSONObject> plans;
    /**
     * Epoch milliseconds for the limit notice; 0 hides the notice.
     */
    private long planLimitStartDate;
    private String selectedPlanCode;
    private SharedPreferences preferences;
    /**
     * Its tag holds the pending action string that onClick dispatches on.
     */
    private Button upgradeButton;
    /**
     * Null before onCreate assigns it and after onDestroy; every later use checks for null.
     */
    private BillingPresenter presenter;
}
