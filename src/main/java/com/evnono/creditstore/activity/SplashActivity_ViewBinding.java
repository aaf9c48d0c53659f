/*
 * Connects SplashActivity's view fields to its layout and routes skip button clicks to its onClick
 * method. ButterKnife.bind(this) builds it: the constructor looks up each required id, casts it to
 * the field's type and fails if a view is missing. unbind clears the fields and removes the click
 * listener.
 */
package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

public class SplashActivity_ViewBinding<T extends SplashActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the skip button apart from the target so unbind can still remove its listener after the
   * target fields are cleared.
   */
  private View viewBtnAdSkip;

  @UiThread
  public SplashActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mImgSplash = Utils.findRequiredViewAsType(source, R.id.img_splash, "field 'mImgSplash'", ImageView.class);
    target.mImgAd = Utils.findRequiredViewAsType(source, R.id.img_ad, "field 'mImgAd'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_ad_skip, "field 'mBtnAdSkip' and method 'onClick'");
    target.mBtnAdSkip = Utils.castView(view, R.id.btn_ad_skip, "field 'mBtnAdSkip'", Button.class);
    viewBtnAdSkip = view;
    // The debouncing listener ignores clicks that follow one another too quickly, so a double tap
    // calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });

    target.mLayoutAd = Utils.findRequiredViewAsType(source, R.id.layout_ad, "field 'mLayoutAd'", FrameLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mImgSplash = null;
    target.mImgAd = null;
    target.mBtnAdSkip = null;
    target.mLayoutAd = null;

    // Removing the listener ends the button's reference back to the activity through this binding.
    viewBtnAdSkip.setOnClickListener(null);
    viewBtnAdSkip = null;

    this.target = null;
  }
}
