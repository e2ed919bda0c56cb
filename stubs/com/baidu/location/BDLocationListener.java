// Stand-in for the Baidu location SDK (not served by Maven Central): BDLocationListener.
// The listener a LocationClient hands each location to.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
