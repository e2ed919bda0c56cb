// A small stand-in for Apache Cordova 3's PluginResult, written for this app's host
// (Robolectric), since Cordova 3 is not served by Maven Central.
package org.apache.cordova;

import org.json.JSONObject;

/** One answer to a page call: a status, an optional message, and whether the call stays open. */
public class PluginResult {

    /** Statuses, with the number the page receives as callbackFromNative's status. */
    public enum Status {
        NO_RESULT(0),
        OK(1),
        CLASS_NOT_FOUND_EXCEPTION(2),
        INVALID_ACTION(7),
        JSON_EXCEPTION(8),
        ERROR(9);

        private final int code;

        Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final Status status;
    /** The message as JSON text, or null when there is none. */
    private final String message;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this.status = status;
        this.message = null;
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = JSONObject.quote(message);
    }

    public PluginResult(Status status, int message) {
        this.status = status;
        this.message = String.valueOf(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    public Status getStatus() {
        return status;
    }

    /** The message encoded as JSON (a string is quoted), or null when the result has none. */
    public String getMessage() {
        return message;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }
}
