/*
 * Fills the five view fields of an OrderItemView by id from a source view and clears them again on
 * unbind. The constructor must run before unbind, and unbind may run only once per binding.
 */
package com.evnono.creditstore.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

public class OrderItemView_ViewBinding<T extends OrderItemView> implements Unbinder {
  protected T target;

  @UiThread
  public OrderItemView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, with the quoted field description in its message, when the id is missing
    // from source or the view has another type, so a layout lacking any of these ids stops binding
    // at that field.
    target.mImgItem = Utils.findRequiredViewAsType(source, R.id.img_item, "field 'mImgItem'", ImageView.class);
    target.mTxtItemName = Utils.findRequiredViewAsType(source, R.id.txt_item_name, "field 'mTxtItemName'", TextView.class);
    target.mTxtItemSpec = Utils.findRequiredViewAsType(source, R.id.txt_item_spec, "field 'mTxtItemSpec'", TextView.class);
    target.mTxtItemSinglePrice = Utils.findRequiredViewAsType(source, R.id.txt_item_single_price, "field 'mTxtItemSinglePrice'", TextView.class);
    target.mTxtItemOrderAmount = Utils.findRequiredViewAsType(source, R.id.txt_item_order_amount, "field 'mTxtItemOrderAmount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImgItem = null;
    target.mTxtItemName = null;
    target.mTxtItemSpec = null;
    target.mTxtItemSinglePrice = null;
    target.mTxtItemOrderAmount = null;

    // Nulling target last is what makes the repeated-call check above work.
    this.target = null;
  }
}
