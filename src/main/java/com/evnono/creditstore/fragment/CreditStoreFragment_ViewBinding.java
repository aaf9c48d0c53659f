/*
 * Connects CreditStoreFragment's view fields and click methods to the views of its inflated
 * layout. The constructor looks up each view by id, casts it to the field's type and stores it in
 * the target. For the five clickable views it installs a DebouncingOnClickListener that forwards
 * to onClick, onGoodsItemsClick or onClickToList, and keeps the view so unbind can detach that
 * listener. unbind clears every bound field and listener and then the target, so a second call
 * fails.
 */
package com.evnono.creditstore.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;
import com.evnono.creditstore.view.ImageWithTextButton;
import com.evnono.creditstore.view.SlideShow;
import com.evnono.creditstore.view.ViewsListPagerLayout;

/**
 * Bounding T by CreditStoreFragment lets the same binding serve subclasses, assigning the
 * package-private fields directly.
 */
public class CreditStoreFragment_ViewBinding<T extends CreditStoreFragment> implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings are gone.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener set on this view.
   */
  private View mBtnCreditStoreCreditsView;

  private View mBtnCreditStoreOrdersView;

  private View mBtnCreditStoreRulesView;

  private View mGoodsHotBigView;

  private View mLayoutHotTitleView;

  /**
   * Must run on the main thread, once the fragment's layout has been inflated into source.
   */
  @UiThread
  public CreditStoreFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Throws when the id is missing or the view has another type; the quoted text names the field
    // in that error.
    target.mCreditStoreSlideshow = Utils.findRequiredViewAsType(source, R.id.credit_store_slideshow, "field 'mCreditStoreSlideshow'", SlideShow.class);
    target.mCreditStoreRefreshLayout = Utils.findRequiredViewAsType(source, R.id.credit_store_refresh_layout, "field 'mCreditStoreRefreshLayout'", SwipeRefreshLayout.class);
    target.mCreditStoreCategories = Utils.findRequiredViewAsType(source, R.id.credit_store_categories, "field 'mCreditStoreCategories'", ViewsListPagerLayout.class);
    target.mTxtToolbarTitle = Utils.findRequiredViewAsType(source, R.id.txt_toolbar_title, "field 'mTxtToolbarTitle'", TextView.class);
    // Looked up and cast in two steps because the same view also needs a listener and a saved
    // reference.
    View view = Utils.findRequiredView(source, R.id.btn_credit_store_credits, "field 'mBtnCreditStoreCredits' and method 'onClick'");
    target.mBtnCreditStoreCredits = Utils.castView(view, R.id.btn_credit_store_credits, "field 'mBtnCreditStoreCredits'", ImageWithTextButton.class);
    mBtnCreditStoreCreditsView = view;
    // The debouncing listener drops repeat clicks that come before it resets, so one fast double
    // tap starts one activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view on; onClick chooses its action by the view's id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_credit_store_orders, "field 'mBtnCreditStoreOrders' and method 'onClick'");
    target.mBtnCreditStoreOrders = Utils.castView(view, R.id.btn_credit_store_orders, "field 'mBtnCreditStoreOrders'", ImageWithTextButton.class);
    mBtnCreditStoreOrdersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_credit_store_rules, "field 'mBtnCreditStoreRules' and method 'onClick'");
    target.mBtnCreditStoreRules = Utils.castView(view, R.id.btn_credit_store_rules, "field 'mBtnCreditStoreRules'", ImageWithTextButton.class);
    mBtnCreditStoreRulesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.goods_hot_big, "field 'mGoodsHotBig' and method 'onGoodsItemsClick'");
    target.mGoodsHotBig = Utils.castView(view, R.id.goods_hot_big, "field 'mGoodsHotBig'", LinearLayout.class);
    mGoodsHotBigView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onGoodsItemsClick reads the tag that init set on this view.
        target.onGoodsItemsClick(p0);
      }
    });
    // The toolbar gets no listener, so no reference to it is kept for unbind.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.layout_hot_title, "field 'mLayoutHotTitle' and method 'onClickToList'");
    target.mLayoutHotTitle = Utils.castView(view, R.id.layout_hot_title, "field 'mLayoutHotTitle'", LinearLayout.class);
    mLayoutHotTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Only this view is bound to onClickToList, which is why its switch has a single case.
        target.onClickToList(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind, or one after a failed one, lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCreditStoreSlideshow = null;
    target.mCreditStoreRefreshLayout = null;
    target.mCreditStoreCategories = null;
    target.mTxtToolbarTitle = null;
    target.mBtnCreditStoreCredits = null;
    target.mBtnCreditStoreOrders = null;
    target.mBtnCreditStoreRules = null;
    target.mGoodsHotBig = null;
    target.mToolbar = null;
    target.mLayoutHotTitle = null;

    // The listeners capture target, so removing them stops the views from keeping the fragment
    // reachable.
    mBtnCreditStoreCreditsView.setOnClickListener(null);
    mBtnCreditStoreCreditsView = null;
    mBtnCreditStoreOrdersView.setOnClickListener(null);
    mBtnCreditStoreOrdersView = null;
    mBtnCreditStoreRulesView.setOnClickListener(null);
    mBtnCreditStoreRulesView = null;
    mGoodsHotBigView.setOnClickListener(null);
    mGoodsHotBigView = null;
    mLayoutHotTitleView.setOnClickListener(null);
    mLayoutHotTitleView = null;

    // Cleared last, which marks the binding as done for the check above.
    this.target = null;
  }
}
