/*
 * Coordinates a door opening: openDoor decodes the request's keys and uses the opening flag to
 * keep requests from overlapping, then runOpen picks a BLE or WiFi executor whose results come
 * back through OpenDoorCallbackForwarder. The forwarder reads listener, config, opening,
 * cacheStore and usageCountKey directly, so these fields are shared package state. Success counts
 * stored per method steer later transport choices.
 */
package com.talvelio.api.lling;

import android.content.Context;

import com.talvelio.api.lling.bluetooth.BleOpenExecutor;
import com.talvelio.api.lling.utils.BroadcastUtil;
import com.talvelio.api.lling.utils.KeyHelper;
import com.talvelio.api.lling.utils.LogUtil;
import com.talvelio.api.lling.wifi.WifiOpenExecutor;
import com.talvelio.api.storage.Store;
import com.ralrelia.keys.model.KeyRecord;

import java.util.List;

public class OpenDoorController {
	private static OpenDoorController instance = null;
	private Context context = null;
	private KeyHelper keyHelper = null;
	private OpenDoorCallback callback = null;
	OpenDoorCallback listener = null;
	private List<KeyRecord> keyList = null;
	private String actionPrefix = null;
	private boolean bleSupported = false;

	/**
	 * Set when a request starts and cleared by the forwarder on success or final failure; while it
	 * is set, new requests only get onRunning.
	 */
	Boolean opening = false;
	Store cacheStore = null;
	String usageCountKey = "KEY_OD_CNT";
	LLingOpenDoorConfig config = null;

	private OpenDoorController(Context context) {
		if (context == null) {
			throw new NullPointerException("function initConf for params:Context is null!");
		}
		this.context = context;
		callback = new OpenDoorCallbackForwarder(this);
		actionPrefix = BroadcastUtil.getActionPrefix(context);
		keyHelper = new KeyHelper(context);
		bleSupported = context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
		cacheStore = Store.getInstance(context);
	}

	public static OpenDoorController getInstance(Context context) {
		if (instance == null && context != null) {
			synchronized (OpenDoorController.class) {
				if (instance == null && context != null) {
					instance = new OpenDoorController(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Prefers BLE while both counts are 10 or less, and after that whenever WiFi has not been used
	 * more than BLE. For example, WiFi 12 and BLE 15 gives true, while WiFi 12 and BLE 5 gives
	 * false.
	 */
	private boolean shouldUseBle() {
		int wifiUsedCount = cacheStore.getInt(usageCountKey + WifiOpenExecutor.METHOD,
				0);
		int bleUsedCount = cacheStore.getInt(usageCountKey + BleOpenExecutor.METHOD,
				0);
		LogUtil.log("wifiUsedCount=" + wifiUsedCount + ",bleUsedCount="
				+ bleUsedCount);
		return (wifiUsedCount <= 10 && bleUsedCount <= 10)
				|| (wifiUsedCount <= bleUsedCount);
	}

	private boolean isSupportedType(int type) {
		switch (type) {
		case 1:
		case 2: 
		case 9: 
			return true;
		default:
			return false;
		}
	}

	private OpenDoorExecutor getOpenExecutor(int type) {
		OpenDoorExecutor executor = null;
		switch (type) {
		case 1:
		case 9:
			// Each time BLE is chosen, the counter keyed by usageCountKey plus the request type
			// (such as 9) is incremented before the executor runs.
			if (bleSupported && shouldUseBle()) {
				String cacheKey = usageCountKey + type;
				int counts = cacheStore.getInt(cacheKey, 0);
				cacheStore.putInt(cacheKey, counts + 1);
				executor = BleOpenExecutor
						.getInstance(context);
				break;
			}
			// falls through to WiFi when BLE is not chosen
		default:
			executor = WifiOpenExecutor.getInstance(context);
		}
		return executor;
	}


	/**
	 * The forwarder also calls this with type 2 to retry over WiFi after a BLE failure.
	 */
	final void runOpen(int type) {
		OpenDoorExecutor executor = getOpenExecutor(type);

		executor.execute(keyList, type, callback);
	}

	public void openDoor(LLingOpenDoorConfig config, OpenDoorCallback listener) {
		boolean firstcallopen = false;
		if (!opening) {
			synchronized (opening) {
				if (!opening) {
					opening = true;
					firstcallopen = true;
				}
			}
		}
		// Listener and config are replaced even while a request is running, so the onRunning below
		// reaches the newest listener.
		this.listener = listener;
		this.config = config;
		if (config != null) {
			keyList = keyHelper.decodeKeys(config.getOpenKeys(), true);
		}
		if (!firstcallopen) {
			callback.onRunning();
		} else if (config == null) {
			opening = false;
			// A missing config is reported by a broadcast built on the app-specific action prefix,
			// not through the listener.
			BroadcastUtil
					.sendBroadcast(context, actionPrefix + ".act.LLING_KEYS_NOFOUND_VERIFY_ERROR", null);
		} else if (!isSupportedType(config.getType())) {
			BroadcastUtil.sendBroadcast(
					context,
					actionPrefix + ".act.OPEN_NOFOUND_OPERATOR_ERROR", null);
		} else {
			runOpen(config.getType());
		}
	}
}
