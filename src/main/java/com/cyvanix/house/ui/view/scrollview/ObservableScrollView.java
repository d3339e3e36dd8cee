/*
 * Extends NestedScrollView to pass each scroll offset change, along with the previous offsets, to
 * at most one listener. Setting a new listener replaces the old one, and null stops the callbacks.
 */
package com.cyvanix.house.ui.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v4.widget.NestedScrollView;

/**
 * ScrollView that reports each scroll position change to a listener.
 */
public class ObservableScrollView extends NestedScrollView {

    private ScrollViewListener scrollViewListener;

    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The superclass runs first, so its own scroll handling is done before the listener sees
        // the new x and y.
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
