/*
 * Connects WebBrowserActivity's view fields to its layout. ButterKnife.bind(this) builds it: the
 * constructor finds each required id and casts it to the field's type, failing if it is missing.
 * unbind clears the fields again.
 */
package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

public class WebBrowserActivity_ViewBinding<T extends WebBrowserActivity> implements Unbinder {
  protected T target;

  @UiThread
  public WebBrowserActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mWebMain = Utils.findRequiredViewAsType(source, R.id.web_main, "field 'mWebMain'", WebView.class);
    target.mProgressWebLoad = Utils.findRequiredViewAsType(source, R.id.progress_web_load, "field 'mProgressWebLoad'", ProgressBar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mWebMain = null;
    target.mProgressWebLoad = null;

    this.target = null;
  }
}
