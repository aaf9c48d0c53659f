/*
 * Connects ResetPasswordActivity's annotated fields to the views in its inflated layout and
 * attaches click listeners to the two buttons that forward to the activity's onClick. Every lookup
 * is required, so the constructor throws when an id is absent or a view has the wrong type. unbind
 * undoes all of this exactly once.
 */
package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

public class ResetPasswordActivity_ViewBinding<T extends ResetPasswordActivity> implements Unbinder {
  /**
   * target is held until unbind, and null marks bindings that have already been cleared.
   */
  protected T target;

  /**
   * The clickable views are kept so that unbind can remove their listeners later.
   */
  private View mBtnGetValidateCodeView;

  private View mBtnResetPasswordView;

  @UiThread
  public ResetPasswordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTxtRegPhone = Utils.findRequiredViewAsType(source, R.id.txt_reg_phone, "field 'mTxtRegPhone'", EditText.class);
    target.mTxtRegValidateCode = Utils.findRequiredViewAsType(source, R.id.txt_reg_validate_code, "field 'mTxtRegValidateCode'", EditText.class);
    // The button is looked up once and used twice, as a typed field and as the host of the click
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_get_validate_code, "field 'mBtnGetValidateCode' and method 'onClick'");
    target.mBtnGetValidateCode = Utils.castView(view, R.id.btn_get_validate_code, "field 'mBtnGetValidateCode'", Button.class);
    mBtnGetValidateCodeView = view;
    // The debouncing listener filters rapid repeat clicks before calling target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTxtNewPassword = Utils.findRequiredViewAsType(source, R.id.txt_new_password, "field 'mTxtNewPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_reset_password, "field 'mBtnResetPassword' and method 'onClick'");
    target.mBtnResetPassword = Utils.castView(view, R.id.btn_reset_password, "field 'mBtnResetPassword'", Button.class);
    mBtnResetPasswordView = view;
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
    T target = this.target;
    // A second call to unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTxtRegPhone = null;
    target.mTxtRegValidateCode = null;
    target.mBtnGetValidateCode = null;
    target.mTxtNewPassword = null;
    target.mBtnResetPassword = null;

    // Clearing the listeners drops the anonymous listeners, and with them their reference to
    // target.
    mBtnGetValidateCodeView.setOnClickListener(null);
    mBtnGetValidateCodeView = null;
    mBtnResetPasswordView.setOnClickListener(null);
    mBtnResetPasswordView = null;

    // Clearing target last lets the null check above detect repeated unbinding.
    this.target = null;
  }
}
