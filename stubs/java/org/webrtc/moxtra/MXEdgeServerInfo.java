package org.webrtc.moxtra;

/**
 * Stand-in for the webrtc audio engine's edge server entry (the engine is not rebuilt).
 */
public class MXEdgeServerInfo {
    public String avaiabilityZone;
    public String serverAddr;
    public int udpPort;
    public int tcpPort;
}
