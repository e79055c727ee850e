package com.belrazo.sdk;

/**
 * Constructors are package-private, so only code in com.belrazo.sdk creates these. Callers catch
 * the subclasses.
 */
public class MXSDKException extends Exception {
    MXSDKException(String msg) {
        super(msg);
    }

    public static class InvalidParameter extends MXSDKException {
        InvalidParameter() {
            super("Invalid parameters, please check Context, clientID,clientSecret...");
        }
    }

    public static class Unauthorized extends MXSDKException {
        Unauthorized() {
            super("Application or user isn't authorized. Or it has unlinked");
        }
    }

    public static class MeetIsInProgress extends MXSDKException {
        MeetIsInProgress() {
            super("There is a Meet in progress!");
        }
    }
}
