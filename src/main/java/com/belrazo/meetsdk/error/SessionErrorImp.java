/*
 * Wraps an integer code and a message string as a SessionError. Three factories build it: with an
 * explicit message, with a message looked up by code in a static table, or with a response's text
 * under ERR_CLIENT_NOT_LOGIN. A null message becomes an empty string, so getErrorMessage never
 * returns null.
 */
package com.belrazo.meetsdk.error;

import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.SessionError;

import java.util.HashMap;

public class SessionErrorImp implements SessionError {
    final static String logTag = SessionErrorImp.class.getSimpleName();
    private int errorCode;
    private String message = "";
    /**
     * Codes with no entry give null from get, which the constructor turns into ""; for example
     * getError(3) yields code 3 with an empty message.
     */
    static HashMap<Integer, String> errorMessages = new HashMap<Integer, String>();
    static {
        errorMessages.put(1, "Invalid parameters!");
        errorMessages.put(2, "Session Provider isn't initialized!");
        errorMessages.put(4, "Network Proxy error, please set proxy parameter");

        errorMessages.put(81, "Client can't connect to Server, make sure the network is stable!");
        errorMessages.put(82, "Client doesn't login, please connectWithToken or UniqueId firstly!");
        errorMessages.put(83, "Client already have a session, end or leave the session firstly!");
        errorMessages.put(84, "Client already connect to a account!");

        //SDK-defined error codes, 0x0101~0x04FF
        errorMessages.put(0x0101, "ScreenShare Component already has joined!");
        errorMessages.put(0x0102, "ScreenShare has not screen-share page!");
        errorMessages.put(0x0104, "ScreenShare core has not been initialized!");
        errorMessages.put(0x0105, "ScreenShare isn't in start/resume state!");
        errorMessages.put(0x0106, "ScreenShare isn't in pause state!");
        errorMessages.put(0x0203, "Input file doesn't exist!");
        errorMessages.put(0x0204, "Fail to upload file to server!");

        errorMessages.put(0x0401, "Video Component already has Joined");
    }

    private SessionErrorImp(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        // Keeping the "" default here means getErrorMessage and toString never show null.
        if(errorMsg != null) {
            message = errorMsg;
        }
    }

    public static SessionError getError(int code, String msg) {
        return new SessionErrorImp(code, msg);
    }

    public static SessionError getError(int code) {
        return new SessionErrorImp(code, errorMessages.get(code));
    }

    public static SessionError getError(JsonResponse resp) {
        // The code is always ERR_CLIENT_NOT_LOGIN (3), whatever the response holds; only its text
        // is kept.
        return new SessionErrorImp(InternalErrors.ERR_CLIENT_NOT_LOGIN, resp.toString());

    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For example getError(7, "Internal SDK isn't initialized") prints "error code=[7]
        // message=Internal SDK isn't initialized".
        return "error code=["+errorCode+"] message="+message;
    }
}
