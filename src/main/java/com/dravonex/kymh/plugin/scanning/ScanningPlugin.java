/*
 * Starts the scanning screen MipcaActivityCapture when JavaScript calls "scanning", and answers
 * the stored callback when a Bundle is posted on the event bus. initialize registers the plugin
 * with the bus and onDestroy unregisters it. The static isEnter flag stops a second scan screen
 * from opening until a result Bundle clears it.
 */
package com.dravonex.kymh.plugin.scanning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.pc.ioc.event.EventBus;
import com.dravonex.kymh.activity.MipcaActivityCapture;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

public class ScanningPlugin extends CordovaPlugin {

	private EventBus eventBus = EventBus.getDefault();

	/**
	 * Only the latest "scanning" call's context is kept; it is not cleared after success.
	 */
	private CallbackContext callback;

	/**
	 * Static, so shared by every instance: set when the screen opens and reset only in
	 * onEventMainThread; while it is true, startScanning does nothing and the new callback waits
	 * for the next Bundle.
	 */
	public static boolean isEnter = false;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		eventBus.register(this);
	}
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		boolean ret = false;
		if (action.equals("scanning")){
			callback = callbackContext;
			this.startScanning();
			ret = true;
		}
		return ret;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}

	public void startScanning() {
		if (!isEnter) {
			isEnter = true;
			Activity activity = this.cordova.getActivity();
			Intent intent = new Intent();
			intent.setClass(activity, MipcaActivityCapture.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * Receives Bundle events from the bus; it clears isEnter even when the Bundle or callback is
	 * null.
	 */
	public void onEventMainThread(Bundle result) {
		isEnter = false;
		LOG.d("KYMH","receive scann result msg");
		if (result != null && callback != null) {
			String resultStr = result.getString("textCode");
			// The picCode value is read and discarded; only the textCode string reaches
			// JavaScript.
			result.getParcelable("picCode");
			callback.success(resultStr);
		}
	}

}
