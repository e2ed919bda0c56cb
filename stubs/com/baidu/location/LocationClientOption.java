// Stand-in for the Baidu location SDK (not served by Maven Central): LocationClientOption.
// Only the GPS switch changes what the stand-in's LocationClient does (GPS or network provider);
// mode, coordinate type, GPS notify and address are accepted and not used (the stand-in has no
// Baidu service: coordinates come as the device gives them, with no address).
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
