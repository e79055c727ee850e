/*
 * Groups the plain value types the SDK's public API passes around: user identity, linked account,
 * client app credentials, profile, invitee, notification and contact. Apart from Account's
 * equality and the toString helpers, they are public-field holders with no behaviour.
 */
package com.obvivex.betalksdk;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BTSDKConfig {
    private static Logger LOGGER = LoggerFactory.getLogger(BTSDKConfig.class);

    public static class UserInfo {
        public UserInfo(String identityId, UserIdentityType identityType) {
            this.userIdentity = identityId;
            this.identityType = identityType;
        }

        public String userIdentity;
        public UserIdentityType identityType;

        public String toString() {
            return "identityType=(" + identityType + ") identityId=(" + userIdentity + ")";
        }
    }

    public static class Account {
        public String userIdentity;
        public UserIdentityType identityType;
        public boolean isLinked;
        public String firstName;
        public String lastName;
        public String userAvatarPath;

        /**
         * Two accounts match when their identity strings and identity types agree, with
         * TextUtils.equals treating two nulls as equal; link state, names and avatar are ignored.
         */
        public boolean equals(Account acct) {
            if (acct == null || !TextUtils.equals(acct.userIdentity, userIdentity) || acct.identityType != identityType) {
                return false;
            }
            return true;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Account && equals((Account) obj);
        }

        /**
         * Built from the same two fields as equals, so equal accounts hash alike: 31 times the
         * identity hash plus the type's hash, with null counting as 0, so a null identity and a
         * null type give 0.
         */
        @Override
        public int hashCode() {
            return 31 * (userIdentity == null ? 0 : userIdentity.hashCode()) + (identityType == null ? 0 : identityType.hashCode());
        }

        public String toString() {
            return "[identity=(" + userIdentity + ") type=(" + identityType + ") linked=" + isLinked + " (firstName=" + firstName + " lastName=" + lastName + " avatar=" + userAvatarPath + ")]";
        }
    }

    /**
     * Package-private holder for the client id, secret and sandbox flag.
     */
    static class ClientAppInfo {
        public String clientId;
        public String clientSecret;
        public boolean isSandBox;

        public ClientAppInfo() {
        }

        public ClientAppInfo(String cId, String cSecret, boolean sandbox) {
            this.clientId = cId;
            this.clientSecret = cSecret;
            this.isSandBox = sandbox;
        }
    }

    public enum UserIdentityType {
        IdentityUniqueId,
        IdentityTypeSSOAccessToken;
    }

    public static class Invitee {
        public String userIdentity;
        public UserIdentityType identityType;
    }

    public static class ProfileInfo {
        public String firstName;
        public String lastName;
        public Bitmap avatarBitmap;
        public String avatarPath;

        /**
         * Sets the avatar path and leaves avatarBitmap null; the constructor below does the
         * opposite.
         */
        public ProfileInfo(String firstName, String lastName, String avatarPath) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.avatarPath = avatarPath;
        }

        public ProfileInfo(String firstName, String lastName, Bitmap avatarBitmap) {
            super();
            this.firstName = firstName;
            this.lastName = lastName;
            this.avatarBitmap = avatarBitmap;
        }

        /**
         * Prints the path only, not the bitmap, so a profile made with the bitmap constructor
         * shows avatarPath=null.
         */
        public String toString() {
            return "user name=(" + firstName + ":" + lastName + ") avatarPath=" + avatarPath;
        }
    }

    public static class NotificationMessage {
        public String message;
        public Uri sound;
        public boolean handled;
    }

    public static class Contact {
        public String userId;
        public String email;
        public String phoneNumber;
    }
}
