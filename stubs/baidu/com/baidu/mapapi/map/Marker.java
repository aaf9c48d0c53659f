/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project because the SDK is
 * not served. A plain renderer: no tiles, markers are image views placed on a flat projection.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * A marker added to a BaiduMap.
 */
public class Marker {
    final MarkerOptions options;

    Marker(MarkerOptions options) {
        this.options = options;
    }

    public Bundle getExtraInfo() {
        return options.extraInfo;
    }
}
