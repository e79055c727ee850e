/*
 * Implements the core interface over native methods through an opaque handle returned by
 * nativeInit, where 0 means no native instance. sendRequest passes strings to native code and
 * parses the synchronous reply, which has a bracketed code prefix, into a CoreRequestResult.
 * Native code calls onResponse later, and onResponse dispatches the response by requestId to the
 * listener map. cleanup releases the handle and empties the map, so init has to succeed before the
 * other native-backed calls get a non-zero handle.
 */
package com.belrazo.isdk.core;

import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;

import java.util.HashMap;

public class MxBinderSdkCoreWrapper implements MxBinderSdkCore {
    private static final String TAG = MxBinderSdkCoreWrapper.class.getSimpleName();
    /**
     * Controls whether sendRequest logs the full request text.
     */
    private static boolean DEBUG = false;
    /**
     * Keyed by requestId with one listener per id, so registering again replaces the earlier
     * listener. Entries remain until they are unregistered or cleanup runs, because onResponse
     * does not remove them.
     */
    private HashMap<Object, OnCoreResponseListener> mOnRespListeners = new HashMap<Object, OnCoreResponseListener>();
    private long mNativePointer;
    
    public MxBinderSdkCoreWrapper()  {
    	mNativePointer = 0;
    }
    
     public boolean init(String appPackageName, String appName, String cachePath, String domainUrl, String domainWss, boolean isCrossDCEnable, String domainResourceURL_CN, String domainResourceURL_US, boolean isLongConnectionPushNotificationOff, boolean isSubscriptionDataOff, String domainEmail) {
    	Log.d(TAG, "appPackageName=" + appPackageName );
    	// domainWss is passed before domainUrl, the reverse of this method's parameter order, to
    	// match nativeInit's declared signature.
    	mNativePointer = nativeInit(appPackageName, appName, cachePath, domainWss, domainUrl, isCrossDCEnable, domainResourceURL_CN, domainResourceURL_US, isLongConnectionPushNotificationOff, isSubscriptionDataOff, domainEmail);
        return (mNativePointer != 0);
    }
     
    /**
     * The pointer is reset to 0 after nativeUninit, so a second cleanup does not pass the same
     * handle again.
     */
    public void cleanup() {
    	Log.d(TAG, "cleanup mNativePointer=" + mNativePointer);
    	if(mNativePointer != 0){
    		nativeUninit(mNativePointer);
    		mNativePointer = 0;
    	}
    	mOnRespListeners.clear();
    }
    
     public void registerOnResponseListener(String requestId, OnCoreResponseListener listener) {
        // Ids that TextUtils.isEmpty rejects are logged and ignored.
        if(TextUtils.isEmpty(requestId) == false) {
            Log.w(TAG, "registerOnResponseListener add requestId=" + requestId);
            mOnRespListeners.put(requestId, listener);
        } else {
            Log.w(TAG, "registerOnResponseListener invalid requestId=" + requestId);
        }
    }
    
    public void unregisterOnResponseListener(String requestId) {
        if(TextUtils.isEmpty(requestId) == false) {
        	Log.w(TAG, "unregisterOnResponseListener remove requestId=" + requestId);
            mOnRespListeners.remove(requestId);
        } else {
           Log.w(TAG, "unregisterOnResponseListener invalid requestId=" + requestId);
        }
    }
    
     
    public CoreRequestResult sendRequest(String request, String requestId) {
        if(DEBUG) {
        	Log.d(TAG, "sendRequest request=" + request + "  requestId=" + requestId);
        }
        CoreRequestResult requestResult = null;
        // A null request or requestId skips native code and gives RET_INVALID with an empty
        // response.
        if(request != null && requestId != null) {
        	String retStr = nativeSendRequest(mNativePointer, request, requestId);
        	
            //parse return string, like [retcode]{"accessToken":"<access-token>","method":"auth.login","requestId":"<request-id>"}
	    	int pos = retStr.indexOf("]");
	    	// Worked example: "[10000]{...}" gives pos 6, substring(1,6) is "10000", and the rest
	    	// is "{...}", which maps to RET_DONE. A number that is not a known code maps to
	    	// RET_INVALID.
	    	String strRetCode = retStr.substring(1,pos);
	    	String retResponse = retStr.substring(pos+1);
	    	long retCode = Long.parseLong(strRetCode);
            requestResult = new CoreRequestResult((int)retCode, retResponse);
        } else {
        	Log.e(TAG, "sendRequest invalid Request or requestId");
            requestResult = new CoreRequestResult(CoreRetCode.RET_INVALID.getValue(), "");
        }
        return requestResult;
    }
    
