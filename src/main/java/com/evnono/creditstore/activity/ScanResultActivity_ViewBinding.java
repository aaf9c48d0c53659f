/*
 * Connects ScanResultActivity's annotated fields to the views in its inflated layout and attaches
 * click listeners to the result image and the submit button, both forwarding to the activity's
 * onClick. Every lookup is required, so the constructor throws when an id is absent or a view has
 * the wrong type. unbind clears the fields and listeners exactly once.
 */
package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

public class ScanResultActivity_ViewBinding<T extends ScanResultActivity> implements Unbinder {
  /**
   * target is held until unbind, and null marks bindings that have already been cleared.
   */
  protected T target;

  /**
   * The two clickable views are kept so that unbind can remove their listeners.
   */
  private View mImgRmbResultView;

  private View mBtnSubmitCommentView;

  @UiThread
  public ScanResultActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTxtRmbScanResult = Utils.findRequiredViewAsType(source, R.id.txt_rmb_scan_result, "field 'mTxtRmbScanResult'", TextView.class);
    // The image is looked up once and used both as a typed field and as a click target, so tapping
    // it reaches onClick, which closes the screen.
    view = Utils.findRequiredView(source, R.id.img_rmb_result, "field 'mImgRmbResult' and method 'onClick'");
    target.mImgRmbResult = Utils.castView(view, R.id.img_rmb_result, "field 'mImgRmbResult'", ImageView.class);
    mImgRmbResultView = view;
    // The debouncing listener filters rapid repeat taps before forwarding to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEdtComment = Utils.findRequiredViewAsType(source, R.id.edt_comment, "field 'mEdtComment'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_submit_comment, "field 'mBtnSubmitComment' and method 'onClick'");
    target.mBtnSubmitComment = Utils.castView(view, R.id.btn_submit_comment, "field 'mBtnSubmitComment'", Button.class);
    mBtnSubmitCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // mLayoutComment has no listener and is bound only so the activity can show it after a
    // successful scan.
    target.mLayoutComment = Utils.findRequiredViewAsType(source, R.id.layout_comment, "field 'mLayoutComment'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTxtRmbScanResult = null;
    target.mImgRmbResult = null;
    target.mEdtComment = null;
    target.mBtnSubmitComment = null;
    target.mLayoutComment = null;

    // Removing the listeners releases their captured reference to target.
    mImgRmbResultView.setOnClickListener(null);
    mImgRmbResultView = null;
    mBtnSubmitCommentView.setOnClickListener(null);
    mBtnSubmitCommentView = null;

    // Clearing target last lets the null check above detect repeated unbinding.
    this.target = null;
  }
}
