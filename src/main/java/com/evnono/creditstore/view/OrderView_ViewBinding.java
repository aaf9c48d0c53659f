/*
 * Fills the five view fields of an OrderView by id from a source view, including mTxtOrderStatus,
 * and sets them back to null on unbind. Each binding can be unbound only once.
 */
package com.evnono.creditstore.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

public class OrderView_ViewBinding<T extends OrderView> implements Unbinder {
  protected T target;

  @UiThread
  public OrderView_ViewBinding(T target, View source) {
    this.target = target;

    // Every id must exist in source with the matching type, or the lookup throws with the quoted
    // field name in its message, so order_layout has to keep all five ids.
    target.mTxtOrderNumber = Utils.findRequiredViewAsType(source, R.id.txt_order_number, "field 'mTxtOrderNumber'", TextView.class);
    target.mTxtOrderStatus = Utils.findRequiredViewAsType(source, R.id.txt_order_status, "field 'mTxtOrderStatus'", TextView.class);
    target.mTxtTotalCost = Utils.findRequiredViewAsType(source, R.id.txt_total_cost, "field 'mTxtTotalCost'", TextView.class);
    target.mLayoutOprButtonsArea = Utils.findRequiredViewAsType(source, R.id.layout_opr_buttons_area, "field 'mLayoutOprButtonsArea'", LinearLayout.class);
    target.mLayoutOrderItemsArea = Utils.findRequiredViewAsType(source, R.id.layout_order_items_area, "field 'mLayoutOrderItemsArea'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws here, because the first call leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTxtOrderNumber = null;
    target.mTxtOrderStatus = null;
    target.mTxtTotalCost = null;
    target.mLayoutOprButtonsArea = null;
    target.mLayoutOrderItemsArea = null;

    // Clearing target after the fields drops this binding's reference to the OrderView.
    this.target = null;
  }
}
