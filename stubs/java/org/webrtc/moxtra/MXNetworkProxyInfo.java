package org.webrtc.moxtra;

/**
 * Stand-in for the webrtc audio engine's proxy settings (the engine is not rebuilt).
 */
public class MXNetworkProxyInfo {
    public String proxy = "";
    public String name = "";
    public String pass = "";
    public int port;
}
