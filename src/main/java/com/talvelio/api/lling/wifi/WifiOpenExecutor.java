package com.talvelio.api.lling.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.talvelio.api.lling.OpenDoorCallback;
import com.talvelio.api.lling.OpenDoorExecutor;
import com.talvelio.api.lling.utils.Logger2;
import com.ralrelia.keys.model.KeyRecord;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens over the door's own Wi-Fi access point: finds the first key whose device name is a
 * scanned SSID, joins it with the key's password, then sends the key to the door controller's
 * socket on the gateway and reports its answer (code 0 opened, 2 key refused).
 */
public class WifiOpenExecutor implements OpenDoorExecutor {
	/**
	 * Every callback reports this method, whatever method value was passed to execute.
	 */
	public static final int METHOD = 2;
	/** the door controller's socket port on its access point's gateway */
	public static final int DOOR_PORT = 18091;
	/**
	 * Result codes for onOpenFaild. The door's code 2 maps to RS_OD_FAILD, and any other non-zero
	 * code maps to RS_OD_ERROR.
	 */
	private static final int RS_OD_FAILD = 2;
	private static final int RS_OD_ERROR = 3;
	private static final int RS_CONN_ERROR = 4;
	private static final int RS_CONN_NOFOUND = 5;

	private static WifiOpenExecutor instance = null;
	private Context context;

	private WifiOpenExecutor(Context context) {
		// Application context, so the singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * The first caller's context is kept. Contexts passed in later calls are ignored.
	 */
	public static synchronized WifiOpenExecutor getInstance(Context context) {
		if (instance == null) {
			instance = new WifiOpenExecutor(context);
		}
		return instance;
	}

	@Override
	public void execute(List<KeyRecord> keyRecord, int method, OpenDoorCallback callback) {
		WifiHelper helper = WifiHelper.getInstance(context);
		helper.ensureWifiEnabled();
		helper.refreshScanResults();
		HashMap<String, ScanResult> scans = helper.getScanResultMap();
		KeyRecord record = null;
		// Keys are tried in list order. The first key whose name is a visible SSID is used, even
		// if later ones also match.
		for (KeyRecord r : keyRecord) {
			if (scans.containsKey(r.getName())) {
				record = r;
				break;
			}
		}
		if (record == null) {
			callback.onOpenFaild(RS_CONN_NOFOUND, METHOD, "device not found", null, null);
			return;
		}
		String ssid = record.getName();
		// Non-null here, since the SSID was just found in this same map.
		callback.onFoundDevice(ssid, scans.get(ssid).BSSID, 0);
		int networkId = helper.getNetworkId(ssid);
		// A non-positive id counts as not configured, so the network is added with the key's
		// password.
		if (networkId <= 0) {
			networkId = helper.addNetwork(helper.buildConfig(ssid, record.getPassword()));
			helper.loadConfiguredNetworks();
		}
		if (!helper.connectToNetwork(networkId)) {
			callback.onOpenFaild(RS_CONN_ERROR, METHOD, "connect " + ssid + " failed", record.getSnCode(), null);
			return;
		}
		String gateway = helper.getGatewayIp();
		callback.onConnectting(ssid, gateway, 0);
		sendKey(record, gateway, callback);
	}

	private void sendKey(KeyRecord record, String gateway, OpenDoorCallback callback) {
		// Counted down by a text answer or by the socket closing, so the wait ends early in either
		// case.
		final CountDownLatch answered = new CountDownLatch(1);
		// One-element holder so the listener can hand the answer back. The latch makes the write
		// visible after await.
		final String[] answer = new String[1];
		SocketClient client = new SocketClient(URI.create("ws://" + gateway + ":" + DOOR_PORT), new SocketListener() {
			@Override
			public void onOpen(ServerHandshake handshake) {
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				answered.countDown();
			}

			@Override
			public void onError(Exception ex) {
				Logger2.log("door socket error:" + ex);
			}

			@Override
			public void onMessage(String message) {
				answer[0] = message;
				answered.countDown();
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
			}
		});
		String sn = record.getSnCode();
		try {
			// Waits up to 5 s for the handshake. With the answer wait, one attempt can take about
			// 10 s.
			if (!client.connectBlocking(5, TimeUnit.SECONDS)) {
				callback.onOpenFaild(RS_CONN_ERROR, METHOD, "door socket not reachable", sn, null);
				return;
			}
			JSONObject request = new JSONObject();
			request.put("sn", sn);
			request.put("key", record.getKey());
			client.send(request.toString());
			// The result of await is not checked. A timeout shows up below as a null answer.
			answered.await(5, TimeUnit.SECONDS);
			client.close();
			if (answer[0] == null) {
				callback.onOpenFaild(RS_OD_ERROR, METHOD, "no answer from door", sn, null);
				return;
			}
			// An answer without an integer code field throws JSONException, which is reported as
			// RS_OD_ERROR.
			int code = new JSONObject(answer[0]).getInt("code");
			if (code == 0) {
				callback.onOpenSuccess(null, sn, METHOD);
			} else {
				// The raw answer text is passed on as the failure message.
				callback.onOpenFaild(code == RS_OD_FAILD ? RS_OD_FAILD : RS_OD_ERROR, METHOD, answer[0], sn, null);
			}
		} catch (InterruptedException e) {
			callback.onOpenFaild(RS_OD_ERROR, METHOD, e.toString(), sn, null);
		} catch (JSONException e) {
			callback.onOpenFaild(RS_OD_ERROR, METHOD, e.toString(), sn, null);
		}
	}
}
