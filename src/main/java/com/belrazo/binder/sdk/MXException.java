/*
 * Defines the SDK's checked exception and its nested subtypes, each fixing its own message so
 * callers can tell failures apart by type.
 */
package com.belrazo.binder.sdk;

public class MXException extends Exception {

    /**
     * Package-private, so only code in this package, such as the nested subtypes, can pass a
     * custom message.
     */
    MXException(String message) {
        super(message);
    }

  /**
   * MXUICustomizer.setForceTablet throws this when no OpenChatEventListener has been set; unlike
   * most siblings its constructor is public.
   */
  public static class OpenChatEventListenerMissed extends MXException {
        public OpenChatEventListenerMissed() {
            super("OpenChatEventListener is missed. It is required for the API!");
        }

    }

  public static class AccountManagerIsNotValid extends MXException {
        public AccountManagerIsNotValid(){
            super("MXAccountManager is not valid.Make sure createInstance is called!");
        }
    }

  /**
   * The constructors of this and the following subtypes are package-private, so code outside
   * com.belrazo.binder.sdk can catch these but not throw them.
   */
  public static class AccountDifferent extends MXException {
        AccountDifferent() {
            super("The input account is different with linked account");
        }
    }

  public static class Unauthorized extends MXException {
        Unauthorized() {
            super("Application or user isn't authorized. Or it has unlinked");
        }
    }

  public static class InvalidParameter extends MXException {
        InvalidParameter() {
            super("Invalid parameters, please check Context, clientID,clientSecret...");
        }
    }

}
