/*
 * Fires the load-more callback once when the last item scrolls into view. It will not fire again
 * until the caller calls setLoading(false).
 */
package com.evnono.creditstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滚动到最后一项时自动加载更多的ListView
 */
public class AutoLoadListView extends ListView {
    /**
     * 正在加载时不再触发加载，加载结束后由调用者用setLoading(false)清除
     */
    private boolean loading;

    public AutoLoadListView(Context context) {
        super(context);
    }

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置加载更多的Listener，最后一项显示出来且不在加载中时调用
     */
    public void setOnLoadmoreListener(final IonLoadMore listener, Context context) {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With 20 items, first visible index 15 and 5 visible, 15 + 5 >= 20 triggers a
                // load; totalItemCount > 0 stops an empty list from triggering.
                if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Set before the callback, so a scroll event during loading cannot start a
                    // second load.
                    loading = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * 加载更多的回调
     */
    public interface IonLoadMore {
        void onLoadMore();
    }
}
