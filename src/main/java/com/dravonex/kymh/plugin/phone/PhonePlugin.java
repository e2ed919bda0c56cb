/*
 * Handles the "call" action by opening the phone dialer with the first argument filled in as a
 * tel: number, then reporting success to JavaScript.
 */
package com.dravonex.kymh.plugin.phone;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

public class PhonePlugin extends CordovaPlugin {
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		boolean ret = false;
		if (action.equals("call")){
			// getString throws JSONException when no argument was passed, so that case fails by
			// exception instead of success.
			String phoneNum = args.getString(0);
			LOG.d("KYMH","calling phone number:"+phoneNum);
			// A null or empty number skips the dialer, but success is still sent and true
			// returned.
			if (phoneNum!=null&&!"".equals(phoneNum)){
				call(phoneNum);
			}
			callbackContext.success();
			ret = true;
		}
		return ret;
	}

	/**
	 * 打电话
	 * @param phonenum
	 */
	public void call(String phonenum) {
		// The dialer opens with the number; the user places the call.
		Intent intent=new Intent(Intent.ACTION_DIAL,Uri.fromParts("tel",phonenum,null));
		// NEW_TASK lets the dialer start as its own task from the Cordova activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cordova.getActivity().startActivity(intent);
	}
}
