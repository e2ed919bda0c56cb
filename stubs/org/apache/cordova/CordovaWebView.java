// A small stand-in for Apache Cordova 3's CordovaWebView, written for this app's host
// (Robolectric), since Cordova 3 is not served by Maven Central.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * The web view that shows the page, with the bridge between the page and the plug-ins.
 *
 * The page calls {@code _cordovaNative.exec(service, action, callbackId, argsJson)}; results go
 * back by evaluating {@code cordova.callbackFromNative(callbackId, isSuccess, status, [message],
 * keepCallback);} in the page.
 */
public class CordovaWebView extends WebView {

    /** Name under which the bridge object is added to the page. */
    public static final String BRIDGE_NAME = "_cordovaNative";

    private static final String LOG_TAG = "CordovaWebView";

    private final CordovaInterface cordova;
    private final Bridge bridge = new Bridge();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Feature name → plug-in class name, read from res/xml/config.xml on first use. */
    private Map<String, String> features;
    /** Plug-ins created so far, by feature name; each lives as long as this web view. */
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();

    public CordovaWebView(Context context) {
        super(context);
        this.cordova = context instanceof CordovaInterface ? (CordovaInterface) context : null;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(bridge, BRIDGE_NAME);
    }

    /** Loads a page. Plug-ins live as long as this web view, so the flag changes nothing here. */
    public void loadUrlIntoView(String url, boolean recreatePlugins) {
        loadUrl(url);
    }

    /** The object the page calls as {@code _cordovaNative}. */
    public Bridge getBridge() {
        return bridge;
    }

    /** The page's entry to the plug-ins. */
    public class Bridge {

        /**
         * Runs one page call in the caller's thread. An unknown feature, an unknown action
         * (execute returns false) or bad arguments (JSONException) answer the page with an error.
         */
        @JavascriptInterface
        public String exec(String service, String action, String callbackId, String argsJson) {
            CallbackContext callbackContext = new CallbackContext(callbackId, CordovaWebView.this);
            CordovaPlugin plugin = getPlugin(service);
            if (plugin == null) {
                callbackContext.sendPluginResult(
                        new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
                return null;
            }
            try {
                if (!plugin.execute(action, new JSONArray(argsJson), callbackContext)) {
                    callbackContext.sendPluginResult(
                            new PluginResult(PluginResult.Status.INVALID_ACTION));
                }
            } catch (JSONException e) {
                LOG.e(LOG_TAG, "bad arguments for " + service + "." + action, e);
                callbackContext.sendPluginResult(
                        new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            }
            return null;
        }
    }

    /** The plug-in for a feature name, created and initialized on first use; null if unknown. */
    private CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin != null) {
            return plugin;
        }
        String className = getFeatures().get(service);
        if (className == null) {
            LOG.e(LOG_TAG, "no feature named " + service + " in config.xml");
            return null;
        }
        try {
            plugin = (CordovaPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            LOG.e(LOG_TAG, "cannot create plug-in " + className, e);
            return null;
        }
        plugins.put(service, plugin);
        plugin.initialize(cordova, this);
        return plugin;
    }

    /** Reads {@code <feature name="X"><param name="android-package" value="cls"/></feature>}. */
    private Map<String, String> getFeatures() {
        if (features != null) {
            return features;
        }
        features = new HashMap<String, String>();
        int id = getResources().getIdentifier("config", "xml", getContext().getPackageName());
        if (id == 0) {
            LOG.e(LOG_TAG, "res/xml/config.xml not found");
            return features;
        }
        XmlResourceParser parser = getResources().getXml(id);
        try {
            String feature = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
                    feature = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.START_TAG && "param".equals(parser.getName())
                        && feature != null
                        && "android-package".equals(parser.getAttributeValue(null, "name"))) {
                    features.put(feature, parser.getAttributeValue(null, "value"));
                } else if (event == XmlPullParser.END_TAG && "feature".equals(parser.getName())) {
                    feature = null;
                }
            }
        } catch (Exception e) {
            LOG.e(LOG_TAG, "cannot read config.xml", e);
        } finally {
            parser.close();
        }
        return features;
    }

    /** Hands one result to the page, on the main thread. */
    void sendPluginResult(PluginResult result, String callbackId) {
        PluginResult.Status status = result.getStatus();
        boolean isSuccess = status == PluginResult.Status.OK
                || status == PluginResult.Status.NO_RESULT;
        String message = result.getMessage() == null ? "" : result.getMessage();
        final String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + isSuccess + "," + status.getCode() + ",[" + message + "],"
                + result.getKeepCallback() + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(js, null));
        }
    }

    /** Tells every plug-in created so far that the screen is being destroyed. */
    void handleDestroy() {
        List<CordovaPlugin> created = new ArrayList<CordovaPlugin>(plugins.values());
        for (CordovaPlugin plugin : created) {
            plugin.onDestroy();
        }
    }
}
