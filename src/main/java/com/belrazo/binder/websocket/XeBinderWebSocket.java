/*
 * Wraps one client WebSocket connection and forwards its events to a DSClientSocketSink. connect
 * builds a WebSocketConnectConfig from the URL, the global ProxySetting values and any extra
 * handshake headers, then opens the socket. If setup fails or throws, the sink gets onDisconnect
 * from a task scheduled on XeBinderReactor rather than during the call. A ping task is scheduled
 * on the reactor when the connection opens and removed on close, error or disconnect. send,
 * disconnect and the ping all lock the socket object. connect must run first, since socket starts
 * as null.
 */
package com.belrazo.binder.websocket;

import com.belrazo.binder.Logger;
import com.belrazo.binder.dsjava.DSClientSocketSink;
import com.unitt.framework.websocket.HandshakeHeader;
import com.unitt.framework.websocket.WebSocket;
import com.unitt.framework.websocket.WebSocketClientConnection;
import com.unitt.framework.websocket.WebSocketConnectConfig;
import com.unitt.framework.websocket.WebSocketHandshake;
import com.unitt.framework.websocket.WebSocketObserver;
import com.unitt.framework.websocket.simple.NetworkSocket;
import com.unitt.framework.websocket.simple.SimpleSocketFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XeBinderWebSocket {
	private static final Logger logger = Logger.getInstance();
	
	public static final int MAX_CLIENT_WINDOW_BITS = 10; 
	public static final int MAX_SERVER_WINDOW_BITS = 10;
	
	/**
	 * Holds System.currentTimeMillis() from the most recent onReceiveData callback and stays 0
	 * until any data arrives.
	 */
	private long lastReceivingDataTime = 0;
    /**
     * Set by connect and cleared by clearSink, and every callback checks it for null, so events
     * that arrive after clearSink are dropped.
     */
    private DSClientSocketSink sink = null;
    /**
     * Only runs between onOpen and close: onOpen schedules it on the reactor, and onClose and
     * disconnect remove it.
     */
    private XeBinderTimerTask pingTask = new XeBinderTimerTask("Ping", 15*1000, 0){
		@Override
		public void run() {
			XeBinderWebSocket.this.sendPing();
		}
    };
	
    private WebSocket socket = null;
    /**
     * Passed to the socket on every connect path and turns library callbacks into sink calls.
     */
    private WebSocketObserver observer = new WebSocketObserver()
    {
		@Override
		public void onBinaryMessage(byte[] data) {
			logger.debug("On Binary Message: " + data.length + ", websocket=" + XeBinderWebSocket.this);
			if(sink != null) sink.onReceive(data);
		}
		
		@Override
		public void onClose(int aStatusCode, String aMessage, Exception aException) {
			logger.debug("On Close: status=" + aStatusCode + ", message=" + aMessage
					+ ", exception=" + aException);
			// Removing the ping task first stops pings to a socket that is already closed.
			XeBinderReactor.getInstance().remove(pingTask);
			
			if(sink != null) sink.onDisconnect();
		}
		
		@Override
		public void onError(Exception e) {
            logger.error("onError, e=" + e.getMessage(), e);
            // An error is reported as a close with status -1, so the sink gets onDisconnect and
            // pinging stops.
            onClose(-1, "onError", e);
		}
		
		@Override
		public void onOpen(String aProtocol, List<String> aExtensions) {
			if(sink!=null) sink.onConnect();
			
			// Pinging starts only after the handshake succeeds.
			XeBinderReactor.getInstance().schedule(pingTask);
		}
		
		@Override
		public void onPing(String message) {
			logger.debug("ping, msg=" + message + ", websocket="+XeBinderWebSocket.this);
		}
		
		@Override
		public void onPong(String message) {
			logger.debug("pong, msg=" + message + ", websocket="+XeBinderWebSocket.this);
			if(sink!=null) sink.onPong(message);
		}
		
		@Override
		public void onReceiveData() {
			logger.debug("receiving, websocket="+XeBinderWebSocket.this);
			setLastReceivingDataTime(System.currentTimeMillis());
		}
		
		@Override
		public void onTextMessage(String message) {
		}
		
		@Override
		public void onProxyAuthFailed() {
			logger.error("PROXY:websocket proxy authorization failed");
			if(sink != null) sink.onProxyAuthorizationFailed();
		}
    };
    
    public void clearSink(){
    	this.sink = null;
    }
    
    public void connect(String url, DSClientSocketSink sink, Map<String, String> map) {
    	// The sink is stored before any failure path, so the delayed onDisconnect tasks can reach
    	// it.
    	this.sink = sink;
		try {
			WebSocketConnectConfig config = new WebSocketConnectConfig();
			config.setVerifySecurityKey(true);
			config.setUrl(new URI(url));
			logger.debug("CROSS DC: connecting to server url:" + url);
			
			if(ProxySetting.isProxyEnabled) {
				// With the proxy enabled but the host empty or the port not positive, no socket is
				// opened, and the sink is told about the disconnect through the reactor after the
				// 3 s delay.
				if (ProxySetting.proxyServer == null || ProxySetting.proxyServer.length() == 0 || ProxySetting.proxyPort <= 0) {
					logger.error("PROXY:websocket proxy server is null or invalid proxy port");
					XeBinderTimerTask task = new XeBinderTimerTask("onDisconnect", 3000 /*3s*/, 1){
						@Override
						public void run() {
							if(XeBinderWebSocket.this.sink != null) XeBinderWebSocket.this.sink.onDisconnect();
						}
					};
					XeBinderReactor.getInstance().schedule(task);
					return;
				} else {
					logger.debug("PROXY: stablish websocket connection with proxy server " + ProxySetting.proxyServer 
							+ ":" + ProxySetting.proxyPort 
							+ " username:" + ProxySetting.proxyUserName
							+ ", password:***");
					config.setProxyHost(ProxySetting.proxyServer);
					config.setProxyPort(ProxySetting.proxyPort);
					// Credentials are applied only when a user name is set, so a password on its
					// own is never used.
					if (ProxySetting.proxyUserName != null && ProxySetting.proxyUserName.length()>0) {
						config.setProxyUserName(ProxySetting.proxyUserName);
						config.setProxyPassword(ProxySetting.proxyUserPassword);
					}
				}
			}
			
			// True lets the library generate Sec-WebSocket-Key, and it becomes false when the
			// caller's map supplies that header.
			boolean isClientSecKey = true;
			if(map != null && map.size()>0) {
				ArrayList<HandshakeHeader> clientHeaders = new ArrayList<HandshakeHeader>();
				// Every entry becomes a handshake header, including a caller-supplied
				// Sec-WebSocket-Key.
				for(Map.Entry<String, String> entry : map.entrySet()) {
					clientHeaders.add(new HandshakeHeader(entry.getKey(), entry.getValue()));
				}
				if(map.containsKey("Sec-WebSocket-Key")) {	
					isClientSecKey = false;
				}
				config.setClientHeaders(clientHeaders);
			}
			
			if (isClientSecKey) {
				socket = SimpleSocketFactory.create(config, observer);
			} else {
				// Overrides the handshake so the key comes from the map. For example, a map
				// holding {"Sec-WebSocket-Key": k} makes getClientSecKey return k instead of a
				// generated key.
				socket = new WebSocketClientConnection(observer, new NetworkSocket(), config) {
					@Override
					protected  WebSocketHandshake getHandshake() {
			        	WebSocketHandshake handshake = new WebSocketHandshake(config) {
            				protected String getClientSecKey() {
            					return map.get("Sec-WebSocket-Key");
            				}
            				
            				public WebSocketConnectConfig getServerConfig() {
            					return config;
            				}
			        	};
			            return handshake;
			        }
				};
			}
            socket.open();
		} catch (Exception e) {
            logger.error(e.getMessage(), e);
            // A bad URI or a failed open is reported the same way as a bad proxy setup. The task
            // reads this.sink when it runs, so a clearSink call before it fires suppresses the
            // callback.
            XeBinderTimerTask task = new XeBinderTimerTask("onDisconnect", 3000 /*3s*/, 1){
				@Override
				public void run() {
					if(XeBinderWebSocket.this.sink != null) XeBinderWebSocket.this.sink.onDisconnect();
				}
			};
			XeBinderReactor.getInstance().schedule(task);
		}
    }

	public void disconnect() {
		logger.debug("disconnect, ");
		XeBinderReactor.getInstance().remove(pingTask);
		if (socket == null) return;
		// Locking the socket makes close wait for any send or ping in progress.
		synchronized (socket) {
			socket.close();
		}
	}

	public int send(byte[] data) {
		// Null data is skipped, and the return value is 0 in every case.
		if(data != null) {
			synchronized (socket) {
				socket.sendMessage(data);
			}
		}
		return 0;
	}
	
	/**
	 * Called from the ping task. It takes this instance's lock and then the socket's lock, the
	 * same socket lock that send and disconnect use.
	 */
	private synchronized void sendPing() {
		synchronized (socket) {
			socket.ping("");
		}
	}

	public long getLastReceivingDataTime() {
		return lastReceivingDataTime;
	}

	public void setLastReceivingDataTime(long lastReceivingDataTime) {
		this.lastReceivingDataTime = lastReceivingDataTime;
	}
}
