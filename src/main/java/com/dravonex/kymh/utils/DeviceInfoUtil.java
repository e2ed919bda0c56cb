/*
 * Read-only helpers report the device model, API level and OS release from android.os.Build. A
 * separate helper gets the app's own version name from the PackageManager.
 */
package com.dravonex.kymh.utils;

import android.content.Context;
import android.text.TextUtils;

/** 
 * 获取手机信息的Utils
 */
public class DeviceInfoUtil {
	public static String getPhoneModel(){
		return android.os.Build.MODEL;
	}
	
	public static String getSDKModel(){
		// Build.VERSION.SDK is the API level as a string.
		return android.os.Build.VERSION.SDK;
	}
	
	public static String getSdkVersion() {
		return "Android " + android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * 获取APP version name  
	 */
	public String getAppVersionName(Context context) {
		String versionName = "";
		try {
			String pkName = context.getPackageName();
			versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
			// versionName can be null in the package info; callers always get a non-null string.
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/** 
	 * 获取系统版本 
	 */
	public String getSysModel() {
		return android.os.Build.VERSION.RELEASE;
	}

}
