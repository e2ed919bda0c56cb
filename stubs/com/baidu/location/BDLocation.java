// Stand-in for the Baidu location SDK (not served by Maven Central): BDLocation.
// One result: a device fix as locType 61 (time, latitude, longitude, radius, speed, altitude,
// bearing, satellites when the fix carries them), or locType 62 when there is none. No address,
// city or operator (no Baidu service here).
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    static final int TYPE_GPS_LOCATION = 61;
    static final int TYPE_CRITERIA_EXCEPTION = 62;

    private final int locType;
    private final String time;
    private double latitude;
    private double longitude;
    private double altitude;
    private float radius;
    private float speed;
    private float direction;
    private int satelliteNumber;

    BDLocation(Location fix) {
        if (fix == null) {
            locType = TYPE_CRITERIA_EXCEPTION;
            time = format(System.currentTimeMillis());
            return;
        }
        locType = TYPE_GPS_LOCATION;
        time = format(fix.getTime());
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        altitude = fix.getAltitude();
        radius = fix.getAccuracy();
        speed = fix.getSpeed();
        direction = fix.getBearing();
        satelliteNumber = fix.getExtras() == null ? 0 : fix.getExtras().getInt("satellites");
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    public int getLocType() {
        return locType;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getDirection() {
        return direction;
    }

    public String getCity() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }

    public int getOperators() {
        return 0;
    }
}
