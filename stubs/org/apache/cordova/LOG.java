// A small stand-in for Apache Cordova 3's LOG, written for this app's host (Robolectric),
// since Cordova 3 is not served by Maven Central.
package org.apache.cordova;

import android.util.Log;

/** Log lines, handed on to android.util.Log. */
public class LOG {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
