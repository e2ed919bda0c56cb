/*
 * Checks connectivity through ConnectivityManager, using the application context so a short-lived
 * context passed in is not held by the system service.
 */
package com.dravonex.kymh.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network Utils
 */
public class NetUtil {
	/**
	 * 当前网络是否已连接
	 * @param ctx
	 * @return <b>true</b>:网络已连接
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		// Reports true when either the Wi-Fi or the mobile network is connected; other network
		// types, and a missing ConnectivityManager, give false.
		boolean isConnectNewwork = false;
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// getNetworkInfo returns null on devices without that radio, hence a null check per
			// network.
			if ((wifiInfo != null && wifiInfo.isConnected()) || (mobInfo != null && mobInfo.isConnected())) {
				isConnectNewwork = true;
			}
		}
		return isConnectNewwork;
	}

	/**
	 * 当前网络是否为WIFI
	 * @param ctx
	 * @return <b>true</b>:WIFI网络已连接
	 */
	public static boolean isWifiConnected(Context ctx) {
		ConnectivityManager connecMag = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only Wi-Fi counts, so a connected mobile network alone gives false.
		NetworkInfo wifiInfo = connecMag.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiInfo != null && wifiInfo.isConnected();
	}
}
