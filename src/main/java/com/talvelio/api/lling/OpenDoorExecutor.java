/*
 * Transport contract, implemented by the BLE and WiFi executors, for opening with decoded keys.
 */
package com.talvelio.api.lling;

import com.ralrelia.keys.model.KeyRecord;

import java.util.List;

public interface OpenDoorExecutor {
	void execute(List<KeyRecord> keyRecord, int method, OpenDoorCallback callback);
}
