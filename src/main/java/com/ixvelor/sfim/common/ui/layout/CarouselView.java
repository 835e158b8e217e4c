/*
 * A ViewPager fed by a CarouselAdapter, wrapped in a PagerAdapter that adds and removes the
 * supplied views as pages. Auto scroll is a Runnable posted on the view: each run moves one page
 * forward, wrapping to the first, and posts itself again while autoScrolling is true.
 * startAutoScroll and stopAutoScroll set the flag and clear pending posts, while detaching only
 * clears the posts.
 */
package com.ixvelor.sfim.common.ui.layout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner that pages through the views of a {@link CarouselAdapter}; with auto scroll it moves
 * to the next page every few seconds and wraps around after the last one.
 */
public class CarouselView extends ViewPager {

    /**
     * Delay between page changes, in milliseconds.
     */
    private static final long INTERVAL_MS = 4000;

    /** Supplies the pages; a subclass overrides getCount with the number of pages. */
    public abstract static class CarouselAdapter {

        public abstract View getView(int position);

        /**
         * Defaults to no pages, so an adapter that does not override it shows nothing.
         */
        public int getCount() {
            return 0;
        }

        public boolean isEmpty() {
            return getCount() == 0;
        }
    }

    private boolean autoScrolling;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With fewer than two pages there is nothing to cycle, and the chain of posts ends
            // until startAutoScroll is called again.
            if (!autoScrolling || adapter == null || adapter.getCount() < 2) {
                return;
            }
            int next = (getCurrentItem() + 1) % adapter.getCount();
            // Example with 3 pages: from page 2 the next is 0, which jumps there without
            // animation; every other step scrolls smoothly.
            setCurrentItem(next, next != 0);
            postDelayed(this, INTERVAL_MS);
        }
    };

    public CarouselView(Context context) {
        super(context);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final CarouselAdapter carouselAdapter) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return carouselAdapter.isEmpty() ? 0 : carouselAdapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = carouselAdapter.getView(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes every notifyDataSetChanged rebuild all pages from
                // carouselAdapter.getView.
                return PagerAdapter.POSITION_NONE;
            }
        });
    }

    /** Reloads the pages from the adapter. */
    public void refresh() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public boolean isAutoScrolling() {
        return autoScrolling;
    }

    public void startAutoScroll() {
        autoScrolling = true;
        // Removing the pending post first keeps repeated calls from running two chains at double
        // speed.
        removeCallbacks(nextPage);
        postDelayed(nextPage, INTERVAL_MS);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        removeCallbacks(nextPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        // autoScrolling keeps its value here, so paging resumes only after another
        // startAutoScroll.
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
