/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project because the SDK is
 * not served. A plain renderer: no tiles, markers are image views placed on a flat projection.
 */
package com.baidu.mapapi.map;

/**
 * An image for markers, kept as its drawable resource id.
 */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
