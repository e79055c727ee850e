/*
 * Holds one global proxy configuration in public static fields that any code can read. The update
 * methods overwrite those fields without locking.
 */
package com.belrazo.binder.websocket;

public class ProxySetting {

    public static boolean isProxyEnabled = false;
    
    public static String  proxyServer = "";
    
    public static int  proxyPort   = 0;
    
    public static String  proxyUserName = "";

    public static String  proxyUserPassword  = "";
    
    /**
     * Every field is replaced as given, including null values, which are not normalized here.
     */
    public static void updateProxySetting(boolean enabled, String server, int port, String username, String password) {
    	
    	isProxyEnabled = enabled;
    	proxyServer    = server;
    	proxyPort      = port;
    	proxyUserName  = username;
    	proxyUserPassword  = password;
    }
    
    /**
     * Setting a server also turns the proxy on. The stored credentials are left unchanged.
     */
    public static void updateProxyServerInfo(String server, int port) {
    	
    	isProxyEnabled = true;
    	proxyServer    = server;
    	proxyPort      = port;    	
    }
    
    /**
     * Null credentials are stored as empty strings, and calling this also turns the proxy on.
     */
    public static void updateProxyCredentialInfo(String username, String password) {
    	
    	isProxyEnabled = true;
    	if (null == username) {
    		proxyUserName  = "";
    	} else {
    		proxyUserName  = username;
    	}
    	
    	if (null == password) {
    		proxyUserPassword  = "";
    	} else {
    		proxyUserPassword  = password;
    	}    	
    }
    
    /**
     * Only the flag changes. The server, port and credentials are kept for when the proxy is
     * enabled again.
     */
    public static void enableProxy(boolean enable) {
    	
    	isProxyEnabled = enable;
    }
}
