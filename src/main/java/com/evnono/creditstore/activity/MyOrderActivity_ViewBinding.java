package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

/**
 * Binds MyOrderActivity's order tabs and their pager; unbind clears them again.
 */
public class MyOrderActivity_ViewBinding<T extends MyOrderActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyOrderActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTabMyOrder = Utils.findRequiredViewAsType(source, R.id.tab_my_order, "field 'mTabMyOrder'", TabLayout.class);
    target.mPagerOrder = Utils.findRequiredViewAsType(source, R.id.pager_order, "field 'mPagerOrder'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTabMyOrder = null;
    target.mPagerOrder = null;

    this.target = null;
  }
}
