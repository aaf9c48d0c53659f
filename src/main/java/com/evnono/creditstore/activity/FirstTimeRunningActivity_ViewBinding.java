/*
 * Finds the one button by id, stores it in the activity and forwards its debounced clicks to the
 * argument-free onClick(). unbind clears the field, detaches the listener through the kept view
 * and nulls target.
 */
package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

/**
 * Binds FirstTimeRunningActivity's button and sends its clicks to the no-argument onClick().
 */
public class FirstTimeRunningActivity_ViewBinding<T extends FirstTimeRunningActivity> implements Unbinder {
  protected T target;

  /**
   * The clicked views are kept so that unbind can remove their listeners after the target's
   * fields are nulled.
   */
  private View mBtnMainActivityView;

  @UiThread
  public FirstTimeRunningActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_main_activity, "field 'mBtnMainActivity' and method 'onClick'");
    target.mBtnMainActivity = Utils.castView(view, R.id.btn_main_activity, "field 'mBtnMainActivity'", Button.class);
    mBtnMainActivityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBtnMainActivity = null;

    // The target's field is already null, so the listener is removed through the kept view.
    mBtnMainActivityView.setOnClickListener(null);
    mBtnMainActivityView = null;

    this.target = null;
  }
}
