/*
 * Defines the string-level core that sits beneath the SDK. init takes domain and feature settings
 * and reports success. sendRequest takes a JSON string and a requestId and returns a
 * CoreRequestResult at once, while responses delivered later go to the OnCoreResponseListener
 * registered under that requestId.
 */
package com.belrazo.isdk.core;

public interface MxBinderSdkCore
{
	
	enum CoreRetCode
    {
        /**
         * Codes 10000 to 10002 are the core's results, and -1 marks any code that is not
         * recognised.
         */
        RET_DONE(10000),
        RET_PENDING(10001),
        RET_ERROR(10002),
        RET_INVALID(-1);
         
        private int mCode;
         
        CoreRetCode(int code){
            mCode = code;
        }
         
        public int getValue(){
            return mCode;
        }
         
        /**
         * Does a linear scan over values(), and an int with no match maps to RET_INVALID. For
         * example, 10001 gives RET_PENDING and 5 gives RET_INVALID.
         */
        static CoreRetCode fromLong(int code) {
        	 CoreRetCode[] retCodeArray = CoreRetCode.values();
             for(CoreRetCode retCode : retCodeArray){
                 if(retCode.getValue() == code){
                     return retCode;
                 }
             }
             return RET_INVALID;
         }
    }
	class CoreRequestResult {
		private CoreRetCode retCode;
		private String response;
		public CoreRequestResult(int code, String response) {
			// The raw code is converted at construction, so getCode never returns null.
			this.retCode =  CoreRetCode.fromLong(code);
			this.response = response;
		}
		public CoreRetCode getCode() {
			return retCode;
		}
		public String getResponse() {
			return response;
		}
		
	}
	interface  OnCoreResponseListener {
		 void onResponse(String res, String requestId);
	 }
	
	boolean init(String appPackageName, String appName, String cachePath, String domainUrl, String domainWss, boolean isCrossDCEnable, String domainResourceURL_CN, String domainResourceURL_US, boolean isLongConnectionPushNotificationOff, boolean isSubscriptionDataOff, String domainEmail);
	void cleanup();
	 //On response listner for the request
	 void registerOnResponseListener(String requestId,  OnCoreResponseListener respListener) ;
	 void unregisterOnResponseListener(String requestId) ;
	 
	 CoreRequestResult sendRequest(String  jsonStrRequest, String requestId);
	 
	 boolean getPropertyBoolValue(String objectId, String itemId, String propertyName);
	 String getPropertyStringValue(String objectId, String itemId, String propertyName);
	 long getPropertyLongValue(String objectId, String itemId, String propertyName);
	 int getPropertyIntValue(String objectId, String itemId, String propertyName);
	 /**
	  * The int status is handed to the core as is.
	  */
	 boolean setReachabilityNetworkStatus(int status);
	 void setLogLevel(int logLevel);
}
