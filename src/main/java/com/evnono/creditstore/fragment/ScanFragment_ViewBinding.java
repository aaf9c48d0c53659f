/*
 * Binds the eight views that ScanFragment declares with @BindView to its fields from the inflated
 * fragment_scan layout. The constructor must run on the UI thread before the fragment uses those
 * fields. unbind nulls them and then target, so it can succeed only once.
 */
package com.evnono.creditstore.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

public class ScanFragment_ViewBinding<T extends ScanFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ScanFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup checks the id and the type, and the description string names the field in the
    // error when the layout lacks the view or its type differs.
    target.mSrfCamera = Utils.findRequiredViewAsType(source, R.id.srf_camera, "field 'mSrfCamera'", SurfaceView.class);
    target.mImgScanBorder = Utils.findRequiredViewAsType(source, R.id.img_scan_border, "field 'mImgScanBorder'", ImageView.class);
    target.mLayoutCamera = Utils.findRequiredViewAsType(source, R.id.layout_camera, "field 'mLayoutCamera'", FrameLayout.class);
    target.mTxtToolbarTitle = Utils.findRequiredViewAsType(source, R.id.txt_toolbar_title, "field 'mTxtToolbarTitle'", TextView.class);
    target.mTxtTip = Utils.findRequiredViewAsType(source, R.id.txt_tip, "field 'mTxtTip'", TextView.class);
    target.mTxtLoad = Utils.findRequiredViewAsType(source, R.id.txt_load, "field 'mTxtLoad'", TextView.class);
    target.mLayoutLoading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'mLayoutLoading'", LinearLayout.class);
    target.mImgLoad = Utils.findRequiredViewAsType(source, R.id.img_load, "field 'mImgLoad'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, before any field is touched, because the first call already set
    // target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // No listeners were set, so unbind only has to clear the fields the constructor filled.
    target.mSrfCamera = null;
    target.mImgScanBorder = null;
    target.mLayoutCamera = null;
    target.mTxtToolbarTitle = null;
    target.mTxtTip = null;
    target.mTxtLoad = null;
    target.mLayoutLoading = null;
    target.mImgLoad = null;

    this.target = null;
  }
}
