package com.talvelio.api.lling.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.talvelio.api.lling.OpenDoorCallback;
import com.talvelio.api.lling.OpenDoorExecutor;
import com.talvelio.api.lling.utils.Logger2;
import com.ralrelia.keys.model.KeyRecord;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Opens over BLE: scans for a device advertising a key's device name, connects, writes the key to
 * the door's writable characteristic and reads its answer ("0" opened, "2" key refused).
 */
public class BleOpenExecutor implements OpenDoorExecutor {
	public static final int METHOD = 1;
	private static final int RS_OD_FAILD = 2;
	private static final int RS_OD_ERROR = 3;
	private static final int RS_CONN_ERROR = 4;
	private static final int RS_CONN_NOFOUND = 5;
	private static final long SCAN_MS = 5000;

	private static BleOpenExecutor instance = null;
	private Context context;

	private BleOpenExecutor(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized BleOpenExecutor getInstance(Context context) {
		if (instance == null) {
			instance = new BleOpenExecutor(context);
		}
		return instance;
	}

	@Override
	public void execute(final List<KeyRecord> keyRecord, int method, OpenDoorCallback callback) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
		if (scanner == null) {
			callback.onOpenFaild(RS_CONN_ERROR, METHOD, "bluetooth off", null, null);
			return;
		}
		final BluetoothDevice[] found = new BluetoothDevice[1];
		final KeyRecord[] matched = new KeyRecord[1];
		final CountDownLatch scanned = new CountDownLatch(1);
		ScanCallback scanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				for (KeyRecord r : keyRecord) {
					String name = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
					if (r.getName() != null && r.getName().equals(name)) {
						found[0] = result.getDevice();
						matched[0] = r;
						scanned.countDown();
					}
				}
			}
		};
		scanner.startScan(scanCallback);
		try {
			scanned.await(SCAN_MS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Logger2.log(e.toString());
		}
		scanner.stopScan(scanCallback);
		if (found[0] == null) {
			callback.onOpenFaild(RS_CONN_NOFOUND, METHOD, "device not found", null, null);
			return;
		}
		String sn = matched[0].getSnCode();
		callback.onFoundDevice(matched[0].getName(), found[0].getAddress(), 0);
		open(found[0], matched[0], callback, sn);
	}

	private void open(BluetoothDevice device, final KeyRecord record, OpenDoorCallback callback, String sn) {
		final CountDownLatch answered = new CountDownLatch(1);
		final String[] answer = new String[1];
		BluetoothGatt gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					g.discoverServices();
				} else {
					answered.countDown();
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				for (BluetoothGattService service : g.getServices()) {
					for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
						if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
							g.setCharacteristicNotification(c, true);
							BluetoothGattDescriptor d = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
							if (d != null) {
								d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
								g.writeDescriptor(d);
								return;
							}
							c.setValue(record.getKey().getBytes());
							g.writeCharacteristic(c);
							return;
						}
					}
				}
				answered.countDown();
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				BluetoothGattCharacteristic c = d.getCharacteristic();
				c.setValue(record.getKey().getBytes());
				g.writeCharacteristic(c);
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
				answer[0] = c.getStringValue(0);
				answered.countDown();
			}
		});
		callback.onConnectting(record.getName(), device.getAddress(), 0);
		try {
			answered.await(SCAN_MS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Logger2.log(e.toString());
		}
		if (gatt != null) {
			gatt.close();
		}
		if (answer[0] == null) {
			callback.onOpenFaild(RS_CONN_ERROR, METHOD, "no answer from door", sn, null);
		} else if ("0".equals(answer[0].trim())) {
			callback.onOpenSuccess(null, sn, METHOD);
		} else {
			callback.onOpenFaild("2".equals(answer[0].trim()) ? RS_OD_FAILD : RS_OD_ERROR, METHOD, answer[0], sn, null);
		}
	}
}
