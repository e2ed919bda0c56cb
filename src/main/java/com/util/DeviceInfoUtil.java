/*
 * Reports the device model, SDK level, OS release and this app's version name. All four are
 * instance methods that keep no state.
 */
package com.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class DeviceInfoUtil {
	
	/**
	 *获取手机型号	 
	 */
	public  String getPhoneModel()
	{
		return Build.MODEL;
	}
	/***
	 * 获取SDK版本号
	 */
	public String getSDKModel()
	{
		// Build.VERSION.SDK is the API level as a string, for example "19".
		return Build.VERSION.SDK;
	}
	
	/***
	 * 获取App版本号
	 */
	public  String getAppVersionName(Context mCtx) {
		String versionName = "";

		// A failed package lookup is printed and yields an empty string, as does a null or empty
		// versionName.
		try {
			// ---get the package info---
			PackageManager pm = mCtx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mCtx.getPackageName(), 0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				return "";
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return versionName;
	}
	
	/***
	 * 获取Android手机系统版本
	 */
	public  String getSysModel()
	{
		return Build.VERSION.RELEASE;
	}
	
	

}
