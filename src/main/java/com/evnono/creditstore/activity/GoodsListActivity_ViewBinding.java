/*
 * Finds the five views of GoodsListActivity by id and assigns them to the activity's fields,
 * failing with the field's description if a view is missing or has the wrong type. unbind sets
 * those fields to null again and may be called only once.
 */
package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;
import com.evnono.creditstore.view.AutoLoadListView;
import com.evnono.creditstore.view.CustomSwipeRefreshLayout;

public class GoodsListActivity_ViewBinding<T extends GoodsListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GoodsListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not found or the view cannot be cast, naming the
    // field in the message.
    target.mListGoods = Utils.findRequiredViewAsType(source, R.id.list_goods, "field 'mListGoods'", AutoLoadListView.class);
    target.mLayoutGoodsListRefresher = Utils.findRequiredViewAsType(source, R.id.layout_goods_list_refresher, "field 'mLayoutGoodsListRefresher'", CustomSwipeRefreshLayout.class);
    target.mEdtKeyword = Utils.findRequiredViewAsType(source, R.id.edt_keyword, "field 'mEdtKeyword'", EditText.class);
    target.mTxtNoResult = Utils.findRequiredViewAsType(source, R.id.txt_no_result, "field 'mTxtNoResult'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListGoods = null;
    target.mLayoutGoodsListRefresher = null;
    target.mEdtKeyword = null;
    target.mTxtNoResult = null;
    target.mToolbar = null;

    // Setting target to null marks the bindings as cleared for the check above.
    this.target = null;
  }
}
