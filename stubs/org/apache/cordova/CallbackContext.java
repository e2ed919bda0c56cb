// A small stand-in for Apache Cordova 3's CallbackContext, written for this app's host
// (Robolectric), since Cordova 3 is not served by Maven Central.
package org.apache.cordova;

/**
 * The page's callback for one call. A result without keepCallback is final and closes it;
 * results sent after that are dropped.
 */
public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished = false;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    public synchronized void sendPluginResult(PluginResult result) {
        if (finished) {
            LOG.w("CallbackContext", "callback " + callbackId + " is finished; result dropped");
            return;
        }
        finished = !result.getKeepCallback();
        webView.sendPluginResult(result, callbackId);
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(int message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void error(int message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
