/*
 * Defines the public SDK contract: the user, connection, log-level, email and network-type enums,
 * the listener callbacks, and the operations for setup, requests, subscriptions, listener
 * registration and property lookup. Requests are JsonRequest objects, and their answers come back
 * through OnResponseListener together with a requestId string. Subscriptions are keyed by a
 * subscription number string, and each add/remove or register/unregister method is paired with its
 * counterpart.
 */
package com.belrazo.isdk;

import android.os.Bundle;

import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.ILogger;

public abstract interface MxBinderSdk {
	      
	enum UserState
	{
		NONE,
		OFFLINE,
		ONLINE,
		WEAK_FROM_DISK,
		SYNC_WITH_SERVER;
	}
	
	enum ConnectionState
	{
		NONE,
		CONNECTING,
		DISCONNECTED,
		CONNECTED,
		RECONNECTING;
	}
	
	/**
	 * NONE : turn off log
	 * ERROR : show error logs
	 * WARN : show warning and up logs
	 * DEBUG : show debug and up logs
	 * 
	 */
	public enum LogLevel {
		/**
		 * The values rise with verbosity, so getValue gives the int form, where a higher number
		 * shows more output.
		 */
		NONE(0),
		ERROR(1),
		WARN(2),
		DEBUG(3);
		
		int value;
		
		LogLevel(int value){
			this.value = value;
		}
		
		public int getValue(){
			return value;
		}
	}
	
	enum EmailVerifiedState {
		NOT_VERIFIED, VERIFIED;
	}
	
	public static enum NetworkType {
		/**
		 * getCode gives the fixed int 0 to 3 for each type, independent of declaration order.
		 */
		NONE(0),
		WIFI(1),
		WAN(2),
		MOBILE(3);
		
		private int mCode;
		
		private NetworkType(int code) {
			mCode  = code;
		}
		
		public int getCode() {
			return mCode;
		}
		
	}
	
	interface OnUserOrgStateListener  {
		void onUserOrgStateChanged(String orgId, String state);
    }
	
	interface OnConnectionStateListener {
    	void onConnectionStateChanged(ConnectionState state);
    }
	
    interface OnUserStateListener {
    	void onUserStateChanged(UserState state);
    }    
    
    interface OnResponseListener {
        void onResponse(JsonResponse res, String requestId);
    }
    
    /**
     * A subscription listener gets the inherited onResponse and also onExecute, and it is
     * registered under a subscription number through registerSubscribeListener.
     */
    interface OnSubscribeListener extends OnResponseListener {
    	void onExecute(JsonResponse res, String requestId);
    }
    
    interface OnEventsListener {
    	void onInitializing();
    	void onInitDone();
    }
    
    interface OnNotificationListener {
        void onNotification(Bundle notificationInfo);
    }
    
    interface OnEmailVerifyStateListener {
    	void onEmailVerifyStateChange(EmailVerifiedState state);
    }
    
    /**
     * storage usage related notifications
     */
    interface OnStorageUsageListener {
    	/**
    	 * storage usage exceed monthly limitation notification
    	 * @param notificationInfo
    	 *   notification params
    	 */
		void onResourceUploadExceedMonthlyLimitation(Bundle notificationInfo);
		/**
		 * storage usage exceed single resource size limitation notification
		 * @param uploadingFileSize
		 *    the file size user is uploading
		 * @param resourceId
		 *    the resource being uploaded
		 */
		void onResourceUploadExceedSizeLimitation(int uploadingFileSize, String resourceId);
	}

    void setLogger(ILogger logger);
    void init(BinderSdkConfig initData);
    void cleanup();
    boolean isLoggedIn();
    void sendRequest(JsonRequest req, OnResponseListener onRespListener);
    void registerSubscribeListener(String subNo, OnSubscribeListener onSubListener);
    void unregisterSubscribeListener(String strSubNo);
    void setOnNotificationListener(OnNotificationListener listener);
    void setOnStorageUsageListener(OnStorageUsageListener listener);
    void setOnUserOrgStateListener(OnUserOrgStateListener listener);
    String getUserId();
    UserState getUserState();
    
    void updateDeviceToken(final String token);
    boolean isNetworkAvailable();
    void setLogLevel(LogLevel level);
    String getResourceTempFolder();
    
    /**
     * Long requests are withdrawn by passing the same JsonRequest to unregisterLongRequest.
     */
    void sendLongRequest(JsonRequest req);
    void unregisterLongRequest(JsonRequest req);
    
    void addConnectionStateListener(OnConnectionStateListener listener);
    void addEventListener(OnEventsListener listener);
    void removeEventListener(OnEventsListener listener);
    void removeConnectionStateListener(OnConnectionStateListener listener);
    
    void setSendNotificationOff(String clientId, boolean sendNotificationOff);
    boolean isSendNotificationOff(String clientId);
    void addUserStateListener(OnUserStateListener listener);
    void removeUserStateListener(OnUserStateListener listener);
    ConnectionState getConnectionState();
    void uploadCrashReport(String strCrashReport);
    /**
     * Each property getter identifies a value by object id, item id and property name.
     */
    String getPropertyStringValue(String objectId, String itemId, String propertyName);
    long getPropertyLongValue(String objectId, String itemId, String propertyName);
    boolean getPropertyBoolValue(String objectId, String itemId, String propertyName);
    int getPropertyIntValue(String objectId, String itemId, String propertyName);
}
