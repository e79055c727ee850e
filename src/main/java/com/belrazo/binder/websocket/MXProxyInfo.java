/*
 * Plain holder for one proxy configuration: HTTP and SOCKS flags, host, port and credentials, with
 * no logic.
 */
package com.belrazo.binder.websocket;

public class MXProxyInfo {

    public boolean httpEnabled;

    public String  proxyHost;

    public int     proxyPort;

    public String  proxyUserName;

    public String  proxyPassword;

    public boolean socksEnabled;

}
