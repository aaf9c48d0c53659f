/*
 * Lays out the child views of a layout resource across pages of a ViewPager, viewsPerRow views per
 * page in a one-row grid, with a dot per page when there is more than one. setViews inflates the
 * resource and moves its children into the views array. It then sets the adapter and page listener
 * and builds the dots. The adapter wraps each page's slice of views in a new GridLayout on demand
 * and empties that grid when the page is destroyed, so the same view objects can be added again.
 * The listener moves the enabled dot from lastPage to the selected page.
 */
package com.evnono.creditstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnono.creditstore.R;

public class ViewsListPagerLayout extends LinearLayout {
    /**
     * Filled by the binding class during ButterKnife.bind in the constructor.
     */
    @BindView(R.id.button_pager_container)
    ViewPager mButtonPagerContainer;
    @BindView(R.id.button_pager_dots)
    LinearLayout mButtonPagerDots;

    /**
     * Views per page, also used as the grid's column count.
     */
    private int viewsPerRow = 4;

    /**
     * Shared with the adapter; page p shows the slice starting at p times viewsPerRow.
     */
    private View[] views;

    /**
     * Page whose dot is enabled, reset with each new set of dots.
     */
    private int lastPage = 0;

    public ViewsListPagerLayout(Context context) {
        this(context, null);
    }

    public ViewsListPagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewsListPagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attrs is null when the one-argument constructor is used, and the default below then
        // applies.
        TypedArray customAttr = context.obtainStyledAttributes(attrs, R.styleable.ViewsListPagerLayout);
        // The default is 4 per page.
        viewsPerRow = customAttr.getInt(R.styleable.ViewsListPagerLayout_viewsPerRow, 4);
        customAttr.recycle();
        // Inflation must come before binding, since binding looks up the two views by id.
        inflate(getContext(), R.layout.views_list_pager_layout, this);
        ButterKnife.bind(this);
    }

    //set a layout resource id, inflate it to a ViewGroup, and get its child views in order as the items in pager
    public void setViews(@LayoutRes int resId) {
        try {
            // The root must be a ViewGroup; anything else throws and is caught below.
            ViewGroup buttonLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(resId, null, false);
            views = new View[buttonLayout.getChildCount()];
            // Children are copied in layout order before they are detached.
            for (int i = 0; i < buttonLayout.getChildCount(); i++) {
                views[i] = buttonLayout.getChildAt(i);
            }
            //detach all from their parent, they are wrapped into a GridLayout per pager page later
            buttonLayout.removeAllViews();
            //then init the pager, the adapter wraps the views
            mButtonPagerContainer.setAdapter(new ViewsListPagerAdapter());
            //add ViewPager page change listener, when the page changes, we need to update the dots
            //(the dots and listener of an earlier call are dropped first)
            mButtonPagerDots.removeAllViews();
            mButtonPagerContainer.clearOnPageChangeListeners();
            lastPage = 0;
            mButtonPagerContainer.addOnPageChangeListener(new ViewsListPageChangeListener());
            //finally, init the dots
            initDots();
        } catch (Exception e) {
            // A bad resource only logs a stack trace; fields set before the failure keep their new
            // values.
            e.printStackTrace();
        }
    }

    private void initDots() {
        //create dots according to the pages count
        int totalPages;
        // Rounds up: 10 views at 4 per page gives 10 % 4 = 2, so 2 + 1 = 3 pages; 8 views give
        // exactly 2.
        if (views.length % viewsPerRow > 0) {
            totalPages = views.length / viewsPerRow + 1;
        } else {
            totalPages = views.length / viewsPerRow;
        }
        // A single page gets no dots at all.
        if (totalPages > 1) {
            // One LayoutParams object is shared by every dot.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.dot_size),
                    getResources().getDimensionPixelSize(R.dimen.dot_size)
            );
            layoutParams.setMargins(5, 0, 5, 0);
            for (int i = 0; i < totalPages; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(R.drawable.dots_selector);
                imageView.setLayoutParams(layoutParams);
                if (i == 0) {
                    imageView.setEnabled(true);
                } else {
                    imageView.setEnabled(false);
                }
                mButtonPagerDots.addView(imageView);
            }
        }
    }

    private class ViewsListPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Same rounding as initDots, so the number of pages matches the number of dots.
            if (views.length % viewsPerRow > 0) {
                return views.length / viewsPerRow + 1;
            }
            return views.length / viewsPerRow;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridLayout pageView = new GridLayout(getContext());
            pageView.setRowCount(1);
            pageView.setColumnCount(viewsPerRow);
            // Takes views from position times viewsPerRow up to the next page or the end; with 10
            // views at 4 per page, page 2 gets views 8 and 9.
            for (int i = position * viewsPerRow; i < (position + 1) * viewsPerRow && i < views.length; i++) {
                pageView.addView(views[i]);
            }

            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The views leave the page too, so instantiateItem can add them again.
            ((ViewGroup) object).removeAllViews();
            container.removeView((View) object);
        }
    }

    private class ViewsListPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Relies on initDots having made one dot per page, with lastPage pointing at the
            // enabled one.
            mButtonPagerDots.getChildAt(lastPage).setEnabled(false);
            mButtonPagerDots.getChildAt(position).setEnabled(true);
            lastPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
