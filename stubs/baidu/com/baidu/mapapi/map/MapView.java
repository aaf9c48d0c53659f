/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project because the SDK is
 * not served. A plain renderer: no tiles, markers are image views placed on a flat projection.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

/**
 * A plain FrameLayout holding a BaiduMap. Each marker is an ImageView of its icon, placed by a flat
 * projection (256 * 2^zoom pixels for 360 degrees) around the map centre; tapping it calls the
 * map's OnMarkerClickListener. The user's position is a dot placed the same way.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private View myLocationView;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * The user's position: a blue dot, placed like the markers but centred on its point.
     */
    void showMyLocation(MyLocationData data) {
        if (myLocationView == null) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xFF2979FF);
            myLocationView = new View(getContext());
            myLocationView.setBackground(dot);
            int size = (int) (16 * getResources().getDisplayMetrics().density);
            addView(myLocationView, new LayoutParams(size, size));
        }
        myLocationView.setTag(data);
        requestLayout();
    }

    void addMarkerView(final Marker marker) {
        ImageView view = new ImageView(getContext());
        if (marker.options.icon != null)
            view.setImageResource(marker.options.icon.resourceId);
        view.setTag(marker);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.onMarkerClickListener != null)
                    map.onMarkerClickListener.onMarkerClick(marker);
            }
        });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        double pixelsPerDegree = 256 * Math.pow(2, map.zoom) / 360;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            boolean isMarker = view.getTag() instanceof Marker;
            LatLng position = isMarker ? ((Marker) view.getTag()).options.position
                    : new LatLng(((MyLocationData) view.getTag()).latitude, ((MyLocationData) view.getTag()).longitude);
            LatLng centre = map.target != null ? map.target : position;
            int x = (right - left) / 2 + (int) ((position.longitude - centre.longitude) * pixelsPerDegree) - view.getMeasuredWidth() / 2;
            int y = (bottom - top) / 2 - (int) ((position.latitude - centre.latitude) * pixelsPerDegree)
                    - (isMarker ? view.getMeasuredHeight() : view.getMeasuredHeight() / 2);
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
        }
    }

    /**
     * Nothing runs in the background, so pausing and resuming have nothing to do.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Takes the marker views off the map.
     */
    public void onDestroy() {
        removeAllViews();
        myLocationView = null;
    }
}
