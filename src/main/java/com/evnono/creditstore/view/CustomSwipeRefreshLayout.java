/*
 * Remembers the refresh listener it is given, so performRefresh can start the spinner and run the
 * same listener from code.
 */
package com.evnono.creditstore.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 可以在代码中触发刷新的SwipeRefreshLayout
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private OnRefreshListener refreshListener;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        // Only the last listener set is kept, which is the same one the superclass uses.
        this.refreshListener = listener;
    }

    /**
     * 显示刷新动画并调用刷新Listener，与用户下拉刷新的效果相同
     */
    public void performRefresh() {
        // setRefreshing(true) alone shows the spinner but does not call the listener, so the
        // listener is called directly below.
        setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }
}
