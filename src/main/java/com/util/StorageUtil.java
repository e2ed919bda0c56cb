package com.util;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

public class StorageUtil {
	public String[] getStorageList(Context context) {
		String[] result = null;
		StorageManager storageManager = (StorageManager) context .getSystemService(Context.STORAGE_SERVICE);
		try {
			Class<StorageManager> c = StorageManager.class;
			Method getVolumePathsMethod = c.getMethod("getVolumePaths");
			getVolumePathsMethod.setAccessible(true);// 设置权限
			Object object = getVolumePathsMethod.invoke(storageManager);
			result = (String[]) object;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
