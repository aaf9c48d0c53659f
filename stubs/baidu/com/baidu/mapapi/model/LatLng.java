/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project because the SDK is
 * not served. A plain renderer: no tiles, markers are image views placed on a flat projection.
 */
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
