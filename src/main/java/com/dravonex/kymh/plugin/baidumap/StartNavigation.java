/*
 * Opens driving directions from the current position to a destination in an installed map app.
 * navigation copies the four coordinate strings into fields, tells JavaScript which app it chose,
 * and then calls the launcher that reads those fields, so the fields only hold values after
 * navigation has set them. Baidu Map is tried first, with the coordinates as given. Gaode gets
 * them converted by bd_decrypt. With neither installed, it reports JSMap, logs, and launches
 * nothing.
 */
package com.dravonex.kymh.plugin.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/**
 * 启动地图导航
 * 启动百度地图或者高德地图
 * 
 */
public class StartNavigation {
	/**
	 * Set by navigation and read by the start methods; a missing dictionary key leaves the field
	 * null.
	 */
	private String current_lat = null;
	private String current_lng = null;
	private String hospital_lat = null;
	private String hospital_lng = null;

	/**
	 * 启动地图导航
	 * @param context
	 * @param callbackContext
	 * @param data_dict
	 */
	public void navigation(Activity context, CallbackContext callbackContext,
			Map<String, String> data_dict) {
		this.current_lat = data_dict.get("current_lat");
		this.current_lng = data_dict.get("current_lng");
		this.hospital_lat = data_dict.get("hospital_lat");
		this.hospital_lng = data_dict.get("hospital_lng");
		// 优先使用百度地图
		if (isInstallByread(context, "com.baidu.BaiduMap")) {
			// The result is sent before launching and without keepCallback, so JavaScript learns
			// the chosen app even if the launch then fails, and the callback is closed.
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.OK, map_name_baidu));
			startBaiDuNavigation(context);
		} else if (isInstallByread(context, "com.autonavi.minimap")) {
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.OK, map_name_gaode));
			startGaoDeNavigation(context);
		} else {
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.OK, map_name_js));
			Log.e(LOG_TAG, no_map_app);
		}
	}

	/**
	 * Installation is judged by the package manager (the manifest's queries let it see the map apps).
	 */
	private boolean isInstallByread(Activity context, String packageName) {
		try {
			// getPackageInfo either returns the package or throws NameNotFoundException, so the
			// catch is the not-installed path.
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/*
	 * 启动百度地图
	 */
	private void startBaiDuNavigation(Activity context) {
		try {
			StringBuffer sb = new StringBuffer();
			// Builds an intent: URI whose fragment names the bdapp scheme and limits the intent to
			// the Baidu package; the coordinates are URI-encoded, while the names and src are not.
			sb.append("intent://map/direction?");
			sb.append("origin=latlng:" + Uri.encode(this.current_lat) + ","
					+ Uri.encode(this.current_lng) + "|name:" + "当前位置");
			sb.append("&destination=latlng:" + Uri.encode(this.hospital_lat) + ","
					+ Uri.encode(this.hospital_lng) + "|name:" + "终点位置");
			sb.append("&mode=driving");
			sb.append("&src=" + "示例网|示例应用");
			sb.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

			// Intent.getIntent parses the intent: form; a malformed string throws
			// URISyntaxException, which is only printed, so nothing opens.
			Intent intent = Intent.getIntent(sb.toString());
			context.startActivity(intent); // 启动调用
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 启动高德地图
	 */
	private void startGaoDeNavigation(Activity context) {
		// parseDouble throws NumberFormatException on a non-numeric or null coordinate; this
		// happens outside the try below and is not caught by it.
		Map<String, String> meCoordMap = bd_decrypt(
				Double.parseDouble(this.current_lat),
				Double.parseDouble(this.current_lng));
		Map<String, String> hosCoordMap = bd_decrypt(
				Double.parseDouble(this.hospital_lat),
				Double.parseDouble(this.hospital_lng));

		String me_gd_lat = meCoordMap.get("gd_lat");
		String me_gd_lng = meCoordMap.get("gd_lon");

		String hos_gd_lat = hosCoordMap.get("gd_lat");
		String hos_gd_lng = hosCoordMap.get("gd_lon");

		try {

			StringBuffer sb = new StringBuffer();
			// The coordinates are appended as the decimal strings bd_decrypt produced, without
			// encoding.
			sb.append("androidamap://route?");
			sb.append("sourceApplication=" + "示例应用"); // App的应用名
			sb.append("&slat=" + me_gd_lat); // 起点纬度
			sb.append("&slon=" + me_gd_lng); // 起点经度
			sb.append("&sname=" + "当前位置"); // 起点名称
			sb.append("&dlat=" + hos_gd_lat); // 终点纬度
			sb.append("&dlon=" + hos_gd_lng); // 终点经度
			sb.append("&dname=" + "终点位置"); // 终点名称
			sb.append("&dev=0");
			sb.append("&m=0");
			sb.append("&t=2");

			Intent intent = Intent.getIntent(sb.toString());
			context.startActivity(intent); // 启动调用

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 将百度地图的坐标转换成高德地图的坐标，并以字符串的格式存储
	 */
	public static Map<String, String> bd_decrypt(double bd_lat, double bd_lon) {

		// Subtracts fixed offsets, converts to polar form, nudges the radius and angle by small
		// sine and cosine terms, and converts back. Example: bd_lon 116.4065 and bd_lat 39.906
		// give x 116.4 and y 39.9 before the nudges, so the result lies close to (116.4, 39.9).
		double X_PI = 3.14159265358979324 * 3000.0 / 180.0;
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		double gd_lon = z * Math.cos(theta);
		double gd_lat = z * Math.sin(theta);

		Map<String, String> coor_data = new HashMap<String, String>();
		// Concatenating with an empty string stores Double.toString of each value, keeping its
		// full printed precision.
		coor_data.put("gd_lat", gd_lat + "");
		coor_data.put("gd_lon", gd_lon + "");
		return coor_data;
	}

	/**
	 * These names are the success payload sent to JavaScript to say which app was chosen.
	 */
	private static final String map_name_baidu = "BaiDuMap";
	private static final String map_name_gaode = "GaoDeMap";
	private static final String map_name_js = "JSMap";
	private static final String no_map_app = "没有安装百度或高德地图客户端";
	private static final String LOG_TAG = "GasStation";
}
