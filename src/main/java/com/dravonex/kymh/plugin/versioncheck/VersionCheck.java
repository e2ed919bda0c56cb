/*
 * Bridges version-check requests from JavaScript to the event bus. execute keeps the callback, may
 * set KYMH.loginUserId from the first argument, and posts a VERSION_CHECK message; a later Boolean
 * event is answered through onEventMainThread with 1 or 0. "versionCheck" gets an immediate
 * success, while "newVersionFlag" gets no immediate reply and waits for that event. initialize and
 * onDestroy register and unregister with the bus as a pair.
 */
package com.dravonex.kymh.plugin.versioncheck;

import android.util.Log;

import com.android.pc.ioc.event.EventBus;
import com.dravonex.kymh.KYMH;
import com.dravonex.kymh.model.EventBusMessage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class VersionCheck extends CordovaPlugin {

	private final String CHECK_NEW_VERSION = "versionCheck";
	
	private final String NEW_VERSION_FLAG = "newVersionFlag"; 
	//是否注册了eventbus
	private boolean isRegisterEventBus = false;
	
	private EventBus eventBus = EventBus.getDefault();
	
	private CallbackContext callback; 

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		if (!isRegisterEventBus) {
			eventBus.register(this);
			isRegisterEventBus = true;
		}
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		Log.d("KYMH","receive version check from js");
		// ret starts true and only the unmatched branch sets it to false.
		boolean ret = true;
		callback = callbackContext;
		// Any non-empty call updates the user id, e.g. 42 becomes "42"; a JSON null arrives as
		// JSONObject.NULL and becomes "null".
		if (args.length() > 0 && (args.get(0) != null)) {
			KYMH.loginUserId = String.valueOf(args.get(0));
		}

        if (action.equals(CHECK_NEW_VERSION)) {
        	eventBus.post(EventBusMessage.VERSION_CHECK.check);
        	callbackContext.success();
        } else if (action.equals(NEW_VERSION_FLAG)) {
        	eventBus.post(EventBusMessage.VERSION_CHECK.newVersionFlag);
        } else {
        	ret = false;
        	callbackContext.error("action not match");
        }
		return ret;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isRegisterEventBus) {
			eventBus.unregister(this);
			isRegisterEventBus = false;
		}
	}
	
	/**
	 * Unboxes the event, so true is sent as 1 and false as 0 to the last stored callback.
	 */
	public void onEventMainThread(Boolean isShellNeedUpdate) {
		int result = 0;
		if (isShellNeedUpdate) {
			result = 1;
		}
		if (callback != null) {
			callback.success(result);
		}
	}
}
