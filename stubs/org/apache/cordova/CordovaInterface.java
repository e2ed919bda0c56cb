// A small stand-in for Apache Cordova 3's CordovaInterface, written for this app's host
// (Robolectric), since Cordova 3 is not served by Maven Central.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

/** What a plug-in may ask of the screen that hosts it. */
public interface CordovaInterface {

    Activity getActivity();

    /** Starts an activity; its result goes to the plug-in's onActivityResult. */
    void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode);
}
