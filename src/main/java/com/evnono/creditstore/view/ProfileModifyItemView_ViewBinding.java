/*
 * Fills the custom view's item area and name label by ID and nulls them again on unbind. The two
 * fields hold views only between those calls, and a second unbind throws.
 */
package com.evnono.creditstore.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

/**
 * Binds ProfileModifyItemView's item area and name; the view itself is both target and source.
 */
public class ProfileModifyItemView_ViewBinding<T extends ProfileModifyItemView> implements Unbinder {
  protected T target;

  @UiThread
  public ProfileModifyItemView_ViewBinding(T target, View source) {
    this.target = target;

    // A missing ID or a view of the wrong class throws here, with the field name in the message.
    target.mItemViewArea = Utils.findRequiredViewAsType(source, R.id.item_view_area, "field 'mItemViewArea'", FrameLayout.class);
    target.mItemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'mItemName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mItemViewArea = null;
    target.mItemName = null;

    this.target = null;
  }
}
