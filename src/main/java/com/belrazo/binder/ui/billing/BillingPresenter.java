/*
 * Declares the billing presenter's actions and the key strings both sides share. These are the
 * plan names, the package fields, feature flag keys stored as booleans and cap keys stored as
 * numbers.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface BillingPresenter extends MvpPresenter<BillingView, Void> {
    String KEY_PLAN_LIMIT_START_DATE = "plan_limit_start_date";
    String KEY_PLAN_INDIVIDUAL = "individual";
    String KEY_PLAN_BUSINESS = "business";
    String KEY_PLAN_BUSINESS_PRO = "business-pro";
    String KEY_PLAN = "plan";
    String KEY_NAME = "name";
    String KEY_FEATURE = "feature";
    String KEY_PLAN_CAP = "plan_cap";

    /**
     * Feature flags read from a plan's feature object; each one is also the key of a preference
     * row.
     */
    String KEY_ADMIN_CONSOLE = "admin_console";
    String KEY_KICK_USER = "kick_user";
    String KEY_CSV_IMPORT_USER = "csv_import_user";
    String KEY_TRANSFER_BOARD_OWNERSHIP = "transfer_board_ownership";
    String KEY_DELETE_USER = "delete_user";
    String KEY_BRANDING = "branding";
    String KEY_USAGE_STATISTICS = "usage_statistics";
    String KEY_BIZ_DIR = "biz_dir";
    String KEY_PRIORITY_SUPPORT = "priority_support";
    String KEY_DOMAIN_SSO = "domain_sso";
    String KEY_LDAP_DIR = "ldap_dir";
    String KEY_IDENTITY_MANAGEMENT = "identity_management";

    /**
     * Numeric caps read from plan_cap; the fragment displays 0 as Unlimited.
     */
    String KEY_BOARD_HISTORY_MAX = "board_history_max";
    String KEY_USER_INTEGRATIONS_MAX = "user_integrations_max";
    String KEY_CLIENT_MAX_BODY_SIZE = "client_max_body_size";
    String KEY_SESSION_USERS_MAX = "session_users_max";
    String KEY_MEET_DURATION_MAX = "meet_duration_max";

    /**
     * Receives the plan code picked on the screen and may answer with setUpgrade or setMoreInfo.
     */
    void onPlanChanged(String planCode);

    void isEmailVerified();

    void sendMoreInfo();
}
