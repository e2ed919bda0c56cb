/*
 * Cordova plugin that turns the page's hide and show actions into SPLASH_SCREEN hide and show
 * messages on the EventBus, then reports success to the page.
 */
package com.dravonex.kymh.plugin.splashscreen;

import com.android.pc.ioc.event.EventBus;
import com.dravonex.kymh.model.EventBusMessage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 页面的SplashScreen插件：hide/show 通过EventBus通知KYMH（主界面是否已显示）
 */
public class SplashScreen extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action.equals("hide")) {
			EventBus.getDefault().post(EventBusMessage.SPLASH_SCREEN.hide);
		} else if (action.equals("show")) {
			EventBus.getDefault().post(EventBusMessage.SPLASH_SCREEN.show);
		} else {
			// An unknown action returns false and leaves the callback unanswered.
			return false;
		}
		callbackContext.success();
		return true;
	}
}
