package com.cyvanix.house.ui.view.loopviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that, while auto scroll is on, moves to the next page every few seconds and from the
 * last page back to the first.
 */
public class AutoLoopViewPager extends ViewPager {

    private static final long INTERVAL = 3000;

    /**
     * Posts to the looper of the thread that built the view.
     */
    private final Handler handler = new Handler();
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                // Wraps around: with 4 pages, item 3 goes to 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            // Reposts even when there are no pages, so the loop runs until stopAutoScroll.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Removing first keeps repeated starts from running two loops at once.
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, INTERVAL);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(nextPage);
    }
}
