// A small stand-in for Apache Cordova 3's CordovaWebViewClient, written for this app's host
// (Robolectric), since Cordova 3 is not served by Maven Central.
package org.apache.cordova;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The web view's default client: every link loads in the web view itself. */
public class CordovaWebViewClient extends WebViewClient {

    protected final CordovaInterface cordova;
    protected final CordovaWebView appView;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
