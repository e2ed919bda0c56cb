// Stand-in for the Umeng analytics SDK (not served by Maven Central): AnalyticsConfig.
// No analytics service here: setChannel does nothing.
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void setChannel(String channel) {
    }
}
