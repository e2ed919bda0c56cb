/*
 * Exposes two Cordova actions. getCurrentPosition takes one Baidu location fix and returns it to
 * JavaScript as JSON. startNavigation hands four coordinate strings to StartNavigation to open a
 * map app. For a position request, execute stores the callback in the static cbCtx, keeps it open,
 * builds and configures the LocationClient on first use, and starts it; the listener then builds
 * the JSON, sends it through cbCtx and stops the client. Because cbCtx is shared and overwritten,
 * only the most recent request's callback receives the next fix.
 */
package com.dravonex.kymh.plugin.baidumap;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类是根据百度地图调用
 * 
 * 
 */
public class BaiduLocation extends CordovaPlugin {
	private static final String LOG_TAG = BaiduLocation.class.getSimpleName();
	/**
	 * Static, so it is shared by every plugin instance; the listener always answers whichever
	 * callback execute stored last.
	 */
	public static CallbackContext cbCtx = null;
	public LocationClient mLocationClient = null;
	/**
	 * Reused across startNavigation calls; each call overwrites all four keys before the map is
	 * passed on.
	 */
	private Map<String, String> data_dict = new HashMap<String, String>();

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		LOG.d(LOG_TAG, "BaiduPush#execute");
		boolean ret = false;
		if ("getCurrentPosition".equalsIgnoreCase(action)) {
			cbCtx = callbackContext;
			// An empty result with keepCallback holds the JavaScript callback open, so the
			// listener can answer later, asynchronously.
			PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
			pr.setKeepCallback(true);
			cbCtx.sendPluginResult(pr);

			// The client is created once per plugin instance; later requests only restart it,
			// reusing the registered listener and options.
			if (mLocationClient == null) {
				mLocationClient = new LocationClient(webView.getContext());
				mLocationClient.registerLocationListener(myListener); // 注册监听函数
				initLocation();
			}
			mLocationClient.start();

			ret = true;
		} else if ("startNavigation".equalsIgnoreCase(action)){
			// getString throws JSONException if fewer than four arguments are passed, and it
			// propagates out of execute before any navigation starts.
			data_dict.put("current_lat", args.getString(0));
			data_dict.put("current_lng", args.getString(1));
			data_dict.put("hospital_lat", args.getString(2));
			data_dict.put("hospital_lng", args.getString(3));
			StartNavigation sn = new StartNavigation();
			sn.navigation(cordova.getActivity(), callbackContext, data_dict);

			ret = true;
		}
		// Returns false for any other action, which Cordova reports to JavaScript as an invalid
		// action.
		return ret;
	}

	/**
	 * Must run after mLocationClient is assigned, since it applies the options straight to that
	 * client.
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		option.setOpenGps(true);// 可选，默认false,设置是否使用gps
		option.setLocationNotify(false);// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
		option.setIsNeedAddress(true);// 可选，默认false，设置是否需要地址信息，默认不需要
		mLocationClient.setLocOption(option);
	}

	/**
	 * Turns each fix into JSON. The fields before the branch are added for every outcome. Which
	 * extra fields appear depends on locType, as labelled by the describe text: 61 adds GPS speed,
	 * satellites, altitude, direction and address, and 161 adds address and operators. A code not
	 * listed here gets no describe at all.
	 */
	public BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			JSONObject json = new JSONObject();
			try {
				json.put("time", location.getTime());
				json.put("locType", location.getLocType());
				json.put("latitude", location.getLatitude());
				json.put("longitude", location.getLongitude());
				json.put("radius", location.getRadius());
				json.put("city", location.getCity());
				json.put("cityCode", location.getCityCode());
				json.put("province", location.getProvince());

				if (location.getLocType() == 61) {
					json.put("speed", location.getSpeed());
					// gps返回的当前卫星数量
					json.put("satellite", location.getSatelliteNumber());
					// gps返回的当前高度
					json.put("height", location.getAltitude());
					// gps返回的方向
					json.put("direction", location.getDirection());
					json.put("addr", location.getAddrStr());
					json.put("describe", "gps定位成功");
				} else if (location.getLocType() == 161) {
					json.put("addr", location.getAddrStr());
					json.put("operationers", location.getOperators());
					json.put("describe", "网络定位成功");
				} else if (location.getLocType() == 66) {
					json.put("describe", "离线定位成功，离线定位结果也是有效的");
				} else if (location.getLocType() == 167) {
					json.put("describe", "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
				} else if (location.getLocType() == 63) {
					json.put("describe", "网络不同导致定位失败，请检查网络是否通畅");
				} else if (location.getLocType() == 62) {
					json.put("describe", "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
				}
				LOG.i(LOG_TAG, json.toString());
				PluginResult result = new PluginResult(PluginResult.Status.OK, json);
				result.setKeepCallback(true);
				// keepCallback stays true, so the same JavaScript callback can receive further
				// results.
				cbCtx.sendPluginResult(result);
			} catch (JSONException e) {
				String errMsg = e.getMessage();
				LOG.e(LOG_TAG, errMsg, e);
				PluginResult pr = new PluginResult(PluginResult.Status.ERROR, errMsg);
				pr.setKeepCallback(true);
				cbCtx.sendPluginResult(pr);
			} finally {
				// Stopping in finally makes each getCurrentPosition yield a single fix, whether
				// the JSON step succeeded or not; the next request calls start again.
				mLocationClient.stop();
			}
		}
	};
}
