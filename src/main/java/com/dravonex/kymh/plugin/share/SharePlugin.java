/*
 * Starts WeChat, QQ Zone or Weibo sharing on the UI thread, depending on the action from
 * JavaScript. wxshare builds a Wxshare with the plugin, qqshare builds a Qzoneshare with the
 * plugin and callback, and weiboshare opens WbResActivity for a result routed to this plugin. The
 * latest callback is also kept in a public static field that other classes can reach. Any other
 * action returns false.
 */
package com.dravonex.kymh.plugin.share;

import android.content.Intent;

import com.dravonex.kymh.share.qq.Qzoneshare;
import com.dravonex.kymh.share.weibo.WbResActivity;
import com.dravonex.kymh.share.weixin.Wxshare;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

public class SharePlugin extends CordovaPlugin {

	/** qq空间分享 */
	private final static String ACTION_QQSHARE = "qqshare";

	/** 微信分享 */
	private final static String ACTION_WXSHARE = "wxshare";

	/** 微博分享 */
	private final static String ACTION_WBSHARE = "weiboshare";

	/**
	 * Overwritten on every execute, even for an unmatched action, so it always holds the most
	 * recent context.
	 */
	public static CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean ret = false;
		SharePlugin.callbackContext = callbackContext;
		LOG.d("KYMH","receive share from js:"+action);
		if (ACTION_WXSHARE.equals(action)) { //微信分享
			// The share work is posted to the UI thread, so execute returns true before the share
			// has started.
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Wxshare wxshare = new Wxshare(SharePlugin.this);
					wxshare.start();
				}
			});
			ret = true;
		} else if (ACTION_QQSHARE.equals(action)) {
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// callbackContext here is the execute parameter, which shadows the static
					// field; both hold the same context at this point.
					Qzoneshare qZoneShare = new Qzoneshare(SharePlugin.this,callbackContext);
					qZoneShare.start();
				}
			});
			ret = true;
		} else if (ACTION_WBSHARE.equals(action)) {
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Intent intent = new Intent(SharePlugin.this.cordova.getActivity(), WbResActivity.class);
					// Passing the plugin makes Cordova route the activity result to this plugin,
					// with request code 0.
					SharePlugin.this.cordova.startActivityForResult(SharePlugin.this, intent, 0);
				}
			});
			ret = true;
		}
		return ret;
	}
	
}
