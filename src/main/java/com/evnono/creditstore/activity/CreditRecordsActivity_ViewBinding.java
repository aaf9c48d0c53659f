/*
 * Connects CreditRecordsActivity's current-credits text, tab layout and pager fields to views
 * found by id in source. Each lookup is a required one, so a missing id or a view of another type
 * ends construction with an exception naming the field. unbind clears the three fields and the
 * target, and a second unbind throws IllegalStateException.
 */
package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

public class CreditRecordsActivity_ViewBinding<T extends CreditRecordsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CreditRecordsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTxtCurrentCredits = Utils.findRequiredViewAsType(source, R.id.txt_current_credits, "field 'mTxtCurrentCredits'", TextView.class);
    target.mTabCreditRecords = Utils.findRequiredViewAsType(source, R.id.tab_credit_records, "field 'mTabCreditRecords'", TabLayout.class);
    target.mPagerCreditRecords = Utils.findRequiredViewAsType(source, R.id.pager_credit_records, "field 'mPagerCreditRecords'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTxtCurrentCredits = null;
    target.mTabCreditRecords = null;
    target.mPagerCreditRecords = null;

    // Clearing target is what makes a repeated unbind fail the check above.
    this.target = null;
  }
}
