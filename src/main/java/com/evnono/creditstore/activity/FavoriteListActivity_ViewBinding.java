/*
 * Looks up the activity's refresher, list and empty-result views by id and assigns them to its
 * fields, failing if any view is missing or of the wrong type. unbind clears those fields and the
 * target reference, so it can succeed only once.
 */
package com.evnono.creditstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;
import com.evnono.creditstore.view.AutoLoadListView;
import com.evnono.creditstore.view.CustomSwipeRefreshLayout;

public class FavoriteListActivity_ViewBinding<T extends FavoriteListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FavoriteListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mFavoriteListRefresher = Utils.findRequiredViewAsType(source, R.id.favorite_list_refresher, "field 'mFavoriteListRefresher'", CustomSwipeRefreshLayout.class);
    target.mListFavorites = Utils.findRequiredViewAsType(source, R.id.list_favorites, "field 'mListFavorites'", AutoLoadListView.class);
    target.mTxtNoResult = Utils.findRequiredViewAsType(source, R.id.txt_no_result, "field 'mTxtNoResult'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFavoriteListRefresher = null;
    target.mListFavorites = null;
    target.mTxtNoResult = null;

    this.target = null;
  }
}
