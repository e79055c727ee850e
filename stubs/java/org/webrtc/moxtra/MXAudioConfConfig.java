package org.webrtc.moxtra;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the webrtc audio engine's conference settings (the engine is not rebuilt):
 * the fields and the edge-server list that the meet SDK fills in.
 */
public class MXAudioConfConfig {
    public String meetId;
    public String token;
    public String serverAddr;
    public String rosterId;
    public int udpPort;
    public int tcpPort;
    public String zone;
    public final List<MXEdgeServerInfo> edgeServers = new ArrayList<>();

    public void addEdgeServer(MXEdgeServerInfo info) {
        MXEdgeServerInfo copy = new MXEdgeServerInfo();
        copy.avaiabilityZone = info.avaiabilityZone;
        copy.serverAddr = info.serverAddr;
        copy.udpPort = info.udpPort;
        copy.tcpPort = info.tcpPort;
        edgeServers.add(copy);
    }
}
