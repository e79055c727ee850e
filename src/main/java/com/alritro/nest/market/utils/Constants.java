/*
 * Holds shared string and int constants: action names, intent and bundle keys, paging limits, and
 * the string codes used for app and technology types. Several constants carry the same value as
 * others; for example, APP_TYPE_LIGHT_4 and APP_TYPE_URL_LIGHT are both "4". Callers therefore
 * match on values, not on constant names.
 */
package com.alritro.nest.market.utils;

public class Constants {

    public static final String ACTION_HOME_ADD = "action_home_add";

    public static final String ACTION_HOME_DELETE = "action_home_delete";

    public static final String ACTION_SHOW_DIALOG = "action_show_dialog";

    public static final String ACTION_LIGHT_ADD = "action_light_add";

    /**
     * The value begins with action_reg_ rather than action_light_, so a receiver matching on the
     * string sees it under that prefix; ACTION_LIGHT_DELETE below does the same.
     */
    public static final String ACTION_LIGHT_UNLEGAL = "action_reg_unlegal";

    public static final String ACTION_LIGHT_DELETE = "action_reg_delete";

    public static final String ACTION_APP_IS_OPENED = "action_app_is_opened";

    public static final String ACTION_NEED_UPDATE = "action_need_update";

    public static final String ACTION_SINGLE_NEED_UPDATE = "action_single_need_update";

    public static final String ACTION_REG_ADD = "action_reg_add";

    public static final String UPDATEMESSAGE = "updateMessage";

    public static final String UPDATETITLE = "updateTitle";
    
    public static final String URL = "url";

    public static final int PAGE_COUNT = 10;

    public static final int MAX_COUNT = 1000;


    public static final String APPVERSIONID = "appVersionId";


    public static final String APPKEY = "appkey";


    public static final String ENFORCE = "enforce";

    public static final String INTENT_APPKEY = "intent_appkey";

    public static final String KEY_APPBEAN = "key_appBean";

    public static final String KEY_MESSAGE = "key_message";

    public static final String KEY_PUSHID = "key_pushid";

    public static final String KEY_UPDATE_LIST = "key_update_list";

    public static final String KEY_PLUGIN = "key_plugin";

    public static final String PLUGIN_IS_LOCAL = "plugin_is_local";

    public static final String KEY_INTENT = "key_intent";

    public static final String IS_FROM_QR = "is_from_qr";


    /**
     * Type and technology codes are strings, so they are compared with equals. "2" here equals
     * NET_TECHNOLOGYTYPE_WEB, and "3" is shared by NET_TECHNOLOGYTYPE_THRID and APP_TYPE_LIGHT.
     */
    public static final String APP_TYPE_EXTERNAL  = "2";

    public static final String NET_TECHNOLOGYTYPE_ZIP = "1";

    public static final String NET_TECHNOLOGYTYPE_WEB = "2";

    public static final String NET_TECHNOLOGYTYPE_THRID = "3";

    public static final String APP_TYPE_LIGHT = "3";

    public static final String APP_TYPE_LIGHT_4 = "4";

    public static final String APP_TYPE_PRI_URL_LIGHT = "5";

    public static final String APP_TYPE_URL_LIGHT = "4";

    public static final String MAIN = "main.xml";

    /**
     * Registration state is an int flag, paired with LIGHT_IS_UNREG as 1 versus 0, unlike the
     * string type codes above.
     */
    public static final int LIGHT_IS_REGED = 1;

    public static final int LIGHT_IS_UNREG = 0;

    /**
     * A Chinese display label kept as a string constant rather than a resource, so it is not
     * localised.
     */
    public static final String TYPE_TEST = "调试应用";

}
