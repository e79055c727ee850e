package com.belrazo.meetsdk.error;

/**
 * Codes from different groups overlap (e.g. 4 is both ERR_CLIENT_FAIL_CONN_SERVER and
 * PROXY_ERROR_PROXY_DENIED), so a code alone doesn't say which group it came from.
 */
public interface InternalErrors {
    //module denied definitions
    static final int APPLICATION_ERROR = 10;
    /**
     * These module values are multiples of ten, unlike the per-group codes below.
     */
    static final int NETWORK_ERROR = 20;
    static final int PROXY_ERROR = 30;
    static final int SYSTEM_ERROR = 40;
    static final int PROTOCOL_ERROR = 50;

    //application errors

    static final int APP_ERROR_UNDEFINED = 1;//undefined
    static final int APP_ERROR_INVALID_TOKEN = 2;//invalid token
    static final int APP_ERROR_NOT_JOIN_CONFERENCE = 3;//not join conference
    static final int APP_ERROR_WRONG_ATTENDEEID= 6;//wrong attendeeid
    static final int APP_ERROR_WRONG_CLIENT_VERSION= 7;//wrong version of client
    static final int APP_ERROR_MODULE_DENIED = 30;//module denied(inner error)
    static final int APP_ERROR_CAPTURE_DEVICE_NOT_FOUND= 31;
    static final int APP_ERROR_PALYBACK_DEVICE_NOT_FOUND= 32;
    static final int APP_ERROR_TIMEOUT_RESOLVING = 41;
    static final int APP_ERROR_TIMEOUT_CONNECTING = 42;
    static final int APP_ERROR_TIMEOUT_UPGRADE = 43;
    static final int APP_ERROR_TIMEOUT_JOIN = 44;
    static final int APP_ERROR_TIMEOUT_KEEPALIVE = 45;
    static final int APP_ERROR_TIMEOUT_PROXY_CONNECTING = 46;

    //client error definitions
    static final int ERR_NO_ERROR = 0;
    static final int ERR_CLIENT_ISNOT_INIT = 1;
    static final int ERR_CLIENT_OFFLINE = 2;
    static final int ERR_CLIENT_NOT_LOGIN = 3;
    static final int ERR_CLIENT_FAIL_CONN_SERVER = 4;
    static final int ERR_AUDIO_CONF_ISNOT_READY = 5;
    static final int ERR_SCREENSHARE_CONF_ISNOT_READY = 6;
    /**
     * Used by ChatProviderImpl when its SDK reference is null, before or after cleanup.
     */
    static final int ERR_INTERNAL_SDK_NOT_INIT = 7;

    //proxy error, make sure the network blocks the client
    static final int PROXY_ERROR_PROXY_DENIED       = 4;		// [proxy] invalid	SOCK5 authentication, auth required.
    static final int PROXY_ERROR_PROXY_PASSWD       = 13;		// [proxy] invalid	NTML authentication password
    static final int PROXY_ERROR_PROXY_FAILED       = 9;			// [proxy] other internal failed

    //protocol & conference_id error definitions, this maybe from server
    static final int PROTOCOL_ERROR__INVALID_TOKEN  = 20;
    static final int PROTOCOL_ERROR_INVALID_DSID    = 30;
    static final int PROTOCOL_ERROR_DSID_ALREADY_START    = 40;
    static final int PROTOCOL_ERROR_DSID_NOT_JOIN   = 50;
    static final int PROTOCOL_ERROR_INVALID_DST     = 60;
    static final int PROTOCOL_ERROR_INVALID_CONFID  = 70;
    static final int PROTOCOL_ERROR_CONF_END        = 80;

    /**
     * Kept apart from the other protocol codes but follows the same step of ten.
     */
    static final int PROTOCOL_ERROR_KICKOFF_BY_NEW_CONNECTION = 90;
}
