/*
 * Links the two view fields of a ViewsListPagerLayout to the views with matching ids inside a
 * source view, and fails if a view is missing or has another type. unbind nulls those fields and
 * the target, so it works once and a second call throws.
 */
package com.evnono.creditstore.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.creditstore.R;

public class ViewsListPagerLayout_ViewBinding<T extends ViewsListPagerLayout> implements Unbinder {
    protected T target;

    @UiThread
    public ViewsListPagerLayout_ViewBinding(T target, View source) {
        this.target = target;

        // Throws if the id is absent or the view is not of the given class, naming the field in
        // the message.
        target.mButtonPagerContainer = Utils.findRequiredViewAsType(source, R.id.button_pager_container, "field 'mButtonPagerContainer'", ViewPager.class);
        target.mButtonPagerDots = Utils.findRequiredViewAsType(source, R.id.button_pager_dots, "field 'mButtonPagerDots'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.mButtonPagerContainer = null;
        target.mButtonPagerDots = null;

        this.target = null;
    }
}
