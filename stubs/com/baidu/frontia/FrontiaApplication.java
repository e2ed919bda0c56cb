// Stand-in for the Baidu Frontia SDK (not served by Maven Central): FrontiaApplication.
// A plain Application; onCreate does nothing beyond Application's own.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
