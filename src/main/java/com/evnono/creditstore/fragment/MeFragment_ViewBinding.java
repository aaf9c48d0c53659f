/*
 * Binds the views of a MeFragment layout to the fragment's fields and sends clicks on six of them
 * to the fragment's single onClick method. The constructor must run once, on the UI thread, with
 * the inflated root as source, before the fragment touches those fields. It keeps its own
 * reference to each clickable view so that unbind can detach the listeners after the fragment's
 * fields are cleared. unbind can succeed only once, because it nulls target and a second call
 * throws.
 */
package com.evnono.creditstore.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeFragment_ViewBinding<T extends MeFragment> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so null means the bindings are already cleared
   * and is what the guard in unbind checks.
   */
  protected T target;

  /**
   * Kept apart from target.mBtnLogout because unbind nulls the target fields first and still needs
   * this view to remove its listener.
   */
  private View mBtnLogoutView;

  private View mBtnMeCreditsRecordsView;

  private View mLayoutTopHeaderView;

  private View mBtnMeLocationRecordsView;

  private View mBtnMePasswordModifyView;

  private View mBtnSignInView;

  @UiThread
  public MeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The two lists only need a reference and get no click listener, so findRequiredViewAsType
    // does the lookup and the type check in one step.
    target.mListMeShoppingOperators = Utils.findRequiredViewAsType(source, R.id.list_me_shopping_operators, "field 'mListMeShoppingOperators'", ListView.class);
    target.mListMeAppOperators = Utils.findRequiredViewAsType(source, R.id.list_me_app_operators, "field 'mListMeAppOperators'", ListView.class);
    // The description string is used only in the error raised when source has no view with this id
    // or the view has the wrong type, so a layout change fails here rather than later.
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'mBtnLogout' and method 'onClick'");
    target.mBtnLogout = Utils.castView(view, R.id.btn_logout, "field 'mBtnLogout'", Button.class);
    mBtnLogoutView = view;
    // DebouncingOnClickListener lets only the first of a burst of rapid clicks through, so a
    // double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All six listeners call the same target.onClick, which must tell the views apart by
        // clickedView's id.
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_me_credits_records, "field 'mBtnMeCreditsRecords' and method 'onClick'");
    target.mBtnMeCreditsRecords = Utils.castView(view, R.id.btn_me_credits_records, "field 'mBtnMeCreditsRecords'", LinearLayout.class);
    mBtnMeCreditsRecordsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The top header frame is clickable and is bound with the same steps as the buttons.
    view = Utils.findRequiredView(source, R.id.layout_top_header, "field 'mLayoutTopHeader' and method 'onClick'");
    target.mLayoutTopHeader = Utils.castView(view, R.id.layout_top_header, "field 'mLayoutTopHeader'", FrameLayout.class);
    mLayoutTopHeaderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The scroll view, head image and nickname text are bound without listeners, like the two
    // lists.
    target.mMeScrollView = Utils.findRequiredViewAsType(source, R.id.me_scroll_view, "field 'mMeScrollView'", NestedScrollView.class);
    target.mImgMeHead = Utils.findRequiredViewAsType(source, R.id.img_me_head, "field 'mImgMeHead'", CircleImageView.class);
    target.mTxtMeNickname = Utils.findRequiredViewAsType(source, R.id.txt_me_nickname, "field 'mTxtMeNickname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_me_location_records, "field 'mBtnMeLocationRecords' and method 'onClick'");
    target.mBtnMeLocationRecords = Utils.castView(view, R.id.btn_me_location_records, "field 'mBtnMeLocationRecords'", LinearLayout.class);
    mBtnMeLocationRecordsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_me_password_modify, "field 'mBtnMePasswordModify' and method 'onClick'");
    target.mBtnMePasswordModify = Utils.castView(view, R.id.btn_me_password_modify, "field 'mBtnMePasswordModify'", LinearLayout.class);
    mBtnMePasswordModifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sign_in, "field 'mBtnSignIn' and method 'onClick'");
    target.mBtnSignIn = Utils.castView(view, R.id.btn_sign_in, "field 'mBtnSignIn'", Button.class);
    mBtnSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind ends here, before any field is touched, because the first call set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListMeShoppingOperators = null;
    target.mListMeAppOperators = null;
    target.mBtnLogout = null;
    target.mBtnMeCreditsRecords = null;
    target.mLayoutTopHeader = null;
    target.mMeScrollView = null;
    target.mImgMeHead = null;
    target.mTxtMeNickname = null;
    target.mBtnMeLocationRecords = null;
    target.mBtnMePasswordModify = null;
    target.mBtnSignIn = null;

    // Removing each listener drops the anonymous class's reference to the fragment, so a view that
    // outlives the fragment cannot call onClick on it.
    mBtnLogoutView.setOnClickListener(null);
    mBtnLogoutView = null;
    mBtnMeCreditsRecordsView.setOnClickListener(null);
    mBtnMeCreditsRecordsView = null;
    mLayoutTopHeaderView.setOnClickListener(null);
    mLayoutTopHeaderView = null;
    mBtnMeLocationRecordsView.setOnClickListener(null);
    mBtnMeLocationRecordsView = null;
    mBtnMePasswordModifyView.setOnClickListener(null);
    mBtnMePasswordModifyView = null;
    mBtnSignInView.setOnClickListener(null);
    mBtnSignInView = null;

    // Cleared last, after every field is null and every listener is detached, so the guard above
    // trips only after a complete unbind.
    this.target = null;
  }
}
