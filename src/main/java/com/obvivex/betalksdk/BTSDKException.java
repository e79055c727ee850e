/*
 * Defines a family of checked exceptions for SDK errors. Each subclass fixes its own message, so
 * callers can catch either the specific condition or the base type.
 */
package com.obvivex.betalksdk;

public class BTSDKException extends Exception {
    /**
     * This constructor is package-private, so only classes in this package can subclass the base
     * directly.
     */
    BTSDKException(String msg) {
        super(msg);
    }

    /**
     * Each nested type takes no arguments and passes a fixed message, with no cause or extra
     * detail attached.
     */
    public static class InvalidParameter extends BTSDKException {
        InvalidParameter() {
            super("Invalid parameters, please check Context, clientID,clientSecret...");
        }
    }

    public static class Unauthorized extends BTSDKException {
        Unauthorized() {
            super("Application or user isn't authorized. Or it has unlinked");
        }
    }

    public static class AccountManagerIsNotValid extends BTSDKException {
        AccountManagerIsNotValid() {
            super("BTAccountManager is not valid.Make sure createInstance is called!");
        }
    }
    public static class MeetIsInProgress extends BTSDKException {
        MeetIsInProgress() {
            super("There is a BeTalk Meet in progress!");
        }
    }
    public static class MeetIsNotStarted extends BTSDKException {
        MeetIsNotStarted() {
            super("There isn't any BeTalk Meet in progress!");
        }
    }
    public static class ClipIsInProgress extends BTSDKException {
        ClipIsInProgress() {
            super("There is a BeTalk Clip in progress!");
        }
    }
    public static class AnnotationIsInProgress extends BTSDKException {
        AnnotationIsInProgress() {
            super("There is a BeTalk Annotation in progress!");
        }
    }
    public static class OpenChatEventListenerMissed extends BTSDKException {
        /**
         * This is the only public constructor here, so this exception alone can be created outside
         * the package.
         */
        public OpenChatEventListenerMissed() {
            super("BTOpenChatEventListener is missed. It is required for the API!");
        }
    }
}
