/*
 * Forwards incoming SMS broadcasts to the web page. initialize registers a MessageReceiver built
 * with this plugin as its IRecevier. execute records the callback from a getMessage call, and
 * onMsgReceive passes each message text to that callback. onDestroy unregisters the receiver.
 */
package com.dravonex.kymh.plugin.message;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.util.Log;

import com.dravonex.kymh.interfaces.IRecevier;
import com.dravonex.kymh.model.EnumType;
import com.dravonex.kymh.receiver.MessageReceiver;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 消息插件，接收短信并传给页面
 *
 */
public class MessagePlugin extends CordovaPlugin implements IRecevier {
	
	private static final String LOG_TAG = "MessagePlugin";
	private CallbackContext msgReceiveCallbackContext;
	private BroadcastReceiver msgReceiver;
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// The null check keeps a second initialize on this instance from registering a duplicate
		// receiver.
		if (msgReceiver == null) {
			msgReceiver = new MessageReceiver(this);
            webView.getContext().registerReceiver(msgReceiver, intentFilter);
        }
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		
		boolean result = false;
		
		if (action.equals("getMessage")) {
			// Only the latest getMessage callback is kept; messages that arrive before any call
			// are dropped by onMsgReceive.
			this.msgReceiveCallbackContext = callbackContext;
			Log.d("KYMH", "get message from js");
			result = true;
		}
		
		return result;
	}

	@Override
	public void onDestroy() {
		if (msgReceiver != null) {
            try {
                webView.getContext().unregisterReceiver(msgReceiver);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error unregistering network receiver: " + e.getMessage(), e);
            } finally {
                // Clearing in finally means a repeat onDestroy does nothing, even when
                // unregistering threw.
                msgReceiver = null;
            }
		}
	}

	@Override
	public void onMsgReceive(String msg) {
		if (msgReceiveCallbackContext != null) {
			// success sends a result without keepCallback, so one getMessage call receives one
			// message; Cordova ignores later sends on the finished callback until getMessage is
			// called again.
			msgReceiveCallbackContext.success(msg);
		}
	}
	
	/**
	 * Empty: this plugin reacts only to messages, so the other IRecevier callbacks do nothing.
	 */
	@Override
	public void onNetStateChanged(boolean isNetConnected) {
		
	}

	@Override
	public void onHomeKeyPressed(EnumType.HOME_KEY_TYPE type) {
		
	}
	
}
