// A small stand-in for Apache Cordova 3's CordovaPlugin, written for this app's host
// (Robolectric), since Cordova 3 is not served by Maven Central.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/** Base of a native plug-in the page calls by its feature name (res/xml/config.xml). */
public class CordovaPlugin {

    public CordovaInterface cordova;
    public CordovaWebView webView;

    /** Called once, right after the web view creates the plug-in. */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** Runs one page call. Returning false tells the page the action is unknown. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        return false;
    }

    /** Result of an activity this plug-in started through cordova.startActivityForResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /** The hosting screen is being destroyed. */
    public void onDestroy() {
    }
}
