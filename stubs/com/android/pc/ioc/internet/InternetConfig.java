// Stand-in for the com.android.pc.ioc library (not served by Maven Central): InternetConfig.
// Carries the key that picks the target's @InjectHttp(key) method.
package com.android.pc.ioc.internet;

public class InternetConfig {
    private int key;

    public void setKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
