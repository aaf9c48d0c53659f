/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project because the SDK is
 * not served. A plain renderer: no tiles, markers are image views placed on a flat projection.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A change of the map status: a new zoom level or a new centre (null for no change).
 */
public class MapStatusUpdate {
    final Float zoom;
    final LatLng target;

    MapStatusUpdate(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }
}
