/*
 * Shows a row of images in a ViewPager that loops endlessly, with a dot per image marking the
 * shown one and an optional timed advance. setItems adds the item dots and installs an adapter
 * with two extra pages. Page 0 repeats the last image and the final page repeats the first, and
 * the page listener jumps without animation from those copies to the matching real page once
 * scrolling goes idle. A background thread sleeps and posts a message to a Handler, which moves
 * the pager one page right on the handler's thread. Dragging pauses that thread and settling
 * restarts it, but only if startAutoScrollingThread was called. The items array and the lastIndex
 * and currentIndex fields are shared by the adapter and the page listener.
 */
package com.evnono.creditstore.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.evnono.creditstore.R;

import java.io.File;

public class SlideShow extends FrameLayout {
    private ViewPager mImageViewPager;
    private LinearLayout mLayoutDots;

    /**
     * Message code the timer thread posts; the handler answers it by moving one page right.
     */
    private final int MSG_SCOLL_TO_NEXT_PAGE = 1;
    /**
     * A Handler built without a looper binds to the thread that constructs the view, so
     * handleMessage runs there and the background thread never touches the pager itself.
     */
    private Handler pagerScrollingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCOLL_TO_NEXT_PAGE:
                    // From the last real page (items.length) this reaches the copy page
                    // items.length + 1, which the idle branch of the page listener then maps back
                    // to page 1.
                    mImageViewPager.setCurrentItem(mImageViewPager.getCurrentItem() + 1);
                    break;
            }
        }
    };

    /**
     * Set by setItems and read by the adapter and listener; real items sit on pages 1 to
     * items.length.
     */
    private SlideShowItem[] items;

    /**
     * Index of the dot that is currently enabled, so onPageSelected knows which one to switch off.
     */
    private int lastIndex = 0;
    private int currentIndex = 0;
    /**
     * Set only by the public start and stop calls, so a drag pauses and a settle resumes the timer
     * without changing whether the user wants it running.
     */
    private boolean userStartedAutoScrolling = false;
    private Thread autoScrollingThread;
    /**
     * Kept so the settling branch can restart the timer with the period of the last start call.
     */
    private int autoScrollingTimeMills = 3000;


    public SlideShow(Context context) {
        this(context, null);
    }

    public SlideShow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The pager and dots layout are looked up here, and setItems needs both.
        initUI(context);
    }

    private void initUI(Context context) {
        LayoutInflater.from(context).inflate(R.layout.slideshow, this, true);
        mImageViewPager = findViewById(R.id.slideshow_images_pager);
        mLayoutDots = findViewById(R.id.slideshow_dots_layout);
    }

    /**
     * Replaces the dots and the page change listener of an earlier call.
     */
    public void setItems(SlideShowItem... items) {
        // An empty array is still stored, but the earlier dots, adapter and listener stay in
        // place.
        this.items = items;
        if (items.length > 0) {
            //drop the dots and listener of an earlier call
            mLayoutDots.removeAllViews();
            mImageViewPager.clearOnPageChangeListeners();
            // Matches dot 0 being enabled below, so the first page change disables the right dot.
            lastIndex = 0;
            //create a dot for every item
            for (SlideShowItem item : items) {
                mLayoutDots.addView(item.dot);
            }
            //set first selected
            items[0].dot.setEnabled(true);

            //set pager adapter and page change listener
            mImageViewPager.setAdapter(new ImagePagerAdapter());
            mImageViewPager.addOnPageChangeListener(new ImagePagerPageChangeListener());
            // Starts on page 1, the first real item; with 3 items the pages 0 to 4 show items 2,
            // 0, 1, 2, 0.
            mImageViewPager.setCurrentItem(1);
        }
    }

    public void startAutoScrollingThread(final int autoScrollingTimeMills) {
        //stop old thread, if any
        if (autoScrollingThread != null) {
            // The old thread is stopped even when the new period turns out to be invalid and the
            // call throws.
            interruptAutoScrollingThread();
        }

        //start new thread
        if (autoScrollingTimeMills <= 0) {
            throw new IllegalArgumentException("autoScrollingTime must be > 0.");
        } else {
            this.autoScrollingTimeMills = autoScrollingTimeMills;
        }

        // The loop uses the parameter, not the field; an interrupt during sleep throws and ends
        // the thread.
        autoScrollingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // If the interrupt lands while the message is being sent, the next sleep
                        // throws at once.
                        Thread.sleep(autoScrollingTimeMills);
                        pagerScrollingHandler.sendEmptyMessage(MSG_SCOLL_TO_NEXT_PAGE);
                    }
                } catch (InterruptedException e) {
                    //interrupted: stop scrolling
                }
            }
        });

        autoScrollingThread.start();
        //set flag
        userStartedAutoScrolling = true;
    }

    /**
     * Clearing the reference is what the dragging and settling branches test to tell a paused
     * timer from a running one.
     */
    private void interruptAutoScrollingThread() {
        if (autoScrollingThread != null) {
            if (!autoScrollingThread.isInterrupted()) {
                autoScrollingThread.interrupt();
            }
            autoScrollingThread = null;
        }
    }

    public void stopAutoScrollingThread() {
        interruptAutoScrollingThread();
        //set flag
        userStartedAutoScrolling = false;
    }

    /**
     * Holds an image request, its indicator dot and an optional click listener; the four
     * constructors differ only in the image source.
     */
    public static class SlideShowItem {
        private ImageView dot;
        private RequestCreator imageResource;
        private OnSlideShowClickListener onSlideShowClickListener;

        public SlideShowItem(Context context, @DrawableRes int imgResId, @Nullable OnSlideShowClickListener onSlideShowClickListener) {
            // Picasso only builds the request here; the image loads when the adapter calls into().
            imageResource = Picasso.with(context).load(imgResId);
            initDot(context);
            this.onSlideShowClickListener = onSlideShowClickListener;
        }

        public SlideShowItem(Context context, File imgFile, @Nullable OnSlideShowClickListener onSlideShowClickListener) {
            imageResource = Picasso.with(context).load(imgFile);
            initDot(context);
            this.onSlideShowClickListener = onSlideShowClickListener;
        }

        public SlideShowItem(Context context, String imgPath, @Nullable OnSlideShowClickListener onSlideShowClickListener) {
            imageResource = Picasso.with(context).load(imgPath);
            initDot(context);
            this.onSlideShowClickListener = onSlideShowClickListener;
        }

        public SlideShowItem(Context context, Uri imgUri, @Nullable OnSlideShowClickListener onSlideShowClickListener) {
            imageResource = Picasso.with(context).load(imgUri);
            initDot(context);
            this.onSlideShowClickListener = onSlideShowClickListener;
        }

        /**
         * The dot's enabled state marks the selected item through its selector drawable; every dot
         * starts disabled and setItems enables the first.
         */
        private void initDot(Context context) {
            dot = new ImageView(context);
            dot.setImageResource(R.drawable.dots_selector);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    context.getResources().getDimensionPixelSize(R.dimen.dot_size),
                    context.getResources().getDimensionPixelSize(R.dimen.dot_size)
            );
            // setMargins takes pixels, so the gap is 5 px on each side whatever the screen
            // density.
            layoutParams.setMargins(5, 0, 5, 0);
            dot.setLayoutParams(layoutParams);
            dot.setEnabled(false);
        }
    }

    public interface OnSlideShowClickListener {
        void onClick();
    }

    private class ImagePagerPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Same page-to-item mapping as the adapter; with 3 items, page 0 gives 2, page 4 gives
            // 0 and page 2 gives 1.
            if (position == 0) {
                currentIndex = items.length - 1;
            } else if (position == items.length + 1) {
                currentIndex = 0;
            } else {
                currentIndex = position - 1;
            }
            //change dots
            items[lastIndex].dot.setEnabled(false);
            items[currentIndex].dot.setEnabled(true);
            lastIndex = currentIndex;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    //the slide view position going to be changed to real position
                    if (mImageViewPager.getCurrentItem() == 0) {
                        // Jumping only when idle lets the move into a copy page finish; with 3
                        // items page 0 becomes page 3 and page 4 becomes page 1.
                        mImageViewPager.setCurrentItem(items.length, false);
                    } else if (mImageViewPager.getCurrentItem() == items.length + 1) {
                        mImageViewPager.setCurrentItem(1, false);
                    }
                    break;

                case ViewPager.SCROLL_STATE_DRAGGING:
                    // Stops the timer while the finger moves so a timed step cannot fight the
                    // drag.
                    if (userStartedAutoScrolling && autoScrollingThread != null) {
                        interruptAutoScrollingThread();
                    }
                    break;

                case ViewPager.SCROLL_STATE_SETTLING:
                    // Restarts only when a drag left the reference null; timed scrolls also
                    // settle, but then the thread is still set and nothing happens.
                    if (userStartedAutoScrolling && autoScrollingThread == null) {
                        startAutoScrollingThread(autoScrollingTimeMills);
                    }
                    break;

                default:
                    break;
            }

        }
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Two extra copy pages, one before the first item and one after the last.
            return items.length + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int i;
            // Page 0 and page items.length + 1 are the copies, so they map to the last and first
            // item.
            if (position == 0) {
                //extra page before the first one, display the last item
                i = items.length - 1;
            } else if (position == items.length + 1) {
                //extra page after the last one, display the first item
                i = 0;
            } else {
                i = position - 1;
            }

            // A new view is built each time a page is instantiated; FIT_XY stretches the image to
            // fill the page.
            ImageView imgView = new ImageView(getContext());
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            );
            imgView.setLayoutParams(layoutParams);
            items[i].imageResource.into(imgView);

            // A copy page forwards clicks to the listener of the item it shows.
            final int finalI = i;
            imgView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (items[finalI].onSlideShowClickListener != null) {
                        items[finalI].onSlideShowClickListener.onClick();
                    }
                }
            });

            container.addView(imgView);
            return imgView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the view added in instantiateItem.
            container.removeView((View) object);
        }
    }


}
