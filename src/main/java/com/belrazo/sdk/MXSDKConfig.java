package com.belrazo.sdk;

import android.graphics.Bitmap;

/**
 * The account and profile types of the SDK's public managers.
 */
public class MXSDKConfig {

    public enum MXUserIdentityType {
        IdentityUniqueId,
        IdentityTypeSSOAccessToken,
        IdentityBelrazoId
    }

    /**
     * What userIdentity holds follows identityType: a unique id, an SSO access token or a Belrazo
     * id.
     */
    public static class MXUserInfo {
        public String userIdentity;
        public MXUserIdentityType identityType;

        public MXUserInfo(String identityId, MXUserIdentityType identityType) {
            this.userIdentity = identityId;
            this.identityType = identityType;
        }

        @Override
        public String toString() {
            return "identityType=(" + identityType + ") identityId=(" + userIdentity + ")";
        }
    }

    /**
     * Public fields with no constructor. Each one stays null, or false, until it is assigned.
     */
    public static class MXAccount {
        public String userIdentity;
        public MXUserIdentityType identityType;
        public boolean isLinked;
        public String firstName;
        public String lastName;
        public String userAvatarPath;

        @Override
        public String toString() {
            return "[identity=(" + userIdentity + ") type=(" + identityType + ") linked=" + isLinked + " (firstName="
                    + firstName + " lastName=" + lastName + " avatar=" + userAvatarPath + ")]";
        }
    }

    public static class MXProfileInfo {
        public String firstName;
        public String lastName;
        public String avatarPath;
        /**
         * The constructor does not set avatarBitmap, so it stays null until assigned.
         */
        public Bitmap avatarBitmap;

        public MXProfileInfo(String firstName, String lastName, String avatarPath) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.avatarPath = avatarPath;
        }
    }
}
