package com.unitt.framework.websocket;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for unitt's WebSocketConnectConfig (the unitt websocket library is not served): the
 * server URL, the extra handshake headers and an optional HTTP proxy of a connection.
 */
public class WebSocketConnectConfig {
    private URI url;
    private boolean verifySecurityKey = true;
    private String proxyHost;
    private int proxyPort;
    private String proxyUserName;
    private String proxyPassword;
    private List<HandshakeHeader> clientHeaders = new ArrayList<>();

    public URI getUrl() {
        return url;
    }

    public void setUrl(URI url) {
        this.url = url;
    }

    public void setVerifySecurityKey(boolean verifySecurityKey) {
        this.verifySecurityKey = verifySecurityKey;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setProxyUserName(String proxyUserName) {
        this.proxyUserName = proxyUserName;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public List<HandshakeHeader> getClientHeaders() {
        return clientHeaders;
    }

    public void setClientHeaders(List<HandshakeHeader> clientHeaders) {
        this.clientHeaders = clientHeaders == null ? new ArrayList<HandshakeHeader>() : clientHeaders;
    }
}
