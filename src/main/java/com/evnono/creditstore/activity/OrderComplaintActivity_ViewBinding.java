package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

/**
 * Binds OrderComplaintActivity's complaint text field; unbind clears it again.
 */
public class OrderComplaintActivity_ViewBinding<T extends OrderComplaintActivity> implements Unbinder {
  protected T target;

  @UiThread
  public OrderComplaintActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mEdtComplaint = Utils.findRequiredViewAsType(source, R.id.edt_complaint, "field 'mEdtComplaint'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEdtComplaint = null;

    this.target = null;
  }
}
