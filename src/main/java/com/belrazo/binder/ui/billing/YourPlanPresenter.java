/*
 * Declares the plan presenter contract and the JSON field names used to read the plan package. The
 * five cap keys from board history to meet duration double as SharedPreferences keys and as
 * preference keys in YourPlanFragment. KEY_PLAN_CAP names the object inside each plan entry that
 * holds them.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * A presenter for YourPlanView that takes no initialization parameter.
 */
public interface YourPlanPresenter extends MvpPresenter<YourPlanView, Void> {
    String KEY_NAME = "name";

    /**
     * The array of plan entries in the fetched package; each entry's KEY_NAME value is one of the
     * three plan keys below.
     */
    String KEY_PLAN = "plan";
    String KEY_PLAN_BUSINESS = "business";
    String KEY_PLAN_BUSINESS_PRO = "business-pro";
    String KEY_PLAN_INDIVIDUAL = "individual";
    String KEY_ADMIN_CONSOLE = "admin_console";

    String KEY_FEATURE = "feature";
    String KEY_IDENTITY_MANAGEMENT = "identity_management";
    String KEY_DOMAIN_SSO = "domain_sso";
    String KEY_LDAP_DIR = "ldap_dir";
    String KEY_DELETE_USER = "delete_user";
    String KEY_BRANDING = "branding";
    String KEY_TRANSFER_BOARD_OWNERSHIP = "transfer_board_ownership";
    String KEY_KICK_USER = "kick_user";
    String KEY_PRIORITY_SUPPORT = "priority_support";
    String KEY_CSV_IMPORT_USER = "csv_import_user";
    String KEY_BIZ_DIR = "biz_dir";
    String KEY_USAGE_STATISTICS = "usage_statistics";

    /**
     * Board history and meet duration are read as milliseconds and the body size as bytes.
     */
    String KEY_BOARD_HISTORY_MAX = "board_history_max";
    String KEY_USER_INTEGRATIONS_MAX = "user_integrations_max";
    String KEY_CLIENT_MAX_BODY_SIZE = "client_max_body_size";
    String KEY_SESSION_USERS_MAX = "session_users_max";
    String KEY_MEET_DURATION_MAX = "meet_duration_max";
    String KEY_PLAN_LIMIT_START_DATE = "plan_limit_start_date";
    String KEY_PLAN_CAP = "plan_cap";

}
