/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project because the SDK is
 * not served. A plain renderer: no tiles, markers are image views placed on a flat projection.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what is on the map: markers, the user's position and the map status (zoom, centre). Each
 * marker is shown by the MapView as a clickable image.
 */
public class BaiduMap {
    private final MapView mapView;
    final List<Marker> markers = new ArrayList<>();
    float zoom = 12;
    LatLng target;
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    OnMarkerClickListener onMarkerClickListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Shown on the map (when enabled) as a dot at the given position.
     */
    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        if (myLocationEnabled)
            mapView.showMyLocation(data);
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.zoom != null)
            zoom = update.zoom;
        if (update.target != null)
            target = update.target;
        mapView.requestLayout();
    }

    /**
     * Without animation here: the same as setMapStatus.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void addOverlay(OverlayOptions options) {
        Marker marker = new Marker((MarkerOptions) options);
        markers.add(marker);
        mapView.addMarkerView(marker);
    }
}
