package com.talvelio.api.lling.utils;

import android.content.Context;

import com.ralrelia.keygen.KeyParser;
import com.ralrelia.keys.model.KeyRecord;
import com.talvelio.api.lling.exception.LlingException;

import java.util.ArrayList;
import java.util.List;

/**开门密钥解析*/
public class KeyHelper {
	private Context context;

	public KeyHelper(Context context) {
		this.context = context;
	}

	/**
	 * 解析密钥列表；skipError为true时跳过无法解析的密钥，否则抛出LlingException
	 */
	public List<KeyRecord> decodeKeys(String[] keys, boolean skipError) {
		List<KeyRecord> records = new ArrayList<KeyRecord>();
		// Null input gives an empty list, not an exception.
		if (keys == null) {
			return records;
		}
		for (String key : keys) {
			try {
				KeyRecord record = KeyParser.getInstance().parseKey(key);
				// Null results are dropped, so the list can be shorter than keys.
				if (record != null) {
					records.add(record);
				}
			} catch (LlingException e) {
				LogUtil.log("decodeKeys error:" + e.getMessage());
				// Rethrowing ends the whole call, and the records parsed so far are lost.
				if (!skipError) {
					throw e;
				}
			}
		}
		return records;
	}
}
