// Stand-in for the Umeng analytics SDK (not served by Maven Central): MobclickAgent.
// No analytics service here: onResume and onPause do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
