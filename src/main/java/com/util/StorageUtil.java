/*
 * Lists storage volume paths by calling StorageManager's non-public getVolumePaths through
 * reflection.
 */
package com.util;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

public class StorageUtil {
	public String[] getStorageList(Context context) {
		String[] result = null;
		StorageManager storageManager = (StorageManager) context .getSystemService(Context.STORAGE_SERVICE);
		try {
			// If the method is absent or the call fails, the exception is printed and null is
			// returned, so callers must handle null.
			Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
			getVolumePathsMethod.setAccessible(true);// 设置权限
			result = (String[]) getVolumePathsMethod.invoke(storageManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
