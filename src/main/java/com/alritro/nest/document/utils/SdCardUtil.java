package com.alritro.nest.document.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

/**
 * 查找外置SD卡：init 时读取存储卷，监听者得到第一个已挂载的可移除卷的路径，没有时得到主外部存储路径
 */
public class SdCardUtil {

	public interface ExtraSDCardListener {
		void getExtraPath(String path);
	}

	private static SdCardUtil instance;
	private String extraPath;

	public static synchronized SdCardUtil getInstance() {
		if (instance == null) {
			instance = new SdCardUtil();
		}
		return instance;
	}

	public void init(Context context) {
		// The primary external storage path is set first. It stays the result when there is no
		// StorageManager or no mounted removable volume.
		extraPath = Environment.getExternalStorageDirectory().getPath();
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if (sm == null) {
			return;
		}
		// getStorageVolumes needs API 24 and getDirectory needs API 30. The first mounted
		// removable volume wins.
		for (StorageVolume volume : sm.getStorageVolumes()) {
			File dir = volume.getDirectory();
			if (volume.isRemovable() && dir != null
					&& Environment.MEDIA_MOUNTED.equals(volume.getState())) {
				extraPath = dir.getPath();
				return;
			}
		}
	}

	public void setExtraSDCardListener(ExtraSDCardListener listener) {
		// Called at once on the caller's thread, and only after init has set a path.
		if (listener != null && extraPath != null) {
			listener.getExtraPath(extraPath);
		}
	}
}
