/*
 * Fills the activity's list and empty-text fields from the source view and wires the add button to
 * the activity's onClick through a debouncing listener; unbind reverses both, detaching the
 * listener and nulling the fields and the target.
 */
package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

/**
 * Binds ReceiveAddressActivity's list and empty text and routes the add button to
 * target.onClick(); every lookup is required, and unbind may run once.
 */
public class ReceiveAddressActivity_ViewBinding<T extends ReceiveAddressActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the add button's listener.
   */
  private View viewBtnAddAddress;

  @UiThread
  public ReceiveAddressActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mListAddresses = Utils.findRequiredViewAsType(source, R.id.list_addresses, "field 'mListAddresses'", ListView.class);
    target.mTxtNoResult = Utils.findRequiredViewAsType(source, R.id.txt_no_result, "field 'mTxtNoResult'", TextView.class);
    // Throws when the button is absent; the quoted method name goes into the error message.
    View view = Utils.findRequiredView(source, R.id.btn_add_address, "method 'onClick'");
    viewBtnAddAddress = view;
    // The debouncing listener drops a click that arrives before the previous one's re-enable has
    // run on the main thread, so a quick double tap opens one form.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mListAddresses = null;
    target.mTxtNoResult = null;

    // Detaching the listener stops the button from holding the target through the anonymous class.
    viewBtnAddAddress.setOnClickListener(null);
    viewBtnAddAddress = null;

    this.target = null;
  }
}
