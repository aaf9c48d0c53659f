/*
 * Wires CartActivity's view fields from an inflated layout and sends pay-button clicks to its
 * no-argument onClick(). The constructor fills the activity's fields and keeps the button
 * reference. unbind() later undoes all of this and may run only once, since a second call finds
 * target null and throws.
 */
package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

public class CartActivity_ViewBinding<T extends CartActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from target.mBtnGoToPay so unbind() can still detach the click listener after it
   * has nulled the activity's fields.
   */
  private View btnGoToPayView;

  @UiThread
  public CartActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at once if the id is missing from the layout or the view has
    // another type, so a layout change surfaces at bind time rather than as a later null.
    target.mListCartItems = Utils.findRequiredViewAsType(source, R.id.list_cart_items, "field 'mListCartItems'", ListView.class);
    target.mChkCheckAll = Utils.findRequiredViewAsType(source, R.id.chk_check_all, "field 'mChkCheckAll'", CheckBox.class);
    target.mTxtTotalPrice = Utils.findRequiredViewAsType(source, R.id.txt_total_price, "field 'mTxtTotalPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_go_to_pay, "field 'mBtnGoToPay' and method 'onClick'");
    target.mBtnGoToPay = Utils.castView(view, R.id.btn_go_to_pay, "field 'mBtnGoToPay'", Button.class);
    btnGoToPayView = view;
    // The debouncing listener drops rapid repeat taps, so a burst of clicks produces a single
    // onClick() call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.mLayoutCartEmpty = Utils.findRequiredViewAsType(source, R.id.layout_cart_empty, "field 'mLayoutCartEmpty'", LinearLayout.class);
    target.mLayoutBottomOpr = Utils.findRequiredViewAsType(source, R.id.layout_bottom_opr, "field 'mLayoutBottomOpr'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListCartItems = null;
    target.mChkCheckAll = null;
    target.mTxtTotalPrice = null;
    target.mBtnGoToPay = null;
    target.mLayoutCartEmpty = null;
    target.mLayoutBottomOpr = null;

    btnGoToPayView.setOnClickListener(null);
    btnGoToPayView = null;

    this.target = null;
  }
}
