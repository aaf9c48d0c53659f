/*
 * The fragment's three view fields hold real views only between the constructor and unbind. The
 * constructor needs the inflated layout as source, and a second unbind throws.
 */
package com.evnono.creditstore.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

/**
 * Binds CreditStore2Fragment's web view and toolbar from its inflated layout; unbind clears them
 * again.
 */
public class CreditStore2Fragment_ViewBinding<T extends CreditStore2Fragment> implements Unbinder {
  protected T target;

  @UiThread
  public CreditStore2Fragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing or the view has another type, and names
    // the field in its message.
    target.mWebCreditStore = Utils.findRequiredViewAsType(source, R.id.web_credit_store, "field 'mWebCreditStore'", WebView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTxtToolbarTitle = Utils.findRequiredViewAsType(source, R.id.txt_toolbar_title, "field 'mTxtToolbarTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails loudly here rather than silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWebCreditStore = null;
    target.mToolbar = null;
    target.mTxtToolbarTitle = null;

    // Dropping the target reference releases the fragment and marks the binding as cleared for the
    // check above.
    this.target = null;
  }
}
