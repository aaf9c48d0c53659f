/*
 * Binds ConfirmOrderActivity's seven view fields from the given root view and sends clicks on the
 * address layout and the submit button to the activity's onClick(View). Both click targets share
 * that one method, which tells them apart by view id, so each listener passes the clicked view
 * through. unbind() reverses the constructor and may run only once.
 */
package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

public class ConfirmOrderActivity_ViewBinding<T extends ConfirmOrderActivity> implements Unbinder {
  protected T target;

  /**
   * Retained so unbind() can clear the listeners after the activity's own fields have been set to
   * null.
   */
  private View layoutReceiveAddressView;
  private View btnSubmitOrderView;

  @UiThread
  public ConfirmOrderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTxtReceiveAddrInfo = Utils.findRequiredViewAsType(source, R.id.txt_receive_addr_info, "field 'mTxtReceiveAddrInfo'", TextView.class);
    target.mTxtReceiveAddress = Utils.findRequiredViewAsType(source, R.id.txt_receive_address, "field 'mTxtReceiveAddress'", TextView.class);
    // Uses findRequiredView and then castView instead of a typed lookup because the same view also
    // needs a click listener. The description string names both the field and the method for the
    // error message.
    view = Utils.findRequiredView(source, R.id.layout_receive_address, "field 'mLayoutReceiveAddress' and method 'onClick'");
    target.mLayoutReceiveAddress = Utils.castView(view, R.id.layout_receive_address, "field 'mLayoutReceiveAddress'", LinearLayout.class);
    layoutReceiveAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mListOrderItems = Utils.findRequiredViewAsType(source, R.id.list_order_items, "field 'mListOrderItems'", ListView.class);
    target.mTxtOrderItemsTotalCount = Utils.findRequiredViewAsType(source, R.id.txt_order_items_total_count, "field 'mTxtOrderItemsTotalCount'", TextView.class);
    target.mTxtTotalPrice = Utils.findRequiredViewAsType(source, R.id.txt_total_price, "field 'mTxtTotalPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_submit_order, "field 'mBtnSubmitOrder' and method 'onClick'");
    target.mBtnSubmitOrder = Utils.castView(view, R.id.btn_submit_order, "field 'mBtnSubmitOrder'", Button.class);
    btnSubmitOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTxtReceiveAddrInfo = null;
    target.mTxtReceiveAddress = null;
    target.mLayoutReceiveAddress = null;
    target.mListOrderItems = null;
    target.mTxtOrderItemsTotalCount = null;
    target.mTxtTotalPrice = null;
    target.mBtnSubmitOrder = null;

    // Removing the listeners drops the views' references back to target, which the anonymous
    // listeners capture.
    layoutReceiveAddressView.setOnClickListener(null);
    layoutReceiveAddressView = null;
    btnSubmitOrderView.setOnClickListener(null);
    btnSubmitOrderView = null;

    // Nulling target marks the binding as cleared; the check at the top of unbind() then throws on
    // any second call.
    this.target = null;
  }
}
