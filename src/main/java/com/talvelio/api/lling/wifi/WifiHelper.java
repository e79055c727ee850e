/*
 * Wraps the platform WifiManager behind one process-wide instance to scan, build, add, find,
 * connect and remove Wi-Fi network configurations. Periodic scanning runs as a chain:
 * startScanning registers the scan receiver and starts a timer whose ScanTask calls requestScan
 * every six seconds. requestScan posts a ScanStarter to a main-looper handler, and the resulting
 * broadcast makes the receiver refresh the cached scan map and saved-network list. Some lookups
 * read those caches while others query the service live, so cached data lags until the next
 * broadcast. Connecting tries a version-specific reflective call first and falls back to
 * enableNetwork.
 */
package com.talvelio.api.lling.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.talvelio.api.lling.utils.Logger2;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * wifi助手类，控制Wifi相关操作
 */
@SuppressWarnings({ "deprecation", "unused" })
public class WifiHelper {

	// Bound to the main looper of the context passed in, so scan requests posted from the timer
	// thread run on the main thread.
	private Handler handler = null;
	WifiManager wifiManager;
	private WifiManager.WifiLock wifiLock;

	private ScanResultReceiver scanReceiver = null;

	private Context context = null;

	// Latest scan results keyed by SSID with quotes and asterisks stripped; refreshScanResults
	// rebuilds it in place and getScanResultMap copies it out.
	private HashMap<String, ScanResult> scanResults = null;
	// Cached saved networks read by findConfigBySsid; reloaded at construction, on each scan
	// broadcast and after removeNetwork.
	private List<WifiConfiguration> configuredNetworks = null;

	// Static, so the timer and task are shared with the single instance; startScanning replaces
	// them and stopScanning cancels and clears them.
	private static Timer scanTimer = null;
	private static ScanTask scanTask = null;

	private static WifiHelper instance = null;

