/*
 * Looks up thirteen views for the login and registration panels and stores them in the activity.
 * Six of them get debounced click listeners that pass the clicked view to target.onClick(View),
 * which tells them apart by id. The five text fields and two panel layouts are only stored. unbind
 * may run once after construction: it nulls all thirteen fields, detaches the six listeners
 * through the kept views, and nulls target.
 */
package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

/**
 * Binds LoginActivity's login and registration panels and sends clicks on their six buttons and
 * links to onClick(View). unbind undoes this and may run only once.
 */
public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  /**
   * Null only after unbind; the null check in unbind relies on that.
   */
  protected T target;

  /**
   * The clicked views are kept so that unbind can remove their listeners after the target's
   * fields are nulled.
   */
  private View mBtnLoginView;

  private View mBtnForgetPasswordView;

  private View mBtnGetValidateCodeView;

  private View mBtnRegView;

  private View mBtnGotoRegView;

  private View mBtnGotoLoginView;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, with the quoted field text, when the id is absent or the view has
    // another type, so a layout edit shows up at bind time.
    target.mLayoutLogin = Utils.findRequiredViewAsType(source, R.id.layout_login, "field 'mLayoutLogin'", LinearLayout.class);
    target.mLayoutReg = Utils.findRequiredViewAsType(source, R.id.layout_reg, "field 'mLayoutReg'", LinearLayout.class);
    target.mTxtAccount = Utils.findRequiredViewAsType(source, R.id.txt_account, "field 'mTxtAccount'", EditText.class);
    target.mTxtPassword = Utils.findRequiredViewAsType(source, R.id.txt_password, "field 'mTxtPassword'", EditText.class);
    // Each clickable view is found as a plain View, cast for the target's field, then kept in a
    // private field so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'onClick'");
    target.mBtnLogin = Utils.castView(view, R.id.btn_login, "field 'mBtnLogin'", Button.class);
    mBtnLoginView = view;
    // The debounced listener drops a click that arrives while an earlier one is still being
    // handled, so a double tap on login triggers one call; p0 carries the view whose id onClick
    // switches on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_forget_password, "field 'mBtnForgetPassword' and method 'onClick'");
    // Cast to TextView rather than Button; any view accepts a click listener.
    target.mBtnForgetPassword = Utils.castView(view, R.id.btn_forget_password, "field 'mBtnForgetPassword'", TextView.class);
    mBtnForgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTxtRegPhone = Utils.findRequiredViewAsType(source, R.id.txt_reg_phone, "field 'mTxtRegPhone'", EditText.class);
    target.mTxtRegValidateCode = Utils.findRequiredViewAsType(source, R.id.txt_reg_validate_code, "field 'mTxtRegValidateCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_get_validate_code, "field 'mBtnGetValidateCode' and method 'onClick'");
    target.mBtnGetValidateCode = Utils.castView(view, R.id.btn_get_validate_code, "field 'mBtnGetValidateCode'", Button.class);
    mBtnGetValidateCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTxtRegPassword = Utils.findRequiredViewAsType(source, R.id.txt_reg_password, "field 'mTxtRegPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_reg, "field 'mBtnReg' and method 'onClick'");
    target.mBtnReg = Utils.castView(view, R.id.btn_reg, "field 'mBtnReg'", Button.class);
    mBtnRegView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_goto_reg, "field 'mBtnGotoReg' and method 'onClick'");
    // The links that switch panels are whole LinearLayouts, clickable through the same kind of
    // listener.
    target.mBtnGotoReg = Utils.castView(view, R.id.btn_goto_reg, "field 'mBtnGotoReg'", LinearLayout.class);
    mBtnGotoRegView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_goto_login, "field 'mBtnGotoLogin' and method 'onClick'");
    target.mBtnGotoLogin = Utils.castView(view, R.id.btn_goto_login, "field 'mBtnGotoLogin'", LinearLayout.class);
    mBtnGotoLoginView = view;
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
    // Copied to a local so the check and the field writes see one value.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLayoutLogin = null;
    target.mLayoutReg = null;
    target.mTxtAccount = null;
    target.mTxtPassword = null;
    target.mBtnLogin = null;
    target.mBtnForgetPassword = null;
    target.mTxtRegPhone = null;
    target.mTxtRegValidateCode = null;
    target.mBtnGetValidateCode = null;
    target.mTxtRegPassword = null;
    target.mBtnReg = null;
    target.mBtnGotoReg = null;
    target.mBtnGotoLogin = null;

    // Detached after the fields are cleared, using the kept references because the target's fields
    // are already null.
    mBtnLoginView.setOnClickListener(null);
    mBtnLoginView = null;
    mBtnForgetPasswordView.setOnClickListener(null);
    mBtnForgetPasswordView = null;
    mBtnGetValidateCodeView.setOnClickListener(null);
    mBtnGetValidateCodeView = null;
    mBtnRegView.setOnClickListener(null);
    mBtnRegView = null;
    mBtnGotoRegView.setOnClickListener(null);
    mBtnGotoRegView = null;
    mBtnGotoLoginView.setOnClickListener(null);
    mBtnGotoLoginView = null;

    // Nulled last, so a repeated unbind fails at the check above.
    this.target = null;
  }
}