    public boolean getPropertyBoolValue(String objectId, String itemId, String propertyName) {
    	boolean propertyValue = false;
	
    	// Each property getter returns its default (false, null or -1) without calling native code
    	// when objectId or propertyName is null, and it changes a null itemId to "" before the
    	// call.
    	if(propertyName == null || objectId == null) {
    		Log.e(TAG, "getPropertyBoolValue invalid objectId or propertyName!");
    	} else {
    		if(itemId == null){
    			itemId = "";
    		}
    		propertyValue = nativeGetPropertyBoolValue(mNativePointer, objectId, itemId, propertyName);
    	}
    
    	return propertyValue;
    }
    
    public String getPropertyStringValue(String objectId, String itemId, String propertyName) {
    	String propertValue =null;
    	
    	if(propertyName == null || objectId == null) {
    		Log.e(TAG, "getPropertyStringValue invalid objectId or propertyName!");
    	} else {
    		if(itemId == null){
    			itemId = "";
    		}
    		propertValue = nativeGetPropertyStringValue(mNativePointer, objectId, itemId, propertyName);
    	}
    	
    	return propertValue;
    }
    
    public long getPropertyLongValue(String objectId, String itemId, String propertyName) {
    	long propertyValue = -1;
    	
    	if(propertyName == null || objectId == null) {
    		Log.e(TAG, "getPropertyLongValue invalid objectId or propertyName!");
    	} else {
    		if(itemId == null){
    			itemId = "";
    		}
    		// The native unsigned 64-bit value comes back in a signed Java long.
    		propertyValue = nativeGetPropertyUInt64Value(mNativePointer, objectId, itemId, propertyName);
    	}
    	
    	return propertyValue;
    }
    
    public int getPropertyIntValue(String objectId, String itemId, String propertyName) {
    	int propertyValue = -1;
        
    	if(propertyName == null || objectId == null) {
    		Log.e(TAG, "getPropertyIntValue invalid objectId or propertyName!");
    	} else {
    		if(itemId == null){
    			itemId = "";
    		}
    		propertyValue = nativeGetPropertyIntValue(mNativePointer, objectId, itemId, propertyName);
    	}
    
    	return propertyValue;
    }
    
    public boolean setReachabilityNetworkStatus(int status) {
    	long updateRet = nativeSetReachabilityNetworkStatus(mNativePointer, status);
    	// Only -1 from native code counts as failure.
    	return (updateRet != -1);
    }
    public void setLogLevel(int level) {
    	Log.d(TAG, "setLogLevel to level=" + level);
    	nativeSetLogLevel(mNativePointer, level);
    }
    
    // invoked from native code
    @SuppressWarnings("unused")
    public void onResponse(String response, String requestId) {
    	// A requestId with no registered listener is dropped. The listener stays registered, so
    	// every response carrying the same id reaches it.
    	Log.d(TAG, "onResponse response="+response + " requestId=" +  requestId);
        OnCoreResponseListener targetListener = mOnRespListeners.get(requestId);
    	
        if(targetListener != null) {
        	targetListener.onResponse(response, requestId);                    	
        }
    }
    
    /**
     * Every native method except nativeInit takes the handle that nativeInit returned as its first
     * argument.
     */
    private native long nativeInit(String appPackageName, String appName, String cachePath, String domainWss, String domainUrl, boolean isCrossDCEnable, String domainResourceURL_CN, String domainResourceURL_US, boolean isLongConnectionPushNotificationOff, boolean isSubscriptionDataOff, String domainEmail);
    private native void nativeUninit(long nativePointer);
    private native String nativeSendRequest(long nativePointer, String requestStr, String requestId);
    private native long nativeSetReachabilityNetworkStatus(long nativePointer, int status);
    private native boolean nativeGetPropertyBoolValue(long nativePointer, String objectId, String itemId, String propertyName);
    private native String nativeGetPropertyStringValue(long nativePointer, String objectId, String itemId, String propertyName);
    private native long nativeGetPropertyUInt64Value(long nativePointer, String objectId, String itemId, String propertyName);
    private native int nativeGetPropertyIntValue(long nativePointer, String objectId, String itemId, String propertyName);
    private native void nativeSetLogLevel(long nativePointer, int logLevel);
}
