package com.talvelio.api.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**开门接口的本地计数存储*/
public class Store {
	private static Store instance = null;
	private SharedPreferences preferences;

	private Store(Context context) {
		// One private file, LLING_STORE, shared by all callers, so keys must be unique across
		// them.
		preferences = context.getApplicationContext().getSharedPreferences("LLING_STORE", Context.MODE_PRIVATE);
	}

	public static synchronized Store getInstance(Context context) {
		if (instance == null) {
			instance = new Store(context);
		}
		return instance;
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		// apply writes to disk asynchronously, but a getInt right after already sees the new
		// value.
		preferences.edit().putInt(key, value).apply();
	}
}
