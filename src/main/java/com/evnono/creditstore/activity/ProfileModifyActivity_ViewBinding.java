/*
 * Looks up layout_profile_items in the given view and stores it in the activity's
 * mLayoutProfileItems; unbind nulls that field before dropping the target.
 */
package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

/**
 * Binds ProfileModifyActivity's row container; the lookup is required, and unbind may run once.
 */
public class ProfileModifyActivity_ViewBinding<T extends ProfileModifyActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ProfileModifyActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws when the id is missing or the view is not a LinearLayout; the quoted field name goes
    // into the error message.
    target.mLayoutProfileItems = Utils.findRequiredViewAsType(source, R.id.layout_profile_items, "field 'mLayoutProfileItems'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mLayoutProfileItems = null;

    // Clearing target last is what makes the null check above reject a repeated unbind.
    this.target = null;
  }
}
