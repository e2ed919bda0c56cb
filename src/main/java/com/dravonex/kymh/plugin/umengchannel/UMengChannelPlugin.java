/*
 * Answers "getUMengChannel" with a channel string: the value from Util.getChannel, or, when that
 * is empty, the UMENG_CHANNEL meta-data entry from the manifest. Nothing is sent and false is
 * returned when the application has no meta-data.
 */
package com.dravonex.kymh.plugin.umengchannel;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dravonex.kymh.utils.Util;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class UMengChannelPlugin extends CordovaPlugin {

	public static final String ACTION_GET_UMENG_CHANNEL = "getUMengChannel";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		Log.d("KYMH","js request for umeng channel");
		boolean ret = false;
		if (ACTION_GET_UMENG_CHANNEL.equals(action)) {
			PackageManager packageManager = this.cordova.getActivity().getPackageManager();
			try {
				// Looking up the app's own package name is expected to succeed; a
				// NameNotFoundException is rethrown unchecked below.
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.cordova.getActivity().getPackageName(), PackageManager.GET_META_DATA);
				if (null != applicationInfo) {
					if (null != applicationInfo.metaData) {
						String umengchannel = Util.getChannel(this.cordova.getActivity());
						// Only the exact empty string triggers the fallback; a null from
						// Util.getChannel is sent as it is.
						if ("".equals(umengchannel)) {
							// The cast assumes a string entry; a meta-data value Android stores as
							// a number would throw ClassCastException here.
							umengchannel = (String)applicationInfo.metaData.get("UMENG_CHANNEL");
						}
						callbackContext.success(umengchannel);
						ret = true;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				throw new RuntimeException("Could not read the name in the manifest file.", e);
			}
		}
		return ret;
	}

}
