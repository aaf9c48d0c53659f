/*
 * Looks up seven views in the source view and stores them in the activity's fields. It then
 * attaches a debounced click listener to five of them, and each listener passes the clicked view
 * to target.onClick(View). unbind mirrors the constructor: it clears the fields, detaches the five
 * listeners through the views kept in the private fields, and nulls target so that a second call
 * throws.
 */
package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

/**
 * Binds ConfirmPayActivity's payment views and sends clicks on the two payment rows, their radio
 * buttons and the pay button to onClick(View). unbind undoes this and may run only once.
 */
public class ConfirmPayActivity_ViewBinding<T extends ConfirmPayActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here as its already-cleared marker.
   */
  protected T target;

  /**
   * The clicked views are kept so that unbind can remove their listeners after the target's
   * fields are nulled.
   */
  private View mRdoAlipayView;

  private View mLayoutAlipayView;

  private View mRdoWechatPayView;

  private View mLayoutWechatPayView;

  private View mBtnPayView;

  @UiThread
  public ConfirmPayActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view: it is found once as a plain View, cast for the target's
    // field, then kept for unbind.
    View view;
    // findRequiredViewAsType throws, with the quoted field text in its message, when the id is
    // absent or the view has another type, so a layout change fails at bind time instead of later.
    target.mTxtCash = Utils.findRequiredViewAsType(source, R.id.txt_cash, "field 'mTxtCash'", TextView.class);
    // The radio group gets no listener here; only its buttons and the rows around them do.
    target.mGrpPaymentMethod = Utils.findRequiredViewAsType(source, R.id.grp_payment_method, "field 'mGrpPaymentMethod'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.rdo_alipay, "field 'mRdoAlipay' and method 'onClick'");
    target.mRdoAlipay = Utils.castView(view, R.id.rdo_alipay, "field 'mRdoAlipay'", RadioButton.class);
    mRdoAlipayView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still being handled, so a double tap reaches onClick once. p0 is the clicked view, which
    // lets onClick(View) tell the five sources apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The whole Alipay row is clickable as well as its radio button, and both report to the same
    // onClick with different ids.
    view = Utils.findRequiredView(source, R.id.layout_alipay, "field 'mLayoutAlipay' and method 'onClick'");
    target.mLayoutAlipay = Utils.castView(view, R.id.layout_alipay, "field 'mLayoutAlipay'", LinearLayout.class);
    mLayoutAlipayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rdo_wechat_pay, "field 'mRdoWechatPay' and method 'onClick'");
    target.mRdoWechatPay = Utils.castView(view, R.id.rdo_wechat_pay, "field 'mRdoWechatPay'", RadioButton.class);
    mRdoWechatPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_wechat_pay, "field 'mLayoutWechatPay' and method 'onClick'");
    target.mLayoutWechatPay = Utils.castView(view, R.id.layout_wechat_pay, "field 'mLayoutWechatPay'", LinearLayout.class);
    mLayoutWechatPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pay, "field 'mBtnPay' and method 'onClick'");
    target.mBtnPay = Utils.castView(view, R.id.btn_pay, "field 'mBtnPay'", Button.class);
    mBtnPayView = view;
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
    // Copied to a local so the null check and the field writes below all see one value.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTxtCash = null;
    target.mGrpPaymentMethod = null;
    target.mRdoAlipay = null;
    target.mLayoutAlipay = null;
    target.mRdoWechatPay = null;
    target.mLayoutWechatPay = null;
    target.mBtnPay = null;

    // The listeners are reached through the kept views because the target's fields were nulled
    // just above.
    mRdoAlipayView.setOnClickListener(null);
    mRdoAlipayView = null;
    mLayoutAlipayView.setOnClickListener(null);
    mLayoutAlipayView = null;
    mRdoWechatPayView.setOnClickListener(null);
    mRdoWechatPayView = null;
    mLayoutWechatPayView.setOnClickListener(null);
    mLayoutWechatPayView = null;
    mBtnPayView.setOnClickListener(null);
    mBtnPayView = null;

    // Nulled last, so a repeated unbind fails at the check above.
    this.target = null;
  }
}