	/**
	 * 获取Wifi管理辅助类实例
	 */
	public static WifiHelper getInstance(Context context) {
		// Double-checked creation: only the first non-null context builds the instance and later
		// contexts are ignored; a null context returns whatever exists, possibly null.
		if ((instance == null) && (context != null)) {
			synchronized (WifiHelper.class) {
				if ((instance == null) && (context != null)) {
					instance = new WifiHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 依据反射概念，连接到无线热点
	 */
	private Method connectByReflection(int networkId) {
		// Returns the reflected method only if it was found and invoked without throwing; null
		// tells connectToNetwork to fall back to enableNetwork. On API 16 neither branch runs, so
		// it returns null, as it also does below API 14.
		Method connectMethod = null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Logger2.log("connectWifiByReflectMethod road 1");
			// Picks the first declared method named connect whose first parameter is int, and
			// invokes it with the id and null as the second argument.
			Method[] methods = wifiManager.getClass().getDeclaredMethods();
			for (Method method : methods) {
				if ("connect".equalsIgnoreCase(method.getName())) {
					Class<?>[] clazzParas = method.getParameterTypes();
					if ((null != clazzParas) && (clazzParas.length > 0)
							&& "int".equalsIgnoreCase(clazzParas[0].getName())) {
						connectMethod = method;
						break;
					}
				}
			}
			if (null != connectMethod) {
				try {
					connectMethod.invoke(wifiManager, networkId, null);
				} catch (Exception e) {
					e.printStackTrace();
					Logger2.log("connectWifiByReflectMethod Android "
							+ Build.VERSION.SDK_INT + " error!");
					// Clearing the method on failure sends the caller down the enableNetwork path
					// instead of reporting success.
					connectMethod = null;
				}
			}
		} else {
			// API 14 and 15 only: looks up connectNetwork with an int first parameter and invokes
			// it with the id alone.
			if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					&& (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)) {
				Logger2.log("connectWifiByReflectMethod road 3");
				Method[] methods = wifiManager.getClass()
						.getDeclaredMethods();
				for (Method method : methods) {
					if ("connectNetwork".equalsIgnoreCase(method.getName())) {
						Class<?>[] clazzParas = method.getParameterTypes();
						if ((null != clazzParas) && (clazzParas.length > 0)
								&& "int".equalsIgnoreCase(clazzParas[0].getName())) {
							connectMethod = method;
							break;
						}
					}
				}
				if (null != connectMethod) {
					try {
						connectMethod.invoke(wifiManager, networkId);
					} catch (Exception e) {
						e.printStackTrace();
						Logger2.log("connectWifiByReflectMethod Android "
								+ Build.VERSION.SDK_INT + " error!");
						connectMethod = null;
					}
				}
			}
		}
		return connectMethod;
	}

	/**
	 * 创建Wifi配置信息
	 */
	private WifiConfiguration createConfig(String ssid) {
		// Starts from empty cipher, protocol and key-management sets so that buildConfig sets
		// every bit it needs; the SSID is stored exactly as passed.
		WifiConfiguration w = new WifiConfiguration();
		w.allowedAuthAlgorithms.clear();
		w.allowedGroupCiphers.clear();
		w.allowedKeyManagement.clear();
		w.allowedPairwiseCiphers.clear();
		w.allowedProtocols.clear();
		
		w.SSID = ssid;
		return w;
	}

	private WifiHelper(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock("LLING_WIFI");
		handler = new Handler(context.getMainLooper());
		scanReceiver = new ScanResultReceiver(this);
		scanResults = new HashMap<String, ScanResult>();
		// Fills both caches at once so lookups work before any scan broadcast arrives.
		this.refreshScanResults();
		this.loadConfiguredNetworks();
	}

	final void loadConfiguredNetworks() {
		configuredNetworks = wifiManager.getConfiguredNetworks();
	}

	final void refreshScanResults() {
		scanResults.clear();
		List<ScanResult> scanResultsList = getScanResults();
		if (scanResultsList != null && scanResultsList.size() != 0) {
			for (ScanResult result : scanResultsList) {
				// A result whose SSID is "Lab*" is stored under Lab; several access points with
				// the same name collapse to the last one in the list.
				String name = result.SSID.replace("'", "").replace("*", "").replace("\"", "");
				scanResults.put(name, result);
			}
		}
	}

	private void registerScanReceiver() {
		IntentFilter scanFilter = new IntentFilter();
		scanFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		context.registerReceiver(scanReceiver, scanFilter);
	}

	private void unregisterScanReceiver() {
		// Throws if the receiver is not registered; stopScanning catches that, which lets
		// startScanning call it first.
		context.unregisterReceiver(scanReceiver);
	}

	private void disableOtherNetworks() {
		// Disables every saved network that is not already disabled, including the one about to be
		// enabled; enableNetwork re-enables that one right after.
		for (WifiConfiguration w : getConfiguredNetworks()) {
			if (w.status != WifiConfiguration.Status.DISABLED) {
				wifiManager.disableNetwork(w.networkId);
			}
		}
	}

	public int addNetwork(WifiConfiguration wcg) {
		// Returns the id the service assigned, or -1 when the add fails; connectToNetwork treats
		// negative ids as not found.
		int networkId = wifiManager.addNetwork(wcg);
		Logger2.log("addWifiConfig.addId=" + networkId);
		return networkId;
	}

	public WifiConfiguration buildConfig(String ssid, String pwd) {
		WifiConfiguration c = createConfig(ssid);
		// With no password the config uses no key management and sets no preSharedKey.
		if (null == pwd || TextUtils.isEmpty(pwd)) {
			Logger2.log("null == pwd || TextUtils.isEmpty(pwd)");
			c.hiddenSSID = false;
			c.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			c.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			c.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.NONE);
			c.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			// wpa2
			c.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			c.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			c.status = WifiConfiguration.Status.ENABLED;
		} else {
			Logger2.log("! (null == pwd || TextUtils.isEmpty(pwd))");

			// Exactly 64 hex digits are taken as a raw pre-shared key and stored unquoted;
			// anything else is a passphrase wrapped in double quotes, so secret1 becomes
			// "secret1".
			if (pwd.matches("[0-9A-Fa-f]{64}")) {
				c.preSharedKey = pwd;
			} else {

				c.preSharedKey = '"' + pwd + '"';
			}
			// Secured configs are marked hidden, while open ones are not.
			c.hiddenSSID = true;
			c.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			c.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			c.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			c.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			// wpa2
			c.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			c.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			c.status = WifiConfiguration.Status.ENABLED;
		}
		return c;
	}

	public void startScanning() {
		// Stopping first prevents a second receiver registration or a second timer when this is
		// called repeatedly.
		stopScanning();
		this.registerScanReceiver();
		scanTimer = new Timer("TIMER_WIFI_SCAN");
		scanTask = new ScanTask(this);
		// The first scan request fires at once, then one every 6000 ms, each going through
		// ScanTask and requestScan.
		scanTimer.schedule(scanTask, 0, 6000);
	}

	/**
	 * 连接到无线热点
	 * 
	 * @return 是否成功
	 */
	public boolean connectToNetwork(int networkId) {
		Logger2.log("connectToWifiForSSID.networkId=" + networkId);
		boolean result = false;
		// Negative network ids are treated as "not found"; 0 is a valid network id.
		if (networkId >= 0) {
			// A non-null method means the reflective call was made without throwing, and that
			// alone counts as success.
			Method method = connectByReflection(networkId);
			if (null == method) {
				result = enableNetwork(networkId);
			} else {
				result = true;
			}
		}
		return result;
	}

	public boolean isSignalStronger(int level1, int level2) {
		// compareSignalLevel is positive only when the first RSSI is stronger, so equal levels
		// give false.
		return (WifiManager.compareSignalLevel(level1, level2) > 0) ? true
				: false;
	}

	/**
	 * 连接到无线热点
	 * 
	 * @return 是否成功
	 */
	public boolean connectToSsid(String wifiSsid) {
		// getNetworkId returns 0 when no saved config matches, so only positive ids reach
		// connectToNetwork.
		int networkId = getNetworkId(wifiSsid);
		boolean result = false;
		Logger2.log("connectToWifiForSSID.networkId=" + networkId);
		if (networkId > 0) {
			result = connectToNetwork(networkId);
		}
		return result;
	}

	/**
	 * 根据SSID寻找网络配置的networkId
	 */
	public int getNetworkId(String ssid) {
		// 0 comes back for an empty SSID or when nothing matches in the cached list.
		int returnId = 0;
		WifiConfiguration wc = findConfigBySsid(ssid);
		if (null != wc) {
			returnId = wc.networkId;
		}
		return returnId;
	}

	public void stopScanning() {
		try {
			this.unregisterScanReceiver();
		} catch (Exception e) {
			Logger2.log(e.getMessage());
		}
		if (null != scanTimer) {
			// purge drops cancelled tasks from the queue before cancel stops the timer thread; the
			// task is also cancelled separately below.
			scanTimer.purge();
			scanTimer.cancel();
			scanTimer = null;
		}

		if (null != scanTask) {
			scanTask.cancel();
			scanTask = null;
		}
	}

	/**
	 * 连接到指定的wifi
	 */
	public boolean enableNetwork(int networkId) {
		Logger2.log("connetionConfiguration networkId=" + networkId);
		disableOtherNetworks();
		// Passing true asks the service to disable other networks while attempting this one; the
		// result says whether the request was accepted.
		boolean isSucc = wifiManager.enableNetwork(networkId, true);
		Logger2.log("isSuccess=" + isSucc);
		return isSucc;
	}

	/**
	 * 根据网络SSID查找网络配置信息
	 */
	public WifiConfiguration findConfigBySsid(String ssid) {
		WifiConfiguration wc = null;
		if (TextUtils.isEmpty(ssid)) {
			return null;
		}
		if (null != configuredNetworks) {
			// The duration is logged only when nothing matches, since a match returns from inside
			// the loop.
			long start = System.currentTimeMillis();
			for (WifiConfiguration w : configuredNetworks) {
				// Saved SSIDs are usually quoted, so "Lab" matches the argument Lab; single quotes
				// are not stripped here, unlike in findConfigByNormalizedSsid.
				if (w.SSID.replace("\"", "").equals(ssid)) {
					return w;
				}
			}
			long end = System.currentTimeMillis();
			Logger2.log("getConfigNetwork耗时：" + (end - start));
		}
		return wc;
	}

	public boolean ensureWifiEnabled() {
		boolean isok = true;
		if (!wifiManager.isWifiEnabled()) {
			// Returns true when Wi-Fi is already on; otherwise returns whether the enable request
			// was accepted, not whether Wi-Fi is up yet.
			isok = wifiManager.setWifiEnabled(true);
		}
		return isok;
	}

	/**
	 * 获取已经保存的网络配置信息
	 * 
	 * @return 列表
	 */
	public List<WifiConfiguration> getConfiguredNetworks() {
		return wifiManager.getConfiguredNetworks();
	}

	public boolean removeNetwork(String ssid) {
		Logger2.log("removeNetwork target SSID:" + ssid);
		if (null == ssid || TextUtils.isEmpty(ssid)) {
			return false;
		}
		// Reads the live list and removes only the first match, then reloads the cache so
		// findConfigBySsid stops returning it.
		for (WifiConfiguration w : getConfiguredNetworks()) {
			if (ssid.equals(w.SSID.replace("\"", ""))) {
				Logger2.log("removeNetwork position SSID:" + w.SSID
						+ ",status:" + w.status + ",networkId:" + w.networkId);
				wifiManager.removeNetwork(w.networkId);
				wifiManager.updateNetwork(w);
				this.loadConfiguredNetworks(); // 重新加载网络配置信息
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据标准化的SSID查找网络配置信息(去掉引号单引号之后的SSID)
	 */
	public WifiConfiguration findConfigByNormalizedSsid(String normalizedSSID) {
		if (null == normalizedSSID || TextUtils.isEmpty(normalizedSSID)) {
			return null;
		} else {
			// Unlike findConfigBySsid, this queries the service live and also strips single quotes
			// from saved SSIDs.
			for (WifiConfiguration w : getConfiguredNetworks()) {
				if (normalizedSSID.equals(w.SSID.replace("\"", "")
						.replace("'", ""))) {
					return w;
				}
			}
			return null;
		}
	}

	public List<ScanResult> getScanResults() {
		return wifiManager.getScanResults();
	}

	public HashMap<String, ScanResult> getScanResultMap() {
		HashMap<String, ScanResult> resultMap = new HashMap<String, ScanResult>();
		// Shallow copy: callers can change the map without touching the cache, but the ScanResult
		// objects are shared.
		resultMap.putAll(scanResults);
		return resultMap;
	}

	public void requestScan() {
		// Posting to the main-looper handler moves startScan off the timer thread.
		handler.post(new ScanStarter(this));
	}

	public String getCurrentSsid() {
		String targetSSID = null;
		WifiInfo wi = getConnectionInfo();
		if ((null != wi) && (!TextUtils.isEmpty(wi.getSSID()))) {
			// Connection info reports a UTF-8 SSID in double quotes; stripping them gives the
			// unquoted form used by the lookups.
			targetSSID = wi.getSSID().replace("\"", "");
		}
		return targetSSID;
	}

	public WifiInfo getConnectionInfo() {
		return wifiManager.getConnectionInfo();
	}

	public String getGatewayIp() {
		// The gateway is a packed int address that formatIpAddress turns into dotted form, so 0
		// becomes 0.0.0.0.
		return Formatter
				.formatIpAddress(wifiManager.getDhcpInfo().gateway);
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}
}
