package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

import com.baidu.mapapi.map.MapView;

/**
 * Binds MyLocationRecordsActivity's map view; unbind clears it again.
 */
public class MyLocationRecordsActivity_ViewBinding<T extends MyLocationRecordsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyLocationRecordsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mMapView'", MapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMapView = null;

    this.target = null;
  }
}
