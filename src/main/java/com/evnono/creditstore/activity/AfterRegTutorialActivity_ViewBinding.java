package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

/**
 * Binds AfterRegTutorialActivity's tutorial image and next button; clicks on the button go to the
 * activity's no-argument onClick(). unbind undoes both and may run only once.
 */
public class AfterRegTutorialActivity_ViewBinding<T extends AfterRegTutorialActivity> implements Unbinder {
  protected T target;

  /**
   * The clicked views are kept so that unbind can remove their listeners after the target's
   * fields are nulled.
   */
  private View mBtnNextView;

  @UiThread
  public AfterRegTutorialActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mImgTutorial = Utils.findRequiredViewAsType(source, R.id.img_tutorial, "field 'mImgTutorial'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'onClick'");
    target.mBtnNext = Utils.castView(view, R.id.btn_next, "field 'mBtnNext'", Button.class);
    mBtnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImgTutorial = null;
    target.mBtnNext = null;

    mBtnNextView.setOnClickListener(null);
    mBtnNextView = null;

    this.target = null;
  }
}
