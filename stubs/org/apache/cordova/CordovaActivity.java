// A small stand-in for Apache Cordova 3's CordovaActivity, written for this app's host
// (Robolectric), since Cordova 3 is not served by Maven Central.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

/** A screen that shows one CordovaWebView and hosts its plug-ins. */
public class CordovaActivity extends Activity implements CordovaInterface {

    public static final String TAG = "CordovaActivity";

    public CordovaWebView appView;

    /** The plug-in waiting for the result of the activity it started. */
    private CordovaPlugin activityResultPlugin;

    /** Creates the web view with the default client and shows it. */
    public void init() {
        appView = new CordovaWebView(this);
        appView.setWebViewClient(new CordovaWebViewClient(this, appView));
        setContentView(appView);
    }

    /** Loads a page into the web view, creating it first if init() was not called. */
    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        appView.loadUrlIntoView(url, true);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
        activityResultPlugin = plugin;
        super.startActivityForResult(intent, requestCode);
    }

    /** Hands the result to the plug-in that started the activity (once). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin plugin = activityResultPlugin;
        activityResultPlugin = null;
        if (plugin != null) {
            plugin.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appView != null) {
            appView.handleDestroy();
        }
    }
}
