/*
 * Looks up the two text views by id and writes them into the activity. No listeners are attached,
 * so, unlike the clickable bindings, no views are kept here.
 */
package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

/**
 * Binds ExpressActivity's two text views; every lookup is required, and unbind may run once.
 */
public class ExpressActivity_ViewBinding<T extends ExpressActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ExpressActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws with the quoted field text if the id is missing or the view is not a TextView.
    target.mTxtExpressCompany = Utils.findRequiredViewAsType(source, R.id.txt_express_company, "field 'mTxtExpressCompany'", TextView.class);
    target.mTxtExpressNum = Utils.findRequiredViewAsType(source, R.id.txt_express_num, "field 'mTxtExpressNum'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mTxtExpressCompany = null;
    target.mTxtExpressNum = null;

    // Cleared last, so a repeated unbind throws at the null check.
    this.target = null;
  }
}
