/*
 * Stand-in for the Baidu location SDK (com.baidu.location), written for this project because the
 * SDK is not served. A plain device stand-in over Android's LocationManager.
 */
package com.baidu.location;

import android.location.Location;

/**
 * A position taken from an Android Location; coordinates are those of the Location (not converted
 * to Baidu's coordinate systems).
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float direction;
    private final float radius;

    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        direction = location.getBearing();
        radius = location.getAccuracy();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getDirection() {
        return direction;
    }

    /**
     * The accuracy radius in metres.
     */
    public float getRadius() {
        return radius;
    }
}
